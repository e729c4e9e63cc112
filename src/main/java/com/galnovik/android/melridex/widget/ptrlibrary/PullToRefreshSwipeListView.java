package com.galnovik.android.melridex.widget.ptrlibrary;

import android.content.Context;
import android.util.AttributeSet;

import com.galnovik.android.melridex.widget.swipelistview.SwipeListView;

/**
 * A pull-to-refresh {@link SwipeListView}.
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

    /** The list inside; adapters hand it their recycled rows. */
    public static class InternalListView extends SwipeListView {
        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
        InternalListView list = new InternalListView(context, attrs);
        list.setId(android.R.id.list);
        return list;
    }
}
