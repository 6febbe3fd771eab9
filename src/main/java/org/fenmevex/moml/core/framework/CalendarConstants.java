package org.fenmevex.moml.core.framework;

/**
 * Fixed sizes and labels of the calendar control.
 */
public final class CalendarConstants {
	/** Height of the control bar (previous button, title, next button). */
	public static int headerHeight = 50;
	/** Top of the week-day header, right below the control bar. */
	public static int topMargin = 50;
	/** Extra height the control bar adds to the calendar; MOMLUICalendar sets it to 0 when the bar is hidden. */
	public static int controlBarOffset = 50;
	/** Week-day labels, Sunday first. */
	public static final String[] dayNames = {"일", "월", "화", "수", "목", "금", "토"};

	private CalendarConstants() {
	}
}
