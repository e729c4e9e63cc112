package com.mivaro.mobile.epa.paypwdinputview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the pay-password sheets: close on the left (reported as 0), the title, and
 * "forgot password" on the right (reported as 1).
 */
public class SheetPayTitleBar extends LinearLayout {
    private final TextView closeView;
    private final TextView titleView;
    private final TextView findPwdView;
    private OnTitleBarClickListener listener;
    private boolean clickable = true;

    /** Told which part of the bar was tapped: 0 close, 1 forgot password. */
    public interface OnTitleBarClickListener {
        void onTitleBarClickListener(int i);
    }

    public SheetPayTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        closeView = text(context, "关闭", 0);
        titleView = text(context, "", 1);
        titleView.setGravity(Gravity.CENTER);
        findPwdView = text(context, "忘记密码", 0);
        closeView.setOnClickListener(v -> click(0));
        findPwdView.setOnClickListener(v -> click(1));
    }

    private TextView text(Context context, String s, float weight) {
        TextView t = new TextView(context);
        t.setText(s);
        t.setPadding(24, 24, 24, 24);
        addView(t, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
        return t;
    }

    private void click(int which) {
        if (clickable && listener != null) {
            listener.onTitleBarClickListener(which);
        }
    }

    /** Sets the title from a string resource. */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleBarInterface(OnTitleBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitleBarClickStatus(boolean clickable) {
        this.clickable = clickable;
    }
}
