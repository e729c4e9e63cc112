package com.ixlavik.intelligenceportal.utils.datecontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import java.util.Locale;

/** The calendar editor's time wheel, 24 hours: set and read as "HH:mm". */
public class TimeDialog extends TimePicker {

    public TimeDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIs24HourView(true);
    }

    /** Shows the time given as "HH:mm"; another form leaves the wheel where it is. */
    public void setDate(String time) {
        String[] parts = time == null ? new String[0] : time.trim().split(":");
        if (parts.length < 2) {
            return;
        }
        try {
            setHour(Integer.parseInt(parts[0].trim()));
            setMinute(Integer.parseInt(parts[1].trim()));
        } catch (NumberFormatException e) {
            // left as it is
        }
    }

    public String getTime() {
        return String.format(Locale.US, "%02d:%02d", getHour(), getMinute());
    }
}
