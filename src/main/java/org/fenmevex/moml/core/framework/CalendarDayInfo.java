package org.fenmevex.moml.core.framework;

/**
 * One entry of HolidayTable: a name, a month and day, the kind of date (1 solar, 2 lunar) and
 * whether the day is a day off (drawn in the holiday colour).
 */
public final class CalendarDayInfo {

	private final String name;
	private final int month;
	private final int day;
	private final int kind;
	private final boolean dayOff;

	public CalendarDayInfo(String name, int month, int day, int kind, boolean dayOff) {
		this.name = name;
		this.month = month;
		this.day = day;
		this.kind = kind;
		this.dayOff = dayOff;
	}

	public final String getName() {
		return name;
	}

	public final int getMonth() {
		return month;
	}

	public final int getDay() {
		return day;
	}

	public final int getKind() {
		return kind;
	}

	/** Same as getKind. */
	public final int getType() {
		return kind;
	}

	/** A remembrance day that is not a day off is drawn in the light colour. */
	public final boolean usesLightColor() {
		return !dayOff;
	}

	/** The Sunday colour for a day off, the weekday colour otherwise (see MomlHelper.getHeaderColor). */
	public final int getColor() {
		return MomlHelper.getHeaderColor(dayOff ? 0 : 1);
	}
}
