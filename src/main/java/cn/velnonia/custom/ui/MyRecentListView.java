/*
 * Tracks whether the list is between a measure pass and the following layout pass: isOnMeasure
 * turns true in onMeasure and false in onLayout, and is public so other code can read it.
 */
package cn.velnonia.custom.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyRecentListView extends ListView {

	public boolean isOnMeasure = false;

	public MyRecentListView(Context context) {
		super(context);
	}

	public MyRecentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Set before super.onMeasure runs, so calls made from inside the measure pass already see
		// true.
		isOnMeasure = true;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		isOnMeasure = false;
		super.onLayout(changed, l, t, r, b);
	}

}
