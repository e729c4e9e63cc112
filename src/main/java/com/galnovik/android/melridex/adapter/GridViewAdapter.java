/*
 * Fills a grid of menu cells, each an image and a title taken by position from a MenuItemData;
 * refreshData swaps in new data and redraws.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.MenuItemData;

public class GridViewAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mLayoutInflater;

	MenuItemData mMenuItemData;

	public GridViewAdapter(Context ct, MenuItemData menuItemData) {
		mContext = ct;
		mLayoutInflater = LayoutInflater.from(mContext);
		mMenuItemData = menuItemData;
	}

	public void refreshData(MenuItemData menuItemData) {
		mMenuItemData = menuItemData;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mMenuItemData.getCount();
	}

	/**
	 * The item and its id are both just the position; content is looked up in MenuItemData.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {

		// Recycled cells are reused as they are, and the image background and title are always
		// overwritten, so no old content stays.
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.ls_menu_item, null);
		}

		ImageView image = (ImageView) v.findViewById(R.id.imageview);

		image.setBackgroundDrawable(mMenuItemData.getDrawable(position));


		TextView text = (TextView) v.findViewById(R.id.textview);
		text.setText(mMenuItemData.getTitle(position));

		return v;

	}
}
