package com.dorvilix.traffic.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.dorvilix.traffic.app.vo.StepInfo;

import java.util.List;

/**
 * Steps of a drive or bike route.
 */
public class SearchLineDriveResultAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<StepInfo> list;

	public SearchLineDriveResultAdapter(Context context, List<StepInfo> list) {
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
		StepInfo item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getDesc());
		return convertView;
	}
}
