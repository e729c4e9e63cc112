package com.ixlavik.intelligenceportal.utils.datecontroller;

import android.content.Context;
import android.util.AttributeSet;

/** The time wheel of the add-reminder dialog (date and time together). */
public class TimeDialogNew extends TimeDialog {

    public TimeDialogNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
