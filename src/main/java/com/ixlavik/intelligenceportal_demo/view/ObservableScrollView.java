/*
 * Scroll view that passes each new vertical scroll offset to the one registered ScrollListener
 * after the normal ScrollView handling.
 */
package com.ixlavik.intelligenceportal_demo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	private ScrollListener scrollListener = null;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setScrollViewListener(ScrollListener scrollViewListener) {
		scrollListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if ((scrollListener != null)) {
			// Only the new y offset is passed on; x and the old positions are dropped.
			scrollListener.onScrollChanged(y);
		}
	}
}
