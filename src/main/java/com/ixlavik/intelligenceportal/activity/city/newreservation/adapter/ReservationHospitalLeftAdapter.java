package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

import java.util.List;

/**
 * Left column of the hospital list: the categories (all, near by), drawn like the department
 * column: the selected row on white.
 */
public class ReservationHospitalLeftAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> types;
	private int selectedIndex;

	public ReservationHospitalLeftAdapter(Context context, List<String> types) {
		this.mContext = context;
		this.types = types;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_hoslistitem_left, null);
		}
		TextView textName = (TextView) convertView.findViewById(R.id.nametext);
		textName.setText(types.get(position));
		convertView.setBackgroundResource(position == selectedIndex
				? R.drawable.reservation_white : R.drawable.selector_reservation_leftitem);
		return convertView;
	}
}
