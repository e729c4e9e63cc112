/*
 * Lists departments by name, each with two badges. A badge is shown when isZj or isZk is "0", and
 * the row whose depId equals currentDepart's gets a light blue name. setDepartList swaps the
 * backing list, and getCount and getView read the new list on the next refresh.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;

import java.util.List;

public class ReservationDepartRightAdapter extends BaseAdapter {

	private Context mContext;
	private List<ReservationDepart> departList;
	private ReservationDepart currentDepart;
	
	public ReservationDepartRightAdapter(Context context, List<ReservationDepart> list) {

		this.mContext = context;
		this.departList = list;

	}

	public List<ReservationDepart> getDepartList() {
		return departList;
	}

	/**
	 * Only replaces the reference; the list view shows the new data after notifyDataSetChanged.
	 */
	public void setDepartList(List<ReservationDepart> departList) {
		this.departList = departList;
	}

	@Override
	public int getCount() 
	{

		return departList.size();
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so item ids cannot tell rows apart.
		return 0;
	}

	public ReservationDepart getCurrentDepart() {
		return currentDepart;
	}


	public void setCurrentDepart(ReservationDepart currentDepart) {
		this.currentDepart = currentDepart;
	}


	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext); 
			convertView = inflater.inflate(
					R.layout.reservation_deplistitem_right, null); 
			holder.textName = (TextView) convertView.findViewById(R.id.textname);
			holder.imgPu = (ImageView) convertView.findViewById(R.id.imagepu);
			holder.imgZhuan = (ImageView) convertView.findViewById(R.id.imagezhuan);

			convertView.setTag(holder); 
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ReservationDepart depart = departList.get(position);
		
		// "0" shows imgZhuan; any other value, including null, hides it, and isZk drives imgPu the
		// same way.
		if ("0".equals(depart.getIsZj()))
			holder.imgZhuan.setVisibility(View.VISIBLE);
		else
			holder.imgZhuan.setVisibility(View.GONE);

		if ("0".equals(depart.getIsZk()))
			holder.imgPu.setVisibility(View.VISIBLE);
		else
			holder.imgPu.setVisibility(View.GONE);
		

		holder.textName.setText(depart.getDepName());
		
		// currentDepart's depId must be non-null whenever currentDepart is set, since equals is
		// called on it; the colour is reset on every bind so recycled rows lose the highlight.
		if (currentDepart != null && currentDepart.getDepId().equals(departList.get(position).getDepId())) {
			holder.textName.setTextColor(mContext.getResources().getColor(R.color.reservation_textlightblue));
		} else {
			holder.textName.setTextColor(mContext.getResources().getColor(R.color.reservation_textdark));
		}
	
		return convertView;
	}


	class ViewHolder {

		TextView textName;

		ImageView imgPu, imgZhuan;
	}
}
