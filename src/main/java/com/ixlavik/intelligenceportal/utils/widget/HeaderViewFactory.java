package com.ixlavik.intelligenceportal.utils.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The step header of the account flows: one label per step ("1 填写信息" ...), the steps done and
 * the current one (1-based) set apart from those still to come.
 */
public final class HeaderViewFactory {

    private static final int DONE = Color.parseColor("#7fb3ea");
    private static final int CURRENT = Color.parseColor("#1582f7");
    private static final int TODO = Color.parseColor("#999999");

    private HeaderViewFactory() {
    }

    public static View create(Context context, int step, String[] steps) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int i = 0; i < steps.length; i++) {
            TextView label = new TextView(context);
            label.setText((i + 1) + " " + steps[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(13);
            label.setPadding(0, 16, 0, 16);
            label.setTextColor(i + 1 < step ? DONE : i + 1 == step ? CURRENT : TODO);
            label.setSelected(i + 1 == step);
            header.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return header;
    }

    public static View createHeaderView(Context context, int step, String[] steps) {
        return create(context, step, steps);
    }

    public static View createStepView(Context context, int step, String[] steps) {
        return create(context, step, steps);
    }
}
