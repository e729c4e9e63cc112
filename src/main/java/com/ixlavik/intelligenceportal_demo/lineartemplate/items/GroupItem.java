/*
 * Group header in the linear template: after inflation it shows the group title, paints a colour
 * block from the item's title colour and wires two header buttons. setClickEnabled switches the
 * header between a normal state showing the "more" button and a state where an edit button can
 * appear. A "more" click opens MoreActivity for the group title, and an edit click posts message 1
 * carrying this item to the page's handler.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.more.MoreActivity;

public final class GroupItem extends LinearItem2 implements
		View.OnClickListener {

	private TextView titleView;
	private RelativeLayout iconLayout;
	private LinearLayout contentLayout2;
	private LinearLayout moreLayout;
	private LinearLayout editLayout;
	
	View rootView=null;

	public GroupItem() {
	}

	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);
		rootView = getRootView();

		// 查找子视图
		titleView = (TextView) rootView.findViewById(R.id.group_title);// 标题
		iconLayout = (RelativeLayout) rootView.findViewById(R.id.group_img);// 图标
		contentLayout2 = (LinearLayout) rootView
				.findViewById(R.id.group_content);// 包含内容的viewgroup
		moreLayout = (LinearLayout) rootView.findViewById(R.id.group_more);// 更多
		editLayout = (LinearLayout) rootView.findViewById(R.id.group_edit);// 编辑

		// Puts the group body in the inherited contentLayout field, the same field every other
		// item type here fills in inflateLayout.
		contentLayout = contentLayout2;

		// 解析color
		String color = this.titleColor;

		// 设置title
		String title = getTitle();
		titleView.setText(title);

		// 设置前面的色块颜色
		try {
			// Expects a "#RRGGBB" string, so "#1A2B3C" gives red 26, green 43 and blue 60; a null,
			// too short or non-hex colour throws, and the catch falls back to the
			// new_city_item_traffic colour.
			int red = Integer.valueOf(color.substring(1, 3), 16);
			int green = Integer.valueOf(color.substring(3, 5), 16);
			int blue = Integer.valueOf(color.substring(5, 7), 16);
			iconLayout.setBackgroundColor(Color.rgb(red, green, blue));
		} catch (Exception e) {
			e.printStackTrace();
			iconLayout.setBackgroundColor(iconLayout.getResources().getColor(R.color.new_city_item_traffic));
		}

		moreLayout.setOnClickListener(this);
		editLayout.setOnClickListener(this);
		"1".equals(this.getEditable());
		
		
	}
	
	@Override
	public boolean isEditMode() {
		return super.isEditMode();
	}

	@Override
	public void setEditMode(boolean editMode) {
		super.setEditMode(editMode);
	}

	@Override
	public void setClickEnabled(boolean enabled) {
		super.setClickEnabled(enabled);
		// INVISIBLE rather than GONE keeps both buttons' space reserved. With clicks disabled, the
		// edit button shows only when getEditable() is exactly "1".
		if (enabled){
			moreLayout.setVisibility(View.VISIBLE);
			editLayout.setVisibility(View.INVISIBLE);
		}else {
			moreLayout.setVisibility(View.INVISIBLE);
			String editable = this.getEditable();
			if("1".equals(editable)){
				editLayout.setVisibility(View.VISIBLE);
			}else {
				editLayout.setVisibility(View.INVISIBLE);
			}
		}
		
	}
	
	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch (view.getId()) {
		case R.id.group_more:
			final String mFlag = this.getTitle();
			BaseActivity context = this.getPage().activity;
			// Only a non-empty title opens MoreActivity; the title is reported to analytics and
			// passed under the extra key "moduelFlag", spelled exactly as here.
			if (null != mFlag && !mFlag.equals("")) {
				BytedanceInterface.homepageMoreappClick(this.getTitle());
				Intent intent = new Intent(context, MoreActivity.class);
				intent.putExtra("moduelFlag", mFlag);
				context.startActivity(intent); 
			}
			break;
		case R.id.group_edit:
			// 通知进入编辑页面
			LinearTemplateHelper helper = this.getPage();
			// If the page has no handler, the edit request is dropped.
			if (helper.handler != null) {
				helper.handler.obtainMessage(1, this).sendToTarget();
			}
			break;
		}
	}
}
