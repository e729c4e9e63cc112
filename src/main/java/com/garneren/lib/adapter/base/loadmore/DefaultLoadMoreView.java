/*
 * Ties the load-more footer to the bundled layout and its loading, failed and end child view ids,
 * supplying every value LoadMoreView asks for.
 */
package com.garneren.lib.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.garneren.lib.userbase.R;

public final class DefaultLoadMoreView extends LoadMoreView {
    @Override
    public final
    @LayoutRes
    int getLayoutId() {
        return R.layout.brvah_quick_view_load_more;
    }

    @Override
    protected final
    @IdRes
    int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected final
    @IdRes
    int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    /**
     * Because this id is non-zero, LoadMoreView toggles the end view and reports its gone flag
     * instead of always treating it as gone.
     */
    @Override
    protected final
    @IdRes
    int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
