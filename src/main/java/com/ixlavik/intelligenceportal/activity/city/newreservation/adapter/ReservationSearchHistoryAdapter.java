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
 * The saved search words, newest first as SearchHistory loads them.
 */
public class ReservationSearchHistoryAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<String> list;

	public ReservationSearchHistoryAdapter(Context context, List<String> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_searchhistoryitem, null);
		}
		((TextView) convertView.findViewById(R.id.textname)).setText(list.get(position));
		return convertView;
	}
}
