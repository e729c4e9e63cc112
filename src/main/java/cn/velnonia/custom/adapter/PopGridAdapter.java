/*
 * Shows a grid of drawable resource IDs, one image per cell, each with a selection background. A
 * recycled cell reuses its inflated layout, and the image, size and background are set again on
 * every bind.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velnonia.workgroup.R;

import java.util.ArrayList;

public class PopGridAdapter extends BaseAdapter{

	protected LayoutInflater inflater;  
	protected ArrayList<Integer> res;  
	
	public PopGridAdapter(Context context, ArrayList<Integer> res) {
		inflater = LayoutInflater.from(context); 

		this.res = res;
	}

	@Override
	public int getCount() {
		return res.size();
	}

	@Override
	public Integer getItem(int position) {
		return res.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the item ID, because the resource list has no IDs of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gp_emotion_grid_view, null);
		}
    	final Integer imgpath = res.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.appicon);
		image.setImageResource(imgpath);
		image.setAdjustViewBounds(false);
		// AbsListView.LayoutParams is the type a grid cell needs; MATCH_PARENT makes the image
		// fill its cell, and setAdjustViewBounds(false) keeps the drawable's aspect ratio from
		// resizing the view.
		image.setLayoutParams(new AbsListView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT)));
		image.setBackgroundResource(R.drawable.gp_menu_select);
		return convertView;
	}

}
