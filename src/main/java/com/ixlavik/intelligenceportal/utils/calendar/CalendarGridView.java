package com.ixlavik.intelligenceportal.utils.calendar;

import android.content.Context;
import android.widget.GridView;

/** A month page of the calendar: a week per row, seven columns. */
public class CalendarGridView extends GridView {

    public CalendarGridView(Context context) {
        super(context);
        setNumColumns(7);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setVerticalSpacing(1);
        setHorizontalSpacing(1);
    }
}
