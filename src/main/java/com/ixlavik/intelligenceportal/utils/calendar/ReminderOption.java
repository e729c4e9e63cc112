package com.ixlavik.intelligenceportal.utils.calendar;

/** One choice of the calendar's reminder list: its label and its offset from the event, in minutes. */
public class ReminderOption {

    public final String label;
    public final String offset;

    public ReminderOption(String label, String offset) {
        this.label = label;
        this.offset = offset;
    }
}
