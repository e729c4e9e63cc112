package com.ixlavik.intelligenceportal.utils;

import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

/**
 * Orders reminders by their time, earliest first. The pattern given reads the times; without one
 * (or where a time does not match it) the "yyyy-MM-dd HH:mm" texts are compared as they stand.
 */
public class RingTimeComparator implements Comparator<RingTime> {

    private final String pattern;

    public RingTimeComparator(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public int compare(RingTime a, RingTime b) {
        String ta = a.getRemindTime() == null ? "" : a.getRemindTime();
        String tb = b.getRemindTime() == null ? "" : b.getRemindTime();
        if (pattern != null && pattern.length() > 0) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(pattern);
                return f.parse(ta).compareTo(f.parse(tb));
            } catch (ParseException e) {
                // compared as text below
            }
        }
        return ta.compareTo(tb);
    }
}
