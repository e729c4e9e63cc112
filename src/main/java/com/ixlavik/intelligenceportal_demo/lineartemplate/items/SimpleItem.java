/*
 * Minimal item that keeps its root view and, before delegating reset and bindData to LinearItem2,
 * calls the page's dictionary lookup or value resolution on its own value.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;

import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;

public final class SimpleItem extends LinearItem2 {
	
	private View rootView = null;
	
	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);
		
		rootView = getRootView();
		
	}
	
	@Override
	public void reset() {
		this.getPage().lookupDictionary(this.value);
		super.reset();
	}
	
	@Override
	public void bindData(Object jsonTree) {
		
		this.getPage().resolveValue(this.value, jsonTree);
		super.bindData(jsonTree);
		
	}


}
