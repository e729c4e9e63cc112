package com.mivaro.mobile.epa.paypwdinputview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shown over the pay-password sheet while the password is being checked.
 */
public class SheetPayLoadingView extends LinearLayout {
    public SheetPayLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xEEFFFFFF);
        addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("正在验证…");
        text.setTextColor(0xFF333333);
        addView(text);
    }
}
