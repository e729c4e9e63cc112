/*
 * Fades NewMyFragment's title bar in as the content scrolls, and shows titleBarBack once the bar
 * is fully opaque.
 */
package com.ixlavik.intelligenceportal_demo;

import android.view.View;

import com.ixlavik.intelligenceportal_demo.view.ScrollListener;

final class NewMyFragmentScrollListener implements ScrollListener {
    final NewMyFragment fragment;

    NewMyFragmentScrollListener(NewMyFragment newmyfragment) {
        fragment = newmyfragment;
    }

    @Override
    public final void onScrollChanged(int scrollY) {
        // The height is 0 before layout; returning avoids dividing by it.
        if (fragment.titleBar.getHeight() == 0)
            return;
        if (scrollY < 0)
            scrollY = 0;
        float alpha;
        // Alpha is scrollY over bar height, capped at 1. With height 120, scrollY 60 gives 0.5 and
        // scrollY 150 gives 1.
        if ((fragment.titleBar.getHeight() - scrollY) < 0)
            alpha = 1F;
        else
            alpha = (float)scrollY / (float)fragment.titleBar.getHeight();
        fragment.titleBar.setAlpha(alpha);
        // Visible only when alpha is within 0.01 of 1. With height 200, scrollY 199 (0.995) shows
        // it and 190 (0.95) hides it.
        if ((double)1F - alpha < 0.01D) {
            fragment.titleBarBack.setVisibility(View.VISIBLE);
            return;
        } else {
            fragment.titleBarBack.setVisibility(View.INVISIBLE);
            return;
        }
    }
}
