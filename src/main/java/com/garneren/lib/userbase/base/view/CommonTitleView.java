package com.garneren.lib.userbase.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garneren.lib.userbase.R;

/** The certification screens' title bar: a back button on the left and a centred title. */
public class CommonTitleView extends FrameLayout {
    private final View leftView;
    private final TextView titleView;

    public CommonTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.user_common_title_view, this, true);
        leftView = findViewById(R.id.iv_title_left);
        titleView = (TextView) findViewById(R.id.tv_title_center);
    }

    public void setOnLeftClickListener(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public void setText(CharSequence text) {
        titleView.setText(text);
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }
}
