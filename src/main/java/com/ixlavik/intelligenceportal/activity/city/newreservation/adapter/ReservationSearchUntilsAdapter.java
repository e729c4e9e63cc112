/*
 * Shows a list of ReservationDepart records as rows with the department name and hospital name.
 * Row views are recycled: the holder that caches a row's text views is kept in the view's tag, so
 * lookups happen only when a row is first inflated.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;

import java.util.List;

public class ReservationSearchUntilsAdapter extends BaseAdapter {
	
	private final Context mContect;

	/**
	 * Stored as given, so getCount and getView read whatever this list holds at the moment they
	 * are called.
	 */
	private final List<ReservationDepart> listDepart;
	
	public ReservationSearchUntilsAdapter(Context mContect,
			List<ReservationDepart> listDepart) {
		super();
		this.mContect = mContect;
		this.listDepart = listDepart;
	}

	@Override
	public int getCount() {
		return listDepart.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HoldView holdView = null;
		// A null convertView means there is no row to reuse, so one is inflated and its views are
		// looked up and stored in a HoldView tag; a recycled row takes its holder from the tag
		// instead.
		if(convertView == null){
			holdView = new HoldView();
			convertView = LayoutInflater.from(mContect).inflate(R.layout.reservation_search_untils_item, null);
			holdView.textUntils = (TextView)convertView.findViewById(R.id.textUntils);
			holdView.textHospital = (TextView)convertView.findViewById(R.id.textHospital);
			holdView.textHospitalLevel = (TextView)convertView.findViewById(R.id.textHospitalLevel);
			convertView.setTag(holdView);
		}else{
			holdView = (HoldView)convertView.getTag();
		}
		// Text is set on every call, whether the row is new or recycled, so a reused row never
		// keeps the previous department's names.
		ReservationDepart depart = listDepart.get(position);
		holdView.textUntils.setText(depart.getDepName());
		holdView.textHospital.setText(depart.getHosName());
		return convertView;
	}

	/**
	 * Caches one row's text views so findViewById runs only when that row is first created.
	 */
	class HoldView{
		private TextView textUntils;
		private TextView textHospital;
		private TextView textHospitalLevel;
	}
	
}
