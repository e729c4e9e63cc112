/*
 * Shows SocialDetail records in rows of up to three columns whose content depends on a type code
 * given at construction. The code is parsed from its string form on each bind: codes 8 to 11 show
 * period and pay values, 12 shows a project name, a coloured status and a comment, and any other
 * code writes nothing. Rows are recycled through a holder that also keeps the second column's
 * original text colours.
 */
package com.ixlavik.intelligenceportal.adapter.social;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.querysocial.SocialDetail;

import java.util.List;

public final class SocialDetailAdapter extends BaseAdapter {
	private final Context context;
	private final List<SocialDetail> details;
	/**
	 * Kept as a string and parsed on every row; a null or non-numeric value makes Integer.parseInt
	 * throw from getView.
	 */
	private final String type;

	public SocialDetailAdapter(Context context, List<SocialDetail> details,
			String type) {
		this.context = context;
		this.details = details;
		this.type = type;
	}

	@Override
	public int getCount() {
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
		SocialDetailViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new SocialDetailViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_social_detail_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.liner_bg);
			viewHolder.firstText = (TextView) convertView
					.findViewById(R.id.textFirst);
			viewHolder.secondText = (TextView) convertView
					.findViewById(R.id.textSecond);
			// Saved right after inflation, before any case changes the colour, so case 12 can
			// restore the layout's own colours on a recycled row.
			viewHolder.secondTextColors = viewHolder.secondText.getTextColors();
			viewHolder.thirdText = (TextView) convertView
					.findViewById(R.id.textThird);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SocialDetailViewHolder) convertView.getTag();
		}
		if (position % 2 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.list_normal);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.list_pressed);
		}
		SocialDetail detail = details.get(position);
		// Example: type "9" parses to 9, so the row shows period, pay and pay2.
		int typeValue = Integer.parseInt(type);
		switch (typeValue) {
		case 8:
			// Type 8 hides the third column and nothing here makes it visible again; since the
			// type is fixed for the adapter, every row stays at two columns.
			viewHolder.thirdText.setVisibility(View.GONE);
			viewHolder.firstText.setText(detail.getPeriod());
			viewHolder.secondText.setText(detail.getPay());
			break;
		case 9:
			viewHolder.firstText.setText(detail.getPeriod());
			viewHolder.secondText.setText(detail.getPay());
			viewHolder.thirdText.setText(detail.getPay2());
			break;
		case 10:
			viewHolder.firstText.setText(detail.getPeriod());
			viewHolder.secondText.setText(detail.getPay());
			viewHolder.thirdText.setText(detail.getPay2());
			break;
		case 11:
			viewHolder.firstText.setText(detail.getPeriod());
			viewHolder.secondText.setText(detail.getPay());
			viewHolder.thirdText.setText(detail.getPay2());
			break;
		case 12:
			viewHolder.firstText.setText(detail.getProjectname());
			String temp = detail.getBok();
			// "有" and "无" each get their own colour. Any other value gets the text colour the
			// view was inflated with.
			if ("有".equals(temp)) {
				viewHolder.secondText.setTextColor(context.getResources()
						.getColor(R.color.new_social_you));
			} else if ("无".equals(temp)) {
				viewHolder.secondText.setTextColor(context.getResources()
						.getColor(R.color.new_social_wu));
			} else {
				viewHolder.secondText.setTextColor(viewHolder.secondTextColors);
			}
			viewHolder.secondText.setText(temp);
			viewHolder.thirdText.setText(detail.getComment());
			break;
		// Any other code writes nothing, so the rows keep whatever text the layout was inflated
		// with.
		default:
			break;
		}
		return convertView;
	}

	final class SocialDetailViewHolder {
		LinearLayout layout;
		TextView firstText;
		TextView secondText;
		ColorStateList secondTextColors;
		TextView thirdText;

	}
}
