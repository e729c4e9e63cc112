package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;

import java.util.List;

/**
 * Hospitals found by a search: name and type.
 */
public class ReservationSearcHospitalAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ReservationHospital> list;

	public ReservationSearcHospitalAdapter(Context context, List<ReservationHospital> list) {
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_searchhospitalitem, null);
		}
		ReservationHospital hospital = list.get(position);
		((TextView) convertView.findViewById(R.id.textname)).setText(hospital.getHosName());
		((TextView) convertView.findViewById(R.id.texttype)).setText(hospital.getHosType());
		return convertView;
	}
}
