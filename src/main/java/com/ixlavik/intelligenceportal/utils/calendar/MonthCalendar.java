package com.ixlavik.intelligenceportal.utils.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;

/** Month and weekday facts for the calendar-based screens. */
public class MonthCalendar {
    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static MonthCalendar instance;

    public static synchronized MonthCalendar getInstance() {
        if (instance == null) {
            instance = new MonthCalendar();
        }
        return instance;
    }

    /** The weekday's one-character name for Date.getDay()'s numbering (0 = Sunday "日"). */
    public String weekdayName(int weekday) {
        return WEEKDAYS[weekday];
    }

    /** Number of days of month (1 to 12) in year, leap years counted. */
    public int getDaysInMonth(int year, int month) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
