package com.dorvilix.traffic.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.dorvilix.traffic.app.model.LineTransitItem;

import java.util.List;

/**
 * Transit plans: lines, time and transfers; each row keeps its plan under R.id.param_object.
 */
public class SearchLineAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<LineTransitItem> list;

	public SearchLineAdapter(Context context, List<LineTransitItem> list) {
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
		LineTransitItem item = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getSchema() + "  " + item.getTotalTime() + "分钟  换乘" + item.getTransfer() + "次");
		convertView.setTag(com.dorvilix.traffic.app.R.id.param_object, item);
		return convertView;
	}
}
