/*
 * Builds one grid cell by inflating the cell layout into this LinearLayout. It exposes the cell's
 * image, text and two extra images by id lookup and lets callers resize its inner panel. The
 * getters search the view tree on every call instead of caching the views.
 */
package com.ixlavik.intelligenceportal.view.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

/**
 * 进行图片布局时的单个图片格子
 */
public class MenuCell extends LinearLayout
{
	private Context context;

	public MenuCell(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MenuCell(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	private void initView()
	{
		// attachToRoot true makes the inflated views children of this cell, which the findViewById
		// calls below rely on.
		LayoutInflater.from(context).inflate(R.layout.city_menucell, this, true);
	}

	public void resize(int width, int height)
	{
		RelativeLayout panel_Layout = (RelativeLayout) findViewById(R.id.cellItemLayout);
		ViewGroup.LayoutParams layoutparam = panel_Layout.getLayoutParams();
		// Only positive sizes override the current ones, so resize(120, 0) sets the width to 120
		// and keeps the height. This also means the negative constants WRAP_CONTENT and
		// MATCH_PARENT cannot be set here.
		if (width > 0)
			layoutparam.width = width;
		if (height > 0)
			layoutparam.height = height;
		// Setting the params back requests a new layout, so the size change takes effect.
		panel_Layout.setLayoutParams(layoutparam);
	}

	public ImageView getImageView()
	{
		return (ImageView) findViewById(R.id.imageView1);
	}

	public TextView getTextView()
	{
		return (TextView) findViewById(R.id.textView1);
	}
	
	public ImageView getImgBottom(){
		return (ImageView) findViewById(R.id.img_bottom);
	}
	
	public ImageView getImgRight(){
		return (ImageView) findViewById(R.id.img_right);
	}
	
	
}
