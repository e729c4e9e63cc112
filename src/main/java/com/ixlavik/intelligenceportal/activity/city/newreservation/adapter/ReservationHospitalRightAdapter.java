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
 * Right column of the hospital list: the hospitals, with their distance in the near-by category.
 * The hospital already chosen gets the light-blue text.
 */
public class ReservationHospitalRightAdapter extends BaseAdapter {

	private final Context mContext;
	private List<ReservationHospital> hospitalList;
	private ReservationHospital currentHospital;
	private boolean nearBy;

	public ReservationHospitalRightAdapter(Context context, List<ReservationHospital> list) {
		this.mContext = context;
		this.hospitalList = list;
	}

	/** Swaps the list; call notifyDataSetChanged after. */
	public void setHospitalList(List<ReservationHospital> hospitalList) {
		this.hospitalList = hospitalList;
	}

	public void setCurrentHospital(ReservationHospital currentHospital) {
		this.currentHospital = currentHospital;
	}

	public void setNearBy(boolean nearBy) {
		this.nearBy = nearBy;
	}

	@Override
	public int getCount() {
		return hospitalList == null ? 0 : hospitalList.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_hoslistitem_right, null);
		}
		ReservationHospital hospital = hospitalList.get(position);
		TextView textName = (TextView) convertView.findViewById(R.id.textname);
		TextView textDistance = (TextView) convertView.findViewById(R.id.textdistance);
		textName.setText(hospital.getHosName());
		boolean current = currentHospital != null && currentHospital.getHosCode() != null
				&& currentHospital.getHosCode().equals(hospital.getHosCode());
		textName.setTextColor(mContext.getResources().getColor(current
				? R.color.reservation_textlightblue : R.color.reservation_textdark));
		textDistance.setText(hospital.getDistanceString());
		textDistance.setVisibility(nearBy ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
