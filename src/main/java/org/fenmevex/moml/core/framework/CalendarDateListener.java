/*
 * Receives a CalendarInfo after a previous-month, next-month or day-cell tap.
 */
package org.fenmevex.moml.core.framework;

public interface CalendarDateListener {
	public void onClickedPreDateForCalendar(CalendarInfo calInfo);
	public void onClickedNextDateForCalendar(CalendarInfo calInfo);
	public void onChangedDateForCalendar(CalendarInfo calInfo);
}
