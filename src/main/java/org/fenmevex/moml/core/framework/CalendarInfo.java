package org.fenmevex.moml.core.framework;

import java.util.Calendar;

/**
 * State of the month a calendar shows. year, month (1-based) and day are the selected date;
 * calendar is pinned to day 1 of the shown month. The cell counts are filled by
 * MOMLUICalendar.computeDayMetrics.
 */
public final class CalendarInfo {
	public int year;
	public int month;
	public int day;
	public Calendar calendar;

	public int daysInMonth;
	public int firstDayOffset;
	public int monthEndCell;
	public int prevMonthDays;
	public int cellCount;
	public int lineCount;
}
