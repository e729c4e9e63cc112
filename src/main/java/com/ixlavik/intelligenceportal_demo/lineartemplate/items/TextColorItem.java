/*
 * Row with a title, a multi-part value text, an icon and an unread red dot. inflateLayout binds
 * content and saves the default text margin and title size. setEditMode shrinks title and icon to
 * 80 percent on entry and restores the saved values on exit. bindData colours the second value
 * segment from a resolved traffic value, setClickEnabled toggles row clickability, and recycle
 * refreshes the red dot from the unread count for the module key.
 */
package com.ixlavik.intelligenceportal_demo.lineartemplate.items;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearItem2;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;


import org.json.JSONArray;
import org.json.JSONObject;

public final class TextColorItem extends LinearItem2 {

	private TextView titleView;
	private LinearLayout valueLayout;
	private ImageView imageView;
	private ImageView redDotView;
	private int defaultTextMarginLeft;
	private float defaultTitleSize;
	View rootView = null;

	@Override
	public void inflateLayout(int layoutId) {
		super.inflateLayout(layoutId);

		rootView = getRootView();
		titleView = (TextView) rootView.findViewById(R.id.hSecTitle);
		valueLayout = (LinearLayout) rootView.findViewById(R.id.hValue);
		imageView = (ImageView) rootView.findViewById(R.id.hImage);
		redDotView = (ImageView) rootView.findViewById(R.id.hRedDot);

		try {
			// Saved before any edit-mode change so leaving edit mode can restore the inflated
			// margin; if anything in this block throws, the catch also skips the later binding and
			// click setup.
			defaultTextMarginLeft = ((RelativeLayout.LayoutParams) rootView.findViewById(R.id.lineartemplate_textcontent).getLayoutParams()).leftMargin;
			bindText(getSecTitle(),titleView);
			defaultTitleSize = titleView.getTextSize();
			bindTextViews(getDesc(),valueLayout);
			bindImage(getImageUrl(),imageView);
			
			// Only rows with a non-empty module key react to taps, forwarding the root view's id
			// to onItemClick.
			final String mKey = this.getModuleKey();
			// 设置点击事件
			if (null != mKey && !mKey.equals("")) {
				rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						onItemClick(v.getId());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isEditMode() {
		return super.isEditMode();
	}
	
	@Override
	public void setEditMode(boolean editMode) {
		super.setEditMode(editMode);
		
		if (editMode) {
			//进入选择模式，设置编辑背景色
			rootView.setBackgroundColor(this.getPage().activity.getResources().getColor(R.color.lineartemplate_editbg));
			//消除分割线
			rootView.findViewById(R.id.lineartemplate_borders).setVisibility(View.INVISIBLE);
			
			//设置背景色
			rootView.setBackgroundColor(this.getPage().activity.getResources().getColor(R.color.lineartemplate_editbg));
			//消除分割线
			rootView.findViewById(R.id.lineartemplate_borders).setVisibility(View.INVISIBLE);

			// Edit mode swaps the text's left margin for the edit dimension; setLayoutParams is
			// needed for the new margin to be laid out.
			LinearLayout tc = (LinearLayout) rootView.findViewById(R.id.lineartemplate_textcontent);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tc.getLayoutParams();
			p.leftMargin = this.getPage().activity.getResources().getDimensionPixelSize(R.dimen.lineartemplate_textmarginleft_edit);
			tc.setLayoutParams(p);	
			
			//主标题
			double value = getDimenRaw(R.dimen.main_50px_1);
			// The title becomes 0.8 times the main_50px_1 dimension, not 0.8 of its current size.
			titleView.setTextSize((float) (value * 0.8));

			//icon图标宽度
			ViewGroup.LayoutParams ap = imageView.getLayoutParams();
			int width = (int) getDimen(R.dimen.lineartemplate_image_width);
			// Scales to 80 percent and truncates: a width of 100 becomes 80, and 99 becomes 79.
			width = (int) (float) (width * 0.8);
			ap.width = width;

			//icon图标高度
			int height = (int) getDimen(R.dimen.lineartemplate_image_height);
			height = (int) (float) (height * 0.8);
			ap.height = height;
			imageView.setLayoutParams(ap);
		//退出选择模式			
		}else if(!editMode){
			//恢复默认背景色
			rootView.setBackgroundColor(this.getPage().activity.getResources().getColor(R.color.lineartemplate_bg));
			//显示分割线
			rootView.findViewById(R.id.lineartemplate_borders).setVisibility(View.VISIBLE);

			LinearLayout tc = (LinearLayout) rootView.findViewById(R.id.lineartemplate_textcontent);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) tc.getLayoutParams();
			p.leftMargin = defaultTextMarginLeft;
			tc.setLayoutParams(p);

			// getTextSize returned pixels, so restoring with COMPLEX_UNIT_PX gives back the exact
			// inflated size.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTitleSize);

			ViewGroup.LayoutParams ap = imageView.getLayoutParams();
			// The icon size is read again from the dimensions instead of saved, which undoes the
			// 0.8 scaling.
			ap.width = (int) getDimen(R.dimen.lineartemplate_image_width);
			ap.height = (int) getDimen(R.dimen.lineartemplate_image_height);
			imageView.setLayoutParams(ap);
		}
		
	}

	@Override
	public void setClickEnabled(boolean enabled) {
		super.setClickEnabled(enabled);
		
		if (enabled) {
			rootView.setClickable(true);
		} else {
			rootView.setClickable(false);
		}
	}
	
	@Override
	public void reset() {
		super.reset();
	}
	@Override
	public void bindData(Object jsonTree) {
		try {
			
			// The description is a JSON array of text segments; index 1 of the array is paired
			// with child 1 of valueLayout, the second segment.
			JSONArray texts = new JSONArray(this.getDesc());
			
			//更新第二段文字的颜色
			{
				JSONObject reds = texts.optJSONObject(1);
				String redtemplate = reds.optString("text");
				// The segment's text template is resolved against the response tree, and the
				// result picks the colour through TrafficColorHelper.
				String red = this.getPage().resolveValue(redtemplate,jsonTree);
				TextView r = (TextView)valueLayout.getChildAt(1);
				TrafficColorHelper.getInstance();
				r.setTextColor(TrafficColorHelper.getTrafficColor(red) );
			}
		}catch (Exception e) {
			// A description that is not JSON, or has no object at index 1, throws here and leaves
			// the colour unchanged; super.bindData runs either way.
			e.printStackTrace();
		}
		
		super.bindData(jsonTree);
	}

	@Override
	public void recycle() {
		String moduleKey = getModuleKey() ;
		IpApplication app =  IpApplication.getInstance();
		
		int count = app.getUnReadCount(moduleKey);
		
		// A zero or negative unread count hides the dot with INVISIBLE, so its space stays
		// reserved.
		if(count > 0){
			LinearTemplateHelper.setViewVisibility(redDotView,View.VISIBLE);
		}else{
			LinearTemplateHelper.setViewVisibility(redDotView, View.INVISIBLE);
		}
		super.recycle();
	}
	

}
