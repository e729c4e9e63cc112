package com.ixlavik.intelligenceportal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Scrolling content with pull-down refresh: pulled down from the top by more than a threshold and
 * let go, it turns refreshing and calls its listener on a worker thread (the listener posts its UI work),
 * refreshing until finishRefreshing. Disabled, it only scrolls.
 */
public class RefreshableScrollContent extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** How far (px) the content must be pulled down from the top to refresh. */
	private static final float PULL_THRESHOLD = 150f;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public RefreshableScrollContent(Context context) {
		super(context);
	}

	public RefreshableScrollContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Starts at the top, not refreshing. */
	public void initLayout() {
		refreshing = false;
		scrollTo(0, 0);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** {@code id}: which screen's list this is (each keeps its own refresh). */
	public void setOnRefreshListener(OnRefreshListener listener, int id) {
		setOnRefreshListener(listener);
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/** The refresh is over (successful or not). */
	public void finishRefreshing(boolean success) {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (isEnabled() && !refreshing && event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = getScrollY() == 0 ? event.getY() : -1;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && !refreshing) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downY = getScrollY() == 0 ? event.getY() : -1;
				break;
			case MotionEvent.ACTION_UP:
				if (downY >= 0 && getScrollY() == 0 && event.getY() - downY > PULL_THRESHOLD) {
					refreshing = true;
					final OnRefreshListener l = listener;
					if (l != null) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								l.onRefresh();
							}
						}).start();
					}
				}
				downY = -1;
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}
}
