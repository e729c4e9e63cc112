/*
 * Click handler that dismisses the dialog passed to its constructor; that dialog must be non-null
 * by the time of the click.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.app.Dialog;
import android.view.View;

/**
 * 关闭对话框点击监听
 */
class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;
    final RegisterOnLineSecondActivity activity;

    DismissClickListener(RegisterOnLineSecondActivity activity,
                         Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    public void onClick(View view) {
        dialog.dismiss();
    }
}
