/*
 * Scroll view that shows a follow view once the scroll offset reaches the top of a reference view,
 * and hides it before that point. Both views are supplied through the setters. The check runs on
 * every scroll change, before the superclass handles it, and until both views are set, scrolling
 * changes nothing.
 */
package com.ixlavik.intelligenceportal.activity.my.traffic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 滚动时根据参照视图位置显示或隐藏跟随视图的ScrollView
 */
public class AutoFollowScrollView extends ScrollView {

    private View mFollowView;
    private View mReferView;

    public AutoFollowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFollowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFollowScrollView(Context context) {
        super(context);
    }

    public View getFollowView() {
        return mFollowView;
    }

    public void setFollowView(View mFollowView) {
        this.mFollowView = mFollowView;
    }

    public View getReferView() {
        return mReferView;
    }

    public void setReferView(View mReferView) {
        this.mReferView = mReferView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        checkView();
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 滚过参照视图顶部时显示跟随视图，否则隐藏
     */
    private void checkView() {
        if (mReferView != null) {
            if (mFollowView != null) {
                int height = mReferView.getTop();
                int sy = getScrollY();
                // With the reference view's top at 200, a scrollY of 200 or 250 shows the follow
                // view and 150 hides it. INVISIBLE keeps its layout space, so nothing around it
                // shifts.
                if (sy - height >= 0) {
                    mFollowView.setVisibility(View.VISIBLE);
                } else if (sy - height < 0) {
                    mFollowView.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
