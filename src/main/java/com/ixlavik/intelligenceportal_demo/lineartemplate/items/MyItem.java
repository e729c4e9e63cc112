/*
 * Row of the personal page. inflateLayout binds value, subtitle and icon, keeps or hides the
 * green-score area, makes the row open its module and requests four level icons through one
 * listener built on the page helper. reset empties the shown value for one module when the
 * real-name state is "2". bindData rewrites the row for the credit-score module from a status code
 * in the response tree.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.webviewload.WebViewLoadActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;


public final class MyItem extends LinearItem2 {
	
	private TextView titleView;
	private TextView valueView;
	private ImageView iconView;
	private LinearLayout topLineLayout;
	private LinearLayout greenScoreLayout;
	private View rootView;
	LinearLayout contentLayout3;
	

	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);
		
		rootView = getRootView();
		
		//查找子视图
		topLineLayout = (LinearLayout) rootView.findViewById(R.id.myitem_topline);
		titleView = (TextView) rootView.findViewById(R.id.myitem_title);
		valueView = (TextView) rootView.findViewById(R.id.myitem_value);
		iconView = (ImageView) rootView.findViewById(R.id.myitem_icon);
		contentLayout3 = (LinearLayout) rootView.findViewById(R.id.myitem_layout);
		greenScoreLayout=(LinearLayout) rootView.findViewById(R.id.myitem_greenscorelayout);

		
		//更新数据到视图
		this.bindText(this.value, valueView);
		this.bindText(this.getSecTitle(), titleView);
		this.bindImage(this.getImageUrl(), iconView);
		
		String isNeed = getGreenWalker();
		
		LinearLayout layout = greenScoreLayout;
		
		// The three checks reduce to isNeed equalling "1"; only then does the layout stay visible
		// and join the page's greenScoreLayouts list, and any other value hides it with GONE.
		if (isNeed != null && !"".equals(isNeed) && "1".equals(isNeed)) {
			//默认可见，记录该布局
			this.getPage().greenScoreLayouts.add(layout);
		}else {			
			layout.setVisibility(View.GONE);
		}
		
		// 我的页面列表项的点击事件处理
		this.contentLayout3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Tracker.onClick(view);
				final String moduleKey = getModuleKey();
				// A row without a module key does nothing on tap; otherwise the entry name is
				// recorded for analytics before navigating.
				if (null != moduleKey && moduleKey.length() > 0) {
					BytedanceInterface.setAppClickEntryName("我的页面");
					ModuleNavigator.getInstance();
					ModuleNavigator.openModule(getPage().activity, moduleKey, contentLayout3.getId());
				}
			}
		});
		
		// The level fields and icon list live on the page helper, so each MyItem inflation clears
		// them before its four requests, and the shared LevelIconListener starts from empty state.
		LinearTemplateHelper helper = this.getPage();
		LinearLayout levelLayout = greenScoreLayout;
		String path = AppConstants.fileDownloadPath;
		String urlA = path + "A.png";
		String urlB = path + "B.png";
		String urlC = path + "C.png";
		String urlW = path + "W.png";
		
		// 加载等级图标
		helper.greenLevelA = "";
		helper.greenLevelB = "";
		helper.greenLevelC = "";
		helper.greenLevelIcons.clear();
		// One listener instance receives all four responses and is built with every URL, each
		// formed as fileDownloadPath plus A.png, B.png, C.png or W.png.
		ImageLoader.ImageListener levelListener = helper.new LevelIconListener(levelLayout, urlA, urlB, urlC, urlW);
		ImageLoader imageLoader = IpApplication.getInstance().getAutoFitImageLoader();
		imageLoader.get(urlA, levelListener);
		imageLoader.get(urlB, levelListener);
		imageLoader.get(urlC, levelListener);
		imageLoader.get(urlW, levelListener);
		
	}
	
	@Override
	public void reset() {
		super.reset();
		
		String moduleKey = getModuleKey();
		
		// Runs after super.reset, so for this module the empty text overrides whatever the base
		// reset set.
		if("jia_jrbs".equals(moduleKey)){
			String state = IpApplication.getInstance().getRealNameState();
			if("2".equals(state)){
				//实名状态为2时清空显示值
				this.valueView.setText("");
			}
		}	
		
	}
	
	@Override
	public void bindData(Object jsonTree) {
		super.bindData(jsonTree);
		// 绑定芝麻信用分
		String moduleKey = getModuleKey();
		// Runs after super.bindData, so here the status-driven text and click handling replace the
		// generic binding; zmxy_layout is the same view as contentLayout3.
		if ("jia_zmxy".equals(moduleKey)) {
			String status = getPage().resolveValue("body.personInfo.person.zmxyData.statusCode", jsonTree);
			String info = getPage().resolveValue("body.personInfo.person.zmxyData.statusMessage", jsonTree);
			LinearLayout zmxy_layout = (LinearLayout) rootView.findViewById(R.id.myitem_layout);
			ImageView zmxy_arrow = (ImageView) rootView.findViewById(R.id.myitem_arrow);
			TextView zmxy_value = (TextView) rootView.findViewById(R.id.myitem_value);
			// 状态为0无数据，状态为1正常，其余都是状态异常
			if ("0".equals(status)) {
				zmxy_layout.setEnabled(true);
				zmxy_arrow.setVisibility(View.VISIBLE);
				String temp = "##尚未评估##";
				CharSequence value = getPage().buildColoredText(temp);
				zmxy_value.setText(value);
				// Replaces the module-opening listener set in inflateLayout, since a view holds
				// one click listener; the status message is used as the page URL.
				zmxy_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						Intent intent = new Intent(getPage().activity, WebViewLoadActivity.class);
						intent.putExtra("WEBVIEW_TITLE",	"芝麻信用分");
						intent.putExtra("WEBVIEW_URL", info);
						getPage().activity.startActivity(intent);
					}
				});
			}else if ("1".equals(status)) {
				zmxy_layout.setEnabled(false);
				zmxy_arrow.setVisibility(View.INVISIBLE);
				// With status "1" the message is the score, so "700" becomes "##700##分" before
				// buildColoredText.
				String zmxy = "##" + info + "##分";
				CharSequence value = getPage().buildColoredText(zmxy);
				zmxy_value.setText(value);
			}else {
				zmxy_layout.setEnabled(false);
				zmxy_arrow.setVisibility(View.VISIBLE);	
				String temp = "";
				CharSequence value = getPage().buildColoredText(temp);
				zmxy_value.setText(value);
			}
		}
	}
}
