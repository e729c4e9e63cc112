/*
 * Builds one item view per string in the list for a GridView-style widget. getView inflates
 * floatview_item only when no recycled view is passed in, and it caches the four child views in a
 * ViewHolder stored as the view's tag. On every call it rebinds the text and the visibility of the
 * side lines. When the gridView field is set and already laid out, the icon and both side lines
 * are stretched to the grid's height.
 */
package com.ixlavik.intelligenceportal.view.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import java.util.List;

public final class FloatViewAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	
	public FloatViewAdapter(Context context,List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Read only in getView. While it is null or not yet measured (height 0), item heights stay as
	 * the layout defines them.
	 */
	GridView gridView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.floatview_item, null);
			holder.textView = (TextView)convertView.findViewById(R.id.textview);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageview);
			holder.leftLine = (ImageView) convertView.findViewById(R.id.leftline);
			holder.rightLine = (ImageView) convertView.findViewById(R.id.rightline);
			// The icon is chosen only when a view is first inflated. Positions beyond 2 keep
			// whatever image the layout gives, and a recycled view keeps the icon it was inflated
			// with.
			if(position==0){
				holder.imageView.setImageResource(R.drawable.floatview_icon_1);
			}else if (position==1){
				holder.imageView.setImageResource(R.drawable.floatview_icon_2);
			}else if (position==2){
				holder.imageView.setImageResource(R.drawable.floatview_icon_3);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		if(gridView!=null){
			if(gridView.getHeight()>0){
				// The casts assume the icon sits inside a LinearLayout and the lines inside a
				// RelativeLayout in floatview_item.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
				layoutParams.height = gridView.getHeight();
				holder.imageView.setLayoutParams(layoutParams);
				
				android.widget.RelativeLayout.LayoutParams layoutParams_left = (android.widget.RelativeLayout.LayoutParams) holder.leftLine.getLayoutParams();
				layoutParams_left.height = gridView.getHeight();
				holder.leftLine.setLayoutParams(layoutParams_left);
				
				android.widget.RelativeLayout.LayoutParams layoutParams_right = (android.widget.RelativeLayout.LayoutParams) holder.rightLine.getLayoutParams();
				layoutParams_right.height = gridView.getHeight();
				holder.rightLine.setLayoutParams(layoutParams_right);
			}
		}
		// With three items, positions 0 and 1 show a right line and position 2 shows none. A
		// single item at position 0 keeps its right line. Both branches hide the left line.
		if(position!=0&&position==items.size()-1){
			holder.leftLine.setVisibility(View.GONE);
			holder.rightLine.setVisibility(View.GONE);
		}else{
			holder.leftLine.setVisibility(View.GONE);
			holder.rightLine.setVisibility(View.VISIBLE);
		}
		holder.textView.setText(items.get(position));
		return convertView;
	}

	final class ViewHolder{
		ImageView imageView;
		ImageView leftLine;
		ImageView rightLine;
		TextView textView;
	}

}
