package com.galnovik.android.melridex.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog showing a layout in a style.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int style, int layout) {
        super(context, style);
        setContentView(layout);
    }
}
