package com.galnovik.android.melridex.widget.swipelistview;

/**
 * Told about the rows of a {@link SwipeListView}; override what is needed.
 */
public class BaseSwipeListViewListener {

    public void onOpened(int position, boolean toRight) {
    }

    public void onClosed(int position, boolean fromRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
