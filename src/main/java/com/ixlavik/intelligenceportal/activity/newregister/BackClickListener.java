/*
 * Click handler that finishes the owning activity, so pressing back leaves this registration step.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.view.View;

/**
 * 返回按钮点击事件
 */
class BackClickListener implements View.OnClickListener {
    final RegisterOnLineSecondActivity activity;

    BackClickListener(RegisterOnLineSecondActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
