/*
 * A ListView inside a ScrollView that stops the parent from taking over a gesture. On touch down
 * it asks the parent not to intercept, and on up or cancel it lets the parent intercept again. The
 * parent must be given through setParentScrollView; without one, the list acts as a plain
 * ListView.
 */
package com.galnovik.android.melridex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * 嵌套在ScrollView中的ListView，触摸时禁止父ScrollView拦截事件
 */
public class FixedScrollListView extends ListView {
	private ScrollView parentScrollView;
	
	public FixedScrollListView(Context context) {
		super(context);
	}

	public FixedScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FixedScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setParentScrollAble(true);
			break;
		case MotionEvent.ACTION_DOWN:
			setParentScrollAble(false);
			break;
		default:
			break;
		}
		// The list's own interception decision is left to ListView.
		return super.onInterceptTouchEvent(ev);
	}
	
	public void setParentScrollView(ScrollView parentScrollView){
		this.parentScrollView = parentScrollView;
	}
	
	private void setParentScrollAble(boolean flag) {
		if(parentScrollView == null){
			return;
		}
        // A flag of true means the parent may scroll, so disallow is its negation.
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }
}
