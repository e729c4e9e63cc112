package com.ixlavik.intelligenceportal_demo.cache;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * Sizes a grid that sits inside a scrolling list to the full height of its rows, so it never
 * scrolls on its own.
 */
public final class DragGridHelper {
	private DragGridHelper() {
	}

	public static void setGridHeight(Context context, GridView gridView, ListAdapter adapter, int count) {
		int columns = gridView.getNumColumns() > 0 ? gridView.getNumColumns() : 4;
		int rows = (count + columns - 1) / columns;
		int rowHeight = 0;
		if (adapter != null && adapter.getCount() > 0) {
			View item = adapter.getView(0, null, gridView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			rowHeight = item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		}
		params.height = Math.max(rows, 1) * rowHeight;
		gridView.setLayoutParams(params);
	}
}
