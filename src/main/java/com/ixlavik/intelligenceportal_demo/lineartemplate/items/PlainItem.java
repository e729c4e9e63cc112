/*
 * Bare item whose inflated root view is itself the content container; the other overrides only
 * delegate to LinearItem2.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

public final class PlainItem extends LinearItem2 {
	public PlainItem() {
	}

	@Override
	public void setRootView(View rootView) {
		super.setRootView(rootView);
	}

	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);
		// The cast requires the layout's root to be a LinearLayout, otherwise inflateLayout throws
		// a ClassCastException.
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
	public void setTextLayout(LinearLayout layout){
		super.setTextLayout(layout);
	}
	
	@Override
	public LinearLayout getTextLayout(){
		return super.getTextLayout();
	}

}
