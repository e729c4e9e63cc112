/*
 * Shows the user's blood records, one row per BloodListItem with its amount and date text, reusing
 * rows through a holder stored in the view tag.
 */
package com.ixlavik.intelligenceportal.adapter.blood;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.blood.BloodListItem;

import java.util.List;

/**
 * 功能：我的记录Adapter
 */
public final class BloodRecordAdapter extends BaseAdapter {

	private final List<BloodListItem> records;
	private final LayoutInflater inflater;
	private final Context context;

	final class RecordViewHolder {
		TextView numText;// 血量
		TextView dateText;// 日期
	}

	public BloodRecordAdapter(Context context, List<BloodListItem> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.records = list;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null; rows are read from the list by position inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder = null;
		if (convertView == null) {
			holder = new RecordViewHolder();
			// Inflated with a null parent, so the layout params declared on the item's root are
			// not applied against the list.
			convertView = inflater.inflate(R.layout.blood_record_new_item, null);
			holder.numText = (TextView) convertView.findViewById(R.id.textNum);
			holder.dateText = (TextView) convertView
					.findViewById(R.id.textDate);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}

		BloodListItem record = records.get(position);
		// Both fields are written on every bind, so a recycled row never keeps a previous record's
		// text.
		holder.numText.setText(record.getColBlood());
		holder.dateText.setText(record.getColTime());

		return convertView;
	}
}
