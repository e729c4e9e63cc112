package com.ixlavik.intelligenceportal.utils.datecontroller;

import android.content.Context;
import android.util.AttributeSet;

/** The date wheel of the add-reminder dialog (date and time together). */
public class DateDialogNew extends DateDialog {

    public DateDialogNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
