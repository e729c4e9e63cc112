/*
 * Backs a list of activity rows, using one of two row layouts depending on isPublic. getView
 * inflates a row only when no recycled view is passed in, caches its child views in a holder
 * stored as the view's tag, and then fills the holder from the MyActivityInfo at that position.
 * When the list is null or empty the adapter still reports rows and leaves them unfilled.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.MyActivityInfo;

import java.util.List;

public final class ActivityAdapter extends BaseAdapter {

	private final Context context;
	private final List<MyActivityInfo> items;
	private final boolean isPublic;
	
	public ActivityAdapter(Context context, List<MyActivityInfo> items, boolean isPublic) {
		this.context = context;
		this.items = items;
		this.isPublic = isPublic;
	}

	@Override
	public int getCount() {
		// A null or empty list still yields five rows, so the list shows placeholders instead of
		// nothing.
		if(items == null || items.size() == 0) {
			return 5;
		}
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ActivityViewHolder viewHolder;
		if(convertView == null) {// first draw
			viewHolder = new ActivityViewHolder();
			// The layout is fixed per adapter, so a recycled row always has the same layout and
			// holder type as a new one.
			if(isPublic) {
				rowView = LayoutInflater.from(context).inflate(R.layout.public_activity_item, null);
			} else {
				rowView = LayoutInflater.from(context).inflate(R.layout.my_activity_item, null);
			}
			viewHolder.timeText = (TextView)rowView.findViewById(R.id.text_time);
			viewHolder.contentText = (TextView) rowView.findViewById(R.id.text_content);
			viewHolder.ringImage = (ImageView)rowView.findViewById(R.id.img_ring);
			viewHolder.arrowImage = (ImageView)rowView.findViewById(R.id.img_arrow);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ActivityViewHolder) rowView.getTag();
		}
		// Placeholder rows only hide the arrow; their text and ring keep whatever the inflated or
		// recycled row already holds.
		if(items == null || items.size() == 0) {
			viewHolder.arrowImage.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
			if(isPublic) {
				viewHolder.timeText.setText(items.get(position).getStartTime()+" - "+items.get(position).getEndTime());
			} else {
				// The ring view is made visible only here, so in the public layout its visibility
				// stays as the layout defines it.
				viewHolder.ringImage.setVisibility(View.VISIBLE);
				viewHolder.timeText.setText(items.get(position).getTime());
			}
			viewHolder.contentText.setText(items.get(position).getContent());
			// Only a ring value of exactly "0" gets ring_icon; null or any other value, such as
			// "1", gets no_ring_icon.
			if(items.get(position).getRing() == null || !"0".equals(items.get(position).getRing())) {
				viewHolder.ringImage.setBackgroundResource(R.drawable.no_ring_icon);
			} else {
				viewHolder.ringImage.setBackgroundResource(R.drawable.ring_icon);
			}
		}
		return rowView;
	}
	
	final class ActivityViewHolder {
		TextView timeText;
		TextView contentText;
		ImageView ringImage;
		ImageView arrowImage;
	}

}
