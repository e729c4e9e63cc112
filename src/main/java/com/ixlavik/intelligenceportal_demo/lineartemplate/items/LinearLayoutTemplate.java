/*
 * A linear template item that uses its own inflated root view as the content layout. Its other
 * overrides only pass through to the parent class.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

/**
 * 使用LinearLayout实现的线性布局
 *
 */
public final class LinearLayoutTemplate extends LinearItem2 {

    @Override
    public void setRootView(View rootView) {
        super.setRootView(rootView);
    }

    @Override
    public void inflateLayout(int layoutId) {
        super.inflateLayout(layoutId);
        // The inflated root itself becomes contentLayout, so the layout resource must have a
        // LinearLayout as its root element or this cast throws ClassCastException.
        contentLayout = (LinearLayout) super.getRootView();
    }

    @Override
    public View getRootView() {
        return super.getRootView();
    }

    @Override
    public boolean isDynamicValue(String value) {
        return super.isDynamicValue(value);
    }

    @Override
    public LinearLayout getTextLayout() {
        return super.getTextLayout();
    }

    @Override
    public void setTextLayout(LinearLayout layout) {
        super.setTextLayout(layout);
    }
}
