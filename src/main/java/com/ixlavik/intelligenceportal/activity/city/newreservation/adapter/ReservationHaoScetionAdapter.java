package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDetailEntity;

import java.util.List;

/**
 * The time slots of one clinic date: start-end time, and whether the slot can still be booked
 * (schState "0", as the date rows read it).
 */
public class ReservationHaoScetionAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ReservationDetailEntity> list;

	public ReservationHaoScetionAdapter(Context context, List<ReservationDetailEntity> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return "0".equals(list.get(position).getSchState());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_hao_sectionitem, null);
		}
		ReservationDetailEntity slot = list.get(position);
		TextView textTime = (TextView) convertView.findViewById(R.id.hao_time);
		TextView textState = (TextView) convertView.findViewById(R.id.hao_state);
		textTime.setText(slot.getStartTime() + "-" + slot.getEndTime());
		boolean free = isEnabled(position);
		textState.setText(free ? R.string.reservation_hao_free : R.string.reservation_hao_full);
		textState.setTextColor(mContext.getResources().getColor(
				free ? R.color.reservation_textlightblue : R.color.reservation_textdark));
		return convertView;
	}
}
