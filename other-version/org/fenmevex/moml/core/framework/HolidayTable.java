/*
 * Fixed public table of Holiday entries, each built from three integers; some pairs of leading
 * numbers appear more than once with a different third number.
 */
package org.fenmevex.moml.core.framework;

public final class HolidayTable
{
	public static final Holiday[] HOLIDAYS =
	{
		new Holiday(1, 1, 1),
		new Holiday(12, 30, 2),
		new Holiday(1, 1, 2),
		new Holiday(1, 2, 2),
		new Holiday(3, 1, 1),
		new Holiday(4, 8, 2),
		new Holiday(5, 5, 1),
		new Holiday(6, 6, 1),
		new Holiday(7, 17, 1),
		new Holiday(8, 15, 1),
		new Holiday(8, 14, 2),
		new Holiday(8, 15, 2),
		new Holiday(8, 16, 2),
		new Holiday(10, 3, 1),
		new Holiday(10, 9, 1),
		new Holiday(12, 25, 1),
	};
}
