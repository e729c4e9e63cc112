/*
 * Lists server entries by their getPc text and marks at most one row, the selected position, with
 * a visible check box; -1 selects none.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.ServerBean;

import java.util.List;

public class ServerAddrAdapter extends ArrayAdapter<ServerBean> {
	private LayoutInflater inflater;
	/**
	 * Row position of the marked entry; -1 means none.
	 */
	private int selected = -1;

	public ServerAddrAdapter(Context context,   List<ServerBean> list) {
		super(context, R.layout.ls_list_choose_server_item, list);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Does not refresh the list; call notifyDataSetChanged to show the new mark.
	 */
	public void setSelectedId(int id) {
		selected = id;
	}
	public int getSelectedId(){
		return selected;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		ServerBean info = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ls_list_choose_server_item,
					null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tvListTitle);
			holder.status = (CheckBox) convertView
					.findViewById(R.id.cbListArraw);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(info.getPc());
		// Both branches set visibility because recycled rows keep the previous row's state;
		// INVISIBLE keeps the box's space, so titles stay aligned.
		if (position == selected) {
			holder.status.setVisibility(View.VISIBLE);
		} else {
			holder.status.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		CheckBox status;
	}

}
