/*
 * Scroll view that stops intercepting a touch gesture once its summed horizontal movement exceeds
 * its summed vertical movement, so mainly sideways drags reach the child views.
 */
package com.ixlavik.intelligenceportal_demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	private float totalDy = 0f;
	private float totalDx = 0f;
	private float lastX = 0f;
	private float lastY = 0f;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The totals start again at each ACTION_DOWN, so each gesture is judged on its own.
			totalDy = 0;
			totalDx=0;
			lastX=ev.getX();
			lastY=ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			// 累计水平与垂直移动距离，水平为主时不拦截
			float curLastX = ev.getX();
			float curLastY = ev.getY();
			totalDx += Math.abs(curLastX - lastX);
			totalDy += Math.abs(curLastY - lastY);
			lastX = curLastX;
			lastY = curLastY;
			// Example: moves of (5, 2) and then (4, 3) give totalDx 9 and totalDy 5, so false is
			// returned; in all other cases ScrollView decides as usual.
			if (totalDx > totalDy) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	
}
