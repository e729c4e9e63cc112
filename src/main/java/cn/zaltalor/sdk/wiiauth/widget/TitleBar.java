package cn.zaltalor.sdk.wiiauth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.zaltalor.sdk.wiiauth.R;

/** The steps of a check in a row; state 10 marks the current step, 11 the others. */
public class TitleBar extends LinearLayout {
    public static final int STATE_CURRENT = 10;
    public static final int STATE_OTHER = 11;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStepTitles(String... titles) {
        removeAllViews();
        for (String t : titles) {
            TextView step = new TextView(getContext());
            step.setText(t);
            step.setGravity(Gravity.CENTER);
            addView(step, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setStepStates(int... states) {
        for (int i = 0; i < states.length && i < getChildCount(); i++) {
            TextView step = (TextView) getChildAt(i);
            boolean current = states[i] == STATE_CURRENT;
            step.setSelected(current);
            step.setTextColor(getResources().getColor(current ? R.color.wa_blue : R.color.wa_gray));
        }
    }
}
