/*
 * A ViewPager that ignores touch: noScroll starts true and nothing here changes it, so swipes
 * neither turn pages nor are intercepted, and pages change only through code such as
 * setCurrentItem.
 */
package com.daldetro.lzpaysdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

    private boolean noScroll = true;

    public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(@NonNull Context context, @Nullable AttributeSet attrs, boolean b) {
		super(context, attrs);
	}

	public NoScrollViewPager(@NonNull Context context, boolean b) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false without calling super leaves the gesture to other views.
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(ev);
	}

}
