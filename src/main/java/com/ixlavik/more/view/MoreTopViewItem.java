/*
 * One cell of the top row: an icon and a centred placeholder text, with only one of the two shown
 * at a time. The constructors create both children, and setEnabled picks which one is visible.
 * setModule stores a module and calls updateView. updateView builds the picture URL from the
 * download path and requests it through the application's image loader. It tags the icon with the
 * URL, so a response for a different URL clears the icon instead of showing the wrong picture.
 */
package com.ixlavik.more.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.utils.ImageBlockingQueue;

public class MoreTopViewItem extends RelativeLayout
{

	private ImageView iconView;

	private TextView emptyTextView;

	private CityMainName module;

	public MoreTopViewItem(Context context)
	{
		super(context);
		initIconView();
	}

	public MoreTopViewItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initIconView();
	}

	public MoreTopViewItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initIconView();
	}

	public void setModule(CityMainName module)
	{
		this.module = module;
		updateView();// 更新View
	}

	/**
	 * Calls initEmptyText at the end, so each constructor creates both children together.
	 */
	private void initIconView()
	{
		iconView = new ImageView(getContext());
		int width = getResources().getDimensionPixelSize(R.dimen.moretop_itemwidth);
		int height = getResources().getDimensionPixelSize(R.dimen.moretop_itemheight);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				width, height);
		this.addView(iconView, params);
		initEmptyText();
	}

	private void initEmptyText()
	{

		emptyTextView = new TextView(getContext());
		emptyTextView.setTextColor(Color.parseColor("#333333"));
		emptyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);// 设置文字大小
		emptyTextView.setText("您还未添加任何应用");
		emptyTextView.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(emptyTextView, params);
		// The placeholder starts hidden and appears only after setEnabled(false).
		emptyTextView.setVisibility(View.GONE);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Does not call super, so the view's own enabled state stays as it was; only the two
		// children's visibility changes.
		if (enabled)
		{
			iconView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
		}
		else
		{
			iconView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
		}
	}

	public void updateView()
	{
		if (module!= null)
		{
			IpApplication.getInstance().getAutoFitImageLoader();
			// The URL joins the download base path, the module's picture path and the "@4x.png"
			// suffix.
			final String picUrl =  AppConstants.fileDownloadPath + module.getMoudlePicUrl() + "@4x.png";
			iconView.setTag(picUrl);
			final ImageView icon = iconView;
			icon.setTag(picUrl);
			
			// The keyed item is built and its run() is called immediately on this thread, so the
			// request starts now instead of waiting in a queue.
			new ImageBlockingQueue.KeyedItem()
			{
				{
					key = key;
				}
				
				@Override
				public void run()
				{
					IpApplication.getInstance().getAutoFitImageLoader().get(picUrl,
							new ImageLoader.ImageListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// A failed load leaves the icon empty.
							icon.setImageBitmap(null);
						}
						
						@Override
						public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
						{
							Bitmap bitmap = response.getBitmap();
							
							// A null bitmap, such as the loader's immediate reply before the image
							// is ready, is ignored; the loader calls back again once the bitmap
							// arrives.
							if (bitmap != null)
							{
								String requestUrl = response.getRequestUrl();
								// If the icon has since been tagged with another URL, the bitmap
								// is dropped and the icon is cleared.
								if (requestUrl.equals(icon.getTag()))
								{
									icon.setImageBitmap(bitmap);
								}
								else
								{
									bitmap = null;
									icon.setImageBitmap(bitmap);
								}
							}
						}
					});
				}
			}.run();
		}
	}

}
