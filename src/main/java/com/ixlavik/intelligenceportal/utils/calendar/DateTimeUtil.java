package com.ixlavik.intelligenceportal.utils.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date arithmetic of the calendar's reminders. */
public final class DateTimeUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
            "yyyy-MM-ddHH:mm:ss", "yyyy-MM-ddHH:mm", "yyyy-MM-dd"};

    private DateTimeUtil() {
    }

    /**
     * The time given plus a number of minutes (negative: earlier; empty: none), as
     * "yyyy-MM-dd HH:mm:ss". A time that cannot be read gives "".
     */
    public static String addMinutes(String dateTime, String minutes) {
        Date date = null;
        for (String p : PATTERNS) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(p);
                f.setLenient(false);
                date = f.parse(dateTime.trim());
                break;
            } catch (ParseException e) {
                // next pattern
            }
        }
        if (date == null) {
            return "";
        }
        long offset = 0;
        if (minutes != null && minutes.trim().length() > 0) {
            offset = Long.parseLong(minutes.trim());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date.getTime() + offset * 60000L));
    }
}
