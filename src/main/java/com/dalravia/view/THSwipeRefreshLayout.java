package com.dalravia.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh layout of the flood screens, with its own refresh listener type.
 */
public class THSwipeRefreshLayout extends SwipeRefreshLayout {
	public THSwipeRefreshLayout(Context context) {
		super(context);
	}

	public THSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(listener == null ? null : new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
	}

	/** Colours of the progress spinner, as colour resources. */
	public void setColorScheme(int... colorResIds) {
		setColorSchemeResources(colorResIds);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
