/*
 * A LinearLayout that hands every touch event reaching it to one stored listener before normal
 * dispatch, and logs dispatch and intercept calls.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class OperateLinearLayout extends LinearLayout {
    private View.OnTouchListener touchListener;

    public OperateLinearLayout(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public OperateLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OperateLinearLayout(Context context) {
        super(context);

    }

    // The listener is kept here and fed from dispatchTouchEvent instead of being registered on the view.
    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        touchListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        System.out.println("----dispatchTouchEvent-------" + ev.getAction());

        // A listener must be set before the first touch, since it is called without a null check.
        // Its return value is ignored and super still dispatches, so children receive the event
        // regardless.
        touchListener.onTouch(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        System.out.println("----onInterceptTouchEvent-------" + ev.getAction());

        // Interception is left to LinearLayout; this override only logs the action.
        return super.onInterceptTouchEvent(ev);
    }
}
