package org.fenmevex.moml.core.framework;

/**
 * A solar date and the Korean lunar date of the same day (time zone UTC+9). Fields read with
 * get: 1 solar year, 2 solar month, 3 solar day, 4 lunar year, 5 lunar month, 6 lunar day,
 * 7 leap month (1 or 0). The lunar date is computed from the mean new moons and the sun's
 * longitude.
 */
public final class CalendarBase {

	private static final double TIME_ZONE = 9.0;

	private final int[] fields = new int[8];

	public CalendarBase() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		setDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DATE));
	}

	public final int get(int field) {
		return fields[field];
	}

	/** Sets the solar date (month 1-12) and computes its lunar date. */
	public final void setDate(int year, int month, int day) {
		setDayNumber(jdFromDate(day, month, year));
	}

	/** Moves to the given day of the current solar month; days past the month's end roll over. */
	public final void update(int day) {
		setDayNumber(jdFromDate(1, fields[2], fields[1]) + day - 1);
	}

	private void setDayNumber(int jd) {
		int[] solar = jdToDate(jd);
		fields[1] = solar[0];
		fields[2] = solar[1];
		fields[3] = solar[2];

		int k = (int) Math.floor((jd - 2415021.076998695) / 29.530588853);
		int monthStart = getNewMoonDay(k + 1);
		if (monthStart > jd) {
			monthStart = getNewMoonDay(k);
		}
		int yy = solar[0];
		int a11 = getLunarMonth11(yy);
		int b11 = a11;
		int lunarYear;
		if (a11 >= monthStart) {
			lunarYear = yy;
			a11 = getLunarMonth11(yy - 1);
		} else {
			lunarYear = yy + 1;
			b11 = getLunarMonth11(yy + 1);
		}
		int lunarDay = jd - monthStart + 1;
		int diff = (int) Math.floor((monthStart - a11) / 29.0);
		int leap = 0;
		int lunarMonth = diff + 11;
		if (b11 - a11 > 365) {
			int leapMonthDiff = getLeapMonthOffset(a11);
			if (diff >= leapMonthDiff) {
				lunarMonth = diff + 10;
				if (diff == leapMonthDiff) {
					leap = 1;
				}
			}
		}
		if (lunarMonth > 12) {
			lunarMonth -= 12;
		}
		if (lunarMonth >= 11 && diff < 4) {
			lunarYear -= 1;
		}
		fields[4] = lunarYear;
		fields[5] = lunarMonth;
		fields[6] = lunarDay;
		fields[7] = leap;
	}

	private static int jdFromDate(int dd, int mm, int yy) {
		int a = (14 - mm) / 12;
		int y = yy + 4800 - a;
		int m = mm + 12 * a - 3;
		int jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
		if (jd < 2299161) {
			jd = dd + (153 * m + 2) / 5 + 365 * y + y / 4 - 32083;
		}
		return jd;
	}

	/** Returns {year, month, day}. */
	private static int[] jdToDate(int jd) {
		int a, b, c;
		if (jd > 2299160) {
			a = jd + 32044;
			b = (4 * a + 3) / 146097;
			c = a - (b * 146097) / 4;
		} else {
			b = 0;
			c = jd + 32082;
		}
		int d = (4 * c + 3) / 1461;
		int e = c - (1461 * d) / 4;
		int m = (5 * e + 2) / 153;
		int day = e - (153 * m + 2) / 5 + 1;
		int month = m + 3 - 12 * (m / 10);
		int year = b * 100 + d - 4800 + m / 10;
		return new int[] {year, month, day};
	}

	/** Julian day of the k-th new moon after 1900-01-01. */
	private static double newMoon(int k) {
		double t = k / 1236.85;
		double t2 = t * t;
		double t3 = t2 * t;
		double dr = Math.PI / 180;
		double jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * t2 - 0.000000155 * t3;
		jd1 = jd1 + 0.00033 * Math.sin((166.56 + 132.87 * t - 0.009173 * t2) * dr);
		double m = 359.2242 + 29.10535608 * k - 0.0000333 * t2 - 0.00000347 * t3;
		double mpr = 306.0253 + 385.81691806 * k + 0.0107306 * t2 + 0.00001236 * t3;
		double f = 21.2964 + 390.67050646 * k - 0.0016528 * t2 - 0.00000239 * t3;
		double c1 = (0.1734 - 0.000393 * t) * Math.sin(m * dr) + 0.0021 * Math.sin(2 * dr * m);
		c1 = c1 - 0.4068 * Math.sin(mpr * dr) + 0.0161 * Math.sin(dr * 2 * mpr);
		c1 = c1 - 0.0004 * Math.sin(dr * 3 * mpr);
		c1 = c1 + 0.0104 * Math.sin(dr * 2 * f) - 0.0051 * Math.sin(dr * (m + mpr));
		c1 = c1 - 0.0074 * Math.sin(dr * (m - mpr)) + 0.0004 * Math.sin(dr * (2 * f + m));
		c1 = c1 - 0.0004 * Math.sin(dr * (2 * f - m)) - 0.0006 * Math.sin(dr * (2 * f + mpr));
		c1 = c1 + 0.0010 * Math.sin(dr * (2 * f - mpr)) + 0.0005 * Math.sin(dr * (2 * mpr + m));
		double deltat;
		if (t < -11) {
			deltat = 0.001 + 0.000839 * t + 0.0002261 * t2 - 0.00000845 * t3 - 0.000000081 * t * t3;
		} else {
			deltat = -0.000278 + 0.000265 * t + 0.000262 * t2;
		}
		return jd1 + c1 - deltat;
	}

	/** Sun's longitude in radians, 0..2PI, at the given Julian day. */
	private static double sunLongitude(double jdn) {
		double t = (jdn - 2451545.0) / 36525;
		double t2 = t * t;
		double dr = Math.PI / 180;
		double m = 357.52910 + 35999.05030 * t - 0.0001559 * t2 - 0.00000048 * t * t2;
		double l0 = 280.46645 + 36000.76983 * t + 0.0003032 * t2;
		double dl = (1.914600 - 0.004817 * t - 0.000014 * t2) * Math.sin(dr * m);
		dl = dl + (0.019993 - 0.000101 * t) * Math.sin(dr * 2 * m) + 0.000290 * Math.sin(dr * 3 * m);
		double l = (l0 + dl) * dr;
		return l - Math.PI * 2 * Math.floor(l / (Math.PI * 2));
	}

	private static int getNewMoonDay(int k) {
		return (int) Math.floor(newMoon(k) + 0.5 + TIME_ZONE / 24);
	}

	/** Sector 0..11 of the sun's longitude at the start of the given day. */
	private static int getSunLongitude(int dayNumber) {
		return (int) Math.floor(sunLongitude(dayNumber - 0.5 - TIME_ZONE / 24) / Math.PI * 6);
	}

	/** First day of the 11th lunar month (the one holding the winter solstice) of the year. */
	private static int getLunarMonth11(int yy) {
		double off = jdFromDate(31, 12, yy) - 2415021;
		int k = (int) Math.floor(off / 29.530588853);
		int nm = getNewMoonDay(k);
		if (getSunLongitude(nm) >= 9) {
			nm = getNewMoonDay(k - 1);
		}
		return nm;
	}

	/** Offset, from the 11th month, of the leap month (the first month with no major solar term). */
	private static int getLeapMonthOffset(int a11) {
		int k = (int) Math.floor((a11 - 2415021.076998695) / 29.530588853 + 0.5);
		int last;
		int i = 1;
		int arc = getSunLongitude(getNewMoonDay(k + i));
		do {
			last = arc;
			i++;
			arc = getSunLongitude(getNewMoonDay(k + i));
		} while (arc != last && i < 14);
		return i - 1;
	}
}
