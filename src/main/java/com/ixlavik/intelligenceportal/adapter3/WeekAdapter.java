/*
 * Fills a grid cell (grid_week_item) for each string in the array given at construction and shows
 * the string as it is. Cells are inflated once and recycled through a holder in the view tag, and
 * item ids are positions.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

public final class WeekAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private final Context context;
	/** 日期数据源 **/
	private final String[] weeks;

	public WeekAdapter(Context context, String[] weeks) {
		this.context = context;
		this.weeks = weeks;
	}

	@Override
	public int getCount() {
		// The array length sets the cell count; a null array throws here.
		return weeks.length;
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
		WeekViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new WeekViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_week_item, null);
			viewHolder.weekText = (TextView) convertView
					.findViewById(R.id.text_week);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WeekViewHolder) convertView.getTag();
		}
		// The position indexes the array directly, so only positions 0 to length−1 are valid.
		viewHolder.weekText.setText(weeks[position]);
		return convertView;
	}

	final class WeekViewHolder {
		TextView weekText;
	}
}
