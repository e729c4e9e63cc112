package com.ixlavik.intelligenceportal.utils.datecontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import java.util.Locale;

/** The calendar editor's date wheel: set and read as "yyyy-MM-dd". */
public class DateDialog extends DatePicker {

    public DateDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the day given as "yyyy-MM-dd"; another form leaves the wheel where it is. */
    public void setDate(String date) {
        String[] parts = date == null ? new String[0] : date.trim().split("-");
        if (parts.length < 3) {
            return;
        }
        try {
            updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1,
                    Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]));
        } catch (NumberFormatException e) {
            // left as it is
        }
    }

    public String getDate() {
        return String.format(Locale.US, "%04d-%02d-%02d", getYear(), getMonth() + 1, getDayOfMonth());
    }
}
