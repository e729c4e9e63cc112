/*
 * Base for a load-more footer: subclasses name a layout and three child view ids, and the final
 * setters toggle those children's visibility through a BaseViewHolder. An end view id of 0 marks
 * the end view as absent, which both setLoadEndVisible and isLoadEndMoreGone check before using
 * it.
 */
package com.garneren.lib.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.garneren.lib.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {

	public  int     status              = 1;

	/**
	 * Reported by isLoadEndMoreGone only when getLoadEndViewId returns a non-zero id.
	 */
	private boolean loadEndMoreGone     = false;

	public abstract
	@LayoutRes
	int getLayoutId();

	public final void setLoadingVisible(BaseViewHolder holder, boolean visible) {
		holder.setVisible(getLoadingViewId(), visible);
	}

	public final void setLoadFailVisible(BaseViewHolder holder, boolean visible) {
		holder.setVisible(getLoadFailViewId(), visible);
	}

	public final void setLoadEndVisible(BaseViewHolder holder, boolean visible) {
		int loadEndViewId = getLoadEndViewId();
		// With id 0 there is no end view, so the holder is not called at all.
		if (loadEndViewId != 0) {
			holder.setVisible(loadEndViewId, visible);
		}
	}

	protected abstract
	@IdRes
	int getLoadingViewId();

	protected abstract
	@IdRes
	int getLoadFailViewId();

	protected abstract
	@IdRes
	int getLoadEndViewId();

	public final boolean isLoadEndMoreGone() {
		// Without an end view there is nothing to show, so it counts as gone
		if (getLoadEndViewId() == 0) {
			return true;
		}
		return loadEndMoreGone;
	}
}
