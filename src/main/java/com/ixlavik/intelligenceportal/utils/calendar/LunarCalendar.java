package com.ixlavik.intelligenceportal.utils.calendar;

import android.icu.util.ChineseCalendar;

import java.util.GregorianCalendar;

/** Chinese lunar dates for Gregorian days, e.g. 2026-02-26 gives "正月初十". */
public class LunarCalendar {
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static LunarCalendar instance;

    public static synchronized LunarCalendar getInstance() {
        if (instance == null) {
            instance = new LunarCalendar();
        }
        return instance;
    }

    /**
     * The lunar date of year-month-day (month 1 to 12): the month name (with "闰" for a leap
     * month) when showMonth, then the day name ("初一" to "三十") when showDay.
     */
    public String getLunarDate(int year, int month, int day, boolean showMonth, boolean showDay) {
        ChineseCalendar lunar = new ChineseCalendar();
        lunar.setTimeInMillis(new GregorianCalendar(year, month - 1, day, 12, 0).getTimeInMillis());
        StringBuilder text = new StringBuilder();
        if (showMonth) {
            if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) {
                text.append("闰");
            }
            text.append(MONTHS[lunar.get(ChineseCalendar.MONTH)]);
        }
        if (showDay) {
            text.append(dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH)));
        }
        return text.toString();
    }

    private static String dayName(int day) {
        if (day <= 10) {
            return "初" + DIGITS[day - 1];
        }
        if (day < 20) {
            return "十" + DIGITS[day - 11];
        }
        if (day == 20) {
            return "二十";
        }
        if (day < 30) {
            return "廿" + DIGITS[day - 21];
        }
        return "三十";
    }
}
