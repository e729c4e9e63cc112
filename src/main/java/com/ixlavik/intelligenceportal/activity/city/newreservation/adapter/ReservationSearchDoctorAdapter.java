package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDoctor;

import java.util.List;

/**
 * Doctors found by a search: name and title, hospital and department.
 */
public class ReservationSearchDoctorAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ReservationDoctor> list;

	public ReservationSearchDoctorAdapter(Context context, List<ReservationDoctor> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_doctoritem, null);
		}
		ReservationDoctor doctor = list.get(position);
		((TextView) convertView.findViewById(R.id.doc_name)).setText(doctor.getDocName());
		((TextView) convertView.findViewById(R.id.doc_title)).setText(doctor.getPrincipalship());
		((TextView) convertView.findViewById(R.id.doc_dep)).setText(
				doctor.getHosName() + " " + doctor.getDepName());
		return convertView;
	}
}
