/*
 * Backs the "history today" list with one text row per HistoryTodayEntity, reusing recycled rows
 * through a holder kept in the view's tag.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.calendar.HistoryTodayEntity;

import java.util.List;

/**
 * 历史上的今天 
 */
public final class HistoryTodayAdapter extends BaseAdapter {

	private final Context context;
	private final List<HistoryTodayEntity> items;
	
	public HistoryTodayAdapter(Context context, List<HistoryTodayEntity> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// With no data, five placeholder rows are still reported.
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
		HistoryViewHolder viewHolder;
		if(convertView == null) {// first draw
			viewHolder = new HistoryViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.my_history_item, null);
			viewHolder.contentText = (TextView) rowView.findViewById(R.id.content);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryViewHolder) rowView.getTag();
		}
		// Placeholder rows are left unfilled, so they show whatever text the layout or the
		// recycled row already has.
		if(items != null && items.size() != 0) {
			viewHolder.contentText.setText(items.get(position).getContent());
		}
		return rowView;
	}
	
	final class HistoryViewHolder {
		TextView contentText;	//内容
	}

}
