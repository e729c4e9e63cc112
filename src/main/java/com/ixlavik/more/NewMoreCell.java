/*
 * Inflates the grid cell layout into itself as a LinearLayout and exposes its child views through
 * getters. Each getter runs findViewById on every call. MoreGridAdapter binds these children into
 * a ViewHolder, and resize changes only the size of the inner cellItemLayout.
 */
package com.ixlavik.more;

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
 * 
 * app collection cell
 * 
 */
public class NewMoreCell extends LinearLayout{
	
	/**
	 * Kept so inflateLayout can get a LayoutInflater after the super constructor has run.
	 */
	private Context context;
	
	public NewMoreCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateLayout();
	}

	public NewMoreCell(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}
	
	/**
	 * Inflates the cell layout into this view.
	 */
	private void inflateLayout() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot true adds the inflated layout as a child of this cell, so the getters can
		// find its views from here.
		inflater.inflate(R.layout.layout_more_item_adapter, this, true);
	}

	/**
	 * A non-positive w or h leaves that dimension unchanged. Example: resize(120, 0) sets the
	 * width to 120 px and keeps the current height. The params exist because inflating into this
	 * view gives cellItemLayout its layout params.
	 */
	public void resize(int w, int h) {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.cellItemLayout);
		ViewGroup.LayoutParams params = layout.getLayoutParams();
		if (w > 0) {
			params.width = w;
		}
		if (h > 0) {
			params.height = h;
		}
		layout.setLayoutParams(params);
	}

	/**
	 * Each getter searches this cell's tree on every call, so callers keep the result instead of
	 * repeating the lookup.
	 */
	public ImageView getImageView() {
		return (ImageView) findViewById(R.id.imageView1);
	}

	public TextView getTextView() {
		return ((TextView) findViewById(com.dalravia.fangxun.R.id.textView1));
	}

	public ImageView getImgTop() {
		return (ImageView) findViewById(R.id.imgTop);
	}

	public ImageView getImgBottom() {
		return (ImageView) findViewById(R.id.imgBottom);
	}

	public ImageView getImgLeft() {
		return (ImageView) findViewById(R.id.imgLeft);
	}

	public ImageView getImgRight() {
		return (ImageView) findViewById(R.id.imgRight);
	}

	public ImageView getImgSelect() {
		return (ImageView) findViewById(R.id.imgSelect);
	}

	public RelativeLayout getCellItemLayout() {
		return (RelativeLayout) findViewById(R.id.cellItemLayout);
	}

	public RelativeLayout getRelateNotNull() {
		return (RelativeLayout) findViewById(R.id.relateNotNull);
	}

	public RelativeLayout getRelateNull() {
		return (RelativeLayout) findViewById(R.id.relateNull);
	}

	public TextView getTextTip() {
		return (TextView) findViewById(R.id.textTip);
	}

	public ImageView getImgRedDot() {
		return (ImageView) findViewById(R.id.reddot);
	}

}
