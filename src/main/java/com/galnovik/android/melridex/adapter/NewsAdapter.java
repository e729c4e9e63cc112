/*
 * Shows a list of Details as rows with a title, a formatted modification time and an image,
 * reading straight from the list it was given.
 */
package com.galnovik.android.melridex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.Utils;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

	private List<Details> datas;
	private LayoutInflater inflater;
	private Context context;

	public NewsAdapter(Context context, List<Details> datas) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Details getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	public List<Details> getDatas() {
		return datas;
	}

	/**
	 * Replaces the list without redrawing; callers need to call notifyDataSetChanged afterwards.
	 */
	public void setDatas(List<Details> datas) {
		this.datas = datas;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Details details = datas.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ls_main_activity_pager_list_news_item, parent,
					false);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.time = (TextView) convertView.findViewById(R.id.tvListTime);
			holder.title = (TextView) convertView
					.findViewById(R.id.tvListTitle);
			holder.img = (ImageView) convertView.findViewById(R.id.lw_list_img);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first two rows, positions 0 and 1, get the selected state on their image and
		// title; it is set on every bind, so recycled rows lose it when they move down.
		holder.img.setSelected(position <= 1);
		holder.title.setSelected(position <= 1);
		holder.title.setText(details.getName());
		// Utils.toDate turns the item's modify time into the text shown.
		holder.time.setText(Utils.toDate(details.getModifyTime()));
		return convertView;
	}

	static class ViewHolder {
		TextView time;
		TextView title;
		ImageView img;
	}

}
