package com.galnovik.android.melridex.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.galnovik.android.melridex.R;

/**
 * The "please wait" dialog: a spinner and a message.
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        this(context, R.layout.ls_wait_dialog, R.style.ls_lw_waitdialog);
    }

    public WaitDialog(Context context, int layout, int style) {
        super(context, style);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        TextView text = (TextView) findViewById(R.id.lw_wait_text);
        if (text != null) {
            text.setText(message);
        }
    }
}
