/*
 * Container item for the personal page: after inflation its body becomes the inherited
 * contentLayout, and setGapVisible toggles its spacer view.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.view.View;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;

public final class MyGroupItem extends LinearItem2 {

	private View rootView;
	private LinearLayout gapView;

	public MyGroupItem() {
	}

	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);
		rootView = getRootView();
		
		// 查找子视图
		contentLayout = (LinearLayout) rootView.findViewById(R.id.mygroup_content);// 包含内容的viewgroup
		gapView = (LinearLayout) rootView.findViewById(R.id.mygroup_gap);// 间隔
	}
	
	/**
	 * Hiding uses GONE, so the spacer stops taking space; call this only after inflateLayout,
	 * because gapView is null until then.
	 */
	public void setGapVisible(boolean visible) {
		if (visible) {
			LinearTemplateHelper.setViewVisibility(gapView, View.VISIBLE);
		} else {
			LinearTemplateHelper.setViewVisibility(gapView, View.GONE);
		}
	}
	

}
