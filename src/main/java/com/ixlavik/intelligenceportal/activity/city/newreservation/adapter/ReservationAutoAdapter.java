/*
 * Binds ReservationAutoItem entries to rows that show hospital, department and doctor in a single
 * text line. The row icon marks whether a doctor name is present.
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
import com.ixlavik.intelligenceportal.model.city.reservation.ReservationAutoItem;

import java.util.List;

public class ReservationAutoAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<ReservationAutoItem> listItem;

	public ReservationAutoAdapter(Context context,
			List<ReservationAutoItem> list) {
		this.mContext = context;
		this.listItem = list;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read entries from their own list by position.
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView holdView;
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reservation_auto_item, null);
			holdView.imgDoc = (ImageView) convertView.findViewById(R.id.imgDoc);
			holdView.textHos = (TextView) convertView
					.findViewById(R.id.textHos);
			holdView.textDep = (TextView) convertView
					.findViewById(R.id.textDep);
			holdView.textDocName = (TextView) convertView
					.findViewById(R.id.textDocName);

			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
		ReservationAutoItem item = listItem.get(position);
		String target = item.getDocName();
		// A non-blank doctor name selects the special-doctor icon; a null, empty or
		// whitespace-only name selects the common icon.
		if (target != null && !"".equals(target.trim()))
			holdView.imgDoc.setBackgroundResource(R.drawable.res_doc_special);
		else
			holdView.imgDoc.setBackgroundResource(R.drawable.res_doc_common);

        // All three parts go into textHos joined by spaces; a null part appears as the text "null"
        // through string concatenation.
        holdView.textHos.setText(item.getHosName()+" "+item.getDepName()+" "+item.getDocName());

		return convertView;
	}

	static class HoldView {
		private TextView textHos,textDep,textDocName;
		private ImageView imgDoc;
	}
}
