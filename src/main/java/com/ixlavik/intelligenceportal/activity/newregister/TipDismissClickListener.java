/*
 * Click handler that closes the activity's tipWindow, read from the activity at click time rather
 * than captured when constructed.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.view.View;

/**
 * 关闭按钮点击监听
 */
class TipDismissClickListener implements View.OnClickListener {
    final RegisterOnLineSecondActivity activity;

    TipDismissClickListener(RegisterOnLineSecondActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.tipWindow.dismiss();
    }
}
