package com.galnovik.android.melridex.widget.load;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovik.android.melridex.R;

/**
 * A dialog with a progress bar and its percent, for a long operation.
 */
public class WaitProgressDialog extends Dialog {

    public WaitProgressDialog(Context context) {
        super(context, R.style.ls_lw_waitdialog);
        setContentView(R.layout.ls_wait_dialog_horizontal);
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int percent) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.lw_wait_progress);
        if (bar != null) {
            bar.setProgress(percent);
        }
        TextView text = (TextView) findViewById(R.id.lw_wait_text);
        if (text != null) {
            text.setText(percent + "%");
        }
    }
}
