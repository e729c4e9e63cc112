/*
 * Shows SocialDetail records as four-column rows: project name, start date, end date and comment.
 * Rows are inflated once and recycled through a holder in the view tag, and their stripes use the
 * reverse parity of the fund adapters.
 */
package com.ixlavik.intelligenceportal.adapter.social;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.querysocial.SocialDetail;

import java.util.List;

public final class SocialBuildAdapter extends BaseAdapter {
	private final Context context;
	private final List<SocialDetail> details;

	public SocialBuildAdapter(Context context, List<SocialDetail> details) {
		this.context = context;
		this.details = details;
	}

	@Override
	public int getCount() {
		// The list must not be null; its size is read on each call, so the row count follows later
		// edits to the same list.
		return details.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SocialBuildViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SocialBuildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_social_build_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.liner_bg);
			viewHolder.firstText = (TextView) convertView
					.findViewById(R.id.textFirst);
			viewHolder.secondText = (TextView) convertView
					.findViewById(R.id.textSecond);
			viewHolder.thirdText = (TextView) convertView
					.findViewById(R.id.textThird);
			viewHolder.fourthText = (TextView) convertView
					.findViewById(R.id.textFourth);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SocialBuildViewHolder) convertView.getTag();
		}
		// Even positions get list_normal and odd ones list_pressed, the opposite of FundAdapter,
		// so position 0 shows the normal background.
		if (position % 2 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.list_normal);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.list_pressed);
		}
		// All four fields are set on every bind, so a recycled row never shows values from the
		// item it held before.
		SocialDetail detail = details.get(position);
		viewHolder.firstText.setText(detail.getProjectname());
		viewHolder.secondText.setText(detail.getStartdate());
		viewHolder.thirdText.setText(detail.getEnddate());
		viewHolder.fourthText.setText(detail.getComment());

		return convertView;
	}

	final class SocialBuildViewHolder {
		LinearLayout layout;
		TextView firstText;
		TextView secondText;
		TextView thirdText;
		TextView fourthText;
	}
}
