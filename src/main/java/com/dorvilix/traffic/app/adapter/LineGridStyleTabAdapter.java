package com.dorvilix.traffic.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.dorvilix.traffic.app.vo.BusLine;

import java.util.List;

/**
 * Bus lines as grid cells, each with the name of its up direction.
 */
public class LineGridStyleTabAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<BusLine> list;

	public LineGridStyleTabAdapter(Context context, List<BusLine> list) {
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		BusLine item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getUp() == null ? item.getLineName() : item.getLineName() + "\n" + item.getUp());
		return convertView;
	}
}
