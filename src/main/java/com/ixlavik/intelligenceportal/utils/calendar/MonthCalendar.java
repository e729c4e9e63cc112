package com.ixlavik.intelligenceportal.utils.calendar;

import android.icu.util.ChineseCalendar;

import com.ixlavik.intelligenceportal.model.my.CalendarInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar screen's months: six weeks of cells from Sunday, the month's own days flagged, today
 * marked, each with its lunar day. The month shown is selectedYear/selectedMonth (1-12), shared by
 * every screen that reads it.
 */
public final class MonthCalendar {

    private static final String[] WEEKDAYS = {"日", "一", "二", "三", "四", "五", "六"};
    private static final String[] LUNAR_MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月",
            "七月", "八月", "九月", "十月", "冬月", "腊月"};
    private static final String[] LUNAR_TENS = {"初", "十", "廿", "三"};
    private static final String[] LUNAR_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final int CELLS = 42;

    private static MonthCalendar instance;

    public static int selectedYear;
    public static int selectedMonth;
    public static int todayYear;
    public static int todayMonth;
    public static int todayDay;

    private MonthCalendar() {
        Calendar now = Calendar.getInstance();
        todayYear = now.get(Calendar.YEAR);
        todayMonth = now.get(Calendar.MONTH) + 1;
        todayDay = now.get(Calendar.DAY_OF_MONTH);
        selectedYear = todayYear;
        selectedMonth = todayMonth;
    }

    public static synchronized MonthCalendar getInstance() {
        if (instance == null) {
            instance = new MonthCalendar();
        }
        return instance;
    }

    /** Goes back to today's month and builds it. */
    public List<CalendarInfo> getCurrentMonth() {
        Calendar now = Calendar.getInstance();
        todayYear = now.get(Calendar.YEAR);
        todayMonth = now.get(Calendar.MONTH) + 1;
        todayDay = now.get(Calendar.DAY_OF_MONTH);
        selectedYear = todayYear;
        selectedMonth = todayMonth;
        return buildMonth(selectedYear, selectedMonth);
    }

    /** The 42 cells of a month (1-12): the end of the month before, the month, the start of the next. */
    public List<CalendarInfo> buildMonth(int year, int month) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, month - 1, 1);
        day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        List<CalendarInfo> cells = new ArrayList<CalendarInfo>(CELLS);
        for (int i = 0; i < CELLS; i++) {
            int y = day.get(Calendar.YEAR);
            int m = day.get(Calendar.MONTH) + 1;
            int d = day.get(Calendar.DAY_OF_MONTH);
            CalendarInfo info = new CalendarInfo();
            info.setYear(String.valueOf(y));
            info.setMonth(String.valueOf(m));
            info.setDay(String.valueOf(d));
            info.setIsCurMon(m == month ? "1" : "0");
            info.setIsToday(y == todayYear && m == todayMonth && d == todayDay ? "1" : "0");
            info.setIsChoose("0");
            info.setIsPlan("0");
            info.setIsCom("0");
            info.setLunar(lunar(day));
            cells.add(info);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cells;
    }

    /** The weekday's name, 0 = Sunday (as Date.getDay() counts). */
    public String weekdayName(int day) {
        return WEEKDAYS[((day % 7) + 7) % 7];
    }

    /** The number of days of a month (1-12). */
    public int getDaysInMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** The lunar day: the month's name on its first day, else 初一 ... 三十. */
    private static String lunar(Calendar day) {
        ChineseCalendar lunar = new ChineseCalendar(day.getTime());
        int d = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (d == 1) {
            String name = LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)];
            return lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" + name : name;
        }
        if (d == 10) {
            return "初十";
        }
        if (d == 20) {
            return "二十";
        }
        if (d == 30) {
            return "三十";
        }
        return LUNAR_TENS[d / 10] + LUNAR_UNITS[(d - 1) % 10];
    }
}
