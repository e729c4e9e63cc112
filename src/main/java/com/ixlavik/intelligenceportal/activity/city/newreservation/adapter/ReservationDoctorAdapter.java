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
 * Doctors of a department, or the recommended doctors: name, title, hospital and department.
 */
public class ReservationDoctorAdapter extends BaseAdapter {

	private final Context mContext;
	private List<ReservationDoctor> docList;

	public ReservationDoctorAdapter(Context context, List<ReservationDoctor> list) {
		this.mContext = context;
		this.docList = list;
	}

	/** Swaps the list; call notifyDataSetChanged after. */
	public void setDocList(List<ReservationDoctor> docList) {
		this.docList = docList;
	}

	@Override
	public int getCount() {
		return docList == null ? 0 : docList.size();
	}

	@Override
	public Object getItem(int position) {
		return docList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.reservation_doctoritem, null);
			holder = new ViewHolder();
			holder.textName = (TextView) convertView.findViewById(R.id.doc_name);
			holder.textTitle = (TextView) convertView.findViewById(R.id.doc_title);
			holder.textDep = (TextView) convertView.findViewById(R.id.doc_dep);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReservationDoctor doctor = docList.get(position);
		holder.textName.setText(doctor.getDocName());
		holder.textTitle.setText(doctor.getPrincipalship());
		holder.textDep.setText(doctor.getHosName() + " " + doctor.getDepName());
		return convertView;
	}

	static class ViewHolder {
		TextView textName, textTitle, textDep;
	}
}
