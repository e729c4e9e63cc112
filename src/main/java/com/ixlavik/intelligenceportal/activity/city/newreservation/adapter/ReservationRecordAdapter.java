package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationMemberEntity;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationYuYue;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.List;

/**
 * The bookings of one patient (tab 0 waiting for the visit, tab 1 all records): hospital,
 * department and doctor, the date and time, and the booking's state. A row opens the booking's
 * detail screen, where it is cancelled, so the rows send no request of their own.
 */
public class ReservationRecordAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ReservationYuYue> list;

	public ReservationRecordAdapter(Context context, List<ReservationYuYue> list,
			ReservationMemberEntity member, int selectType, RequestSender http) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_recorditem, null);
		}
		ReservationYuYue yuyue = list.get(position);
		((TextView) convertView.findViewById(R.id.record_hospital)).setText(yuyue.getHosName());
		((TextView) convertView.findViewById(R.id.record_doctor)).setText(
				yuyue.getDepName() + " " + yuyue.getDocName());
		((TextView) convertView.findViewById(R.id.record_time)).setText(
				yuyue.getReservedDate() + " " + yuyue.getReservedTime());
		((TextView) convertView.findViewById(R.id.record_state)).setText(
				ReservationUtil.getStateName(yuyue.getState()));
		return convertView;
	}
}
