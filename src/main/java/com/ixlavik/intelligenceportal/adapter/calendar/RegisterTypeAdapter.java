/*
 * Supplies a list widget with one row per ReminderOption, each row showing only the option's label
 * in the bind_orange colour. The row count follows the list's size, item ids are the row
 * positions, and getItem returns no object.
 */
package com.ixlavik.intelligenceportal.adapter.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.calendar.ReminderOption;

import java.util.List;

public final class RegisterTypeAdapter extends BaseAdapter {
	private final Context context;
	private final List<ReminderOption> types;

	public RegisterTypeAdapter(Context context, List<ReminderOption> types) {
		this.context = context;
		this.types = types;
	}

	@Override
	public int getCount() {
		return types.size();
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
		// Every call inflates a new row and never looks at convertView, so rows are not reused;
		// the holder is tagged onto the view but is not read back anywhere here.
		RegisterTypeViewHolder viewHolder = new RegisterTypeViewHolder();
		convertView = LayoutInflater.from(context).inflate(
				R.layout.register_type_item_1, null);
		viewHolder.typeText = (TextView) convertView
				.findViewById(R.id.text_type);
		convertView.setTag(viewHolder);

		viewHolder.typeText.setTextColor(context.getResources().getColor(
				R.color.bind_orange));

		viewHolder.typeText.setText(types.get(position).label);

		return convertView;
	}

	final class RegisterTypeViewHolder {
		TextView typeText;
	}
}
