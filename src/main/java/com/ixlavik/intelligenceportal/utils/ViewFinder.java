package com.ixlavik.intelligenceportal.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 
 * 通过View的tag缓存查找到的子View
 * 
 */
public final class ViewFinder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewCached(View view, int viewId) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}

		View childView = viewHolder.get(viewId);
		if (childView == null) {
			childView = view.findViewById(viewId);
			viewHolder.put(viewId, childView);
		}

		return (T) childView;
	}
}
