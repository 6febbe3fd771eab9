package org.fenmevex.moml.core.framework;

public final class HolidayTable {

    /**
     * Each entry is a name, a month, a day and two values passed on to CalendarDayInfo. Month 8
     * day 15 appears twice with a different fourth argument, so a lookup by date alone can match
     * two entries.
     */
    public static final CalendarDayInfo[] holidays = {
        // new year's day
        new CalendarDayInfo("신정", 1, 1, 1, true),
        new CalendarDayInfo("", 12, 30, 2, true),

        // 설날 in Korea
        new CalendarDayInfo("설날", 1, 1, 2, true),
        new CalendarDayInfo("", 1, 2, 2, true),

        // 3.1절
        new CalendarDayInfo("3·1절", 3, 1, 1, true),

        // 석가탄신일 in Korea
        new CalendarDayInfo("석가탄신일", 4, 8, 2, true),

        // 어린이날 in Korea
        new CalendarDayInfo("어린이날", 5, 5, 1, true),

        // 현충일 in Korea
        new CalendarDayInfo("현충일", 6, 6, 1, true),

        // 제헌절
        new CalendarDayInfo("제헌절", 7, 17, 1, false),

        // 광복절 in Korea
        new CalendarDayInfo("광복절", 8, 15, 1, true),

        // 추석 in Korea
        new CalendarDayInfo("", 8, 14, 2, true),
        new CalendarDayInfo("추석", 8, 15, 2, true),
        new CalendarDayInfo("", 8, 16, 2, true),

        // 개천절 in Korea
        new CalendarDayInfo("개천절", 10, 3, 1, true),

        // 한글날 in Korea
        new CalendarDayInfo("한글날", 10, 9, 1, true),

        // Christmas Day
        new CalendarDayInfo("성탄절", 12, 25, 1, true)
    };
}
