/*
 * Lists SocialDetailEntity records, one row each, showing pay date, company pay, individual pay
 * and company name. Rows are inflated once and recycled through a holder stored in the view tag;
 * even positions use list_pressed and odd ones list_normal.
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
import com.ixlavik.intelligenceportal.model.my.newsocial.SocialDetailEntity;

import java.util.List;

public final class SocialEntityAdapter extends BaseAdapter {
	/**
	 * These fields are not final but are assigned only in the constructor.
	 */
	private Context context;
	private List<SocialDetailEntity> entities;

	public SocialEntityAdapter(Context context,
			List<SocialDetailEntity> ssocialDetailEntities) {
		this.context = context;
		this.entities = ssocialDetailEntities;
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
	public int getCount() {
		// Reads the list the constructor received; a null list throws here.
		return entities.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SocialEntityViewHolder viewHolder = null;
		// Inflating only when convertView is null keeps one layout per visible row; the view
		// lookups run once, and the tag carries them to later binds.
		if (convertView == null) {
			viewHolder = new SocialEntityViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.my_social_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.liner_bg);
			viewHolder.payDateText = (TextView) convertView
					.findViewById(R.id.text_dealdate);
			viewHolder.companyPayText = (TextView) convertView
					.findViewById(R.id.text_unitpay);
			viewHolder.individualPayText = (TextView) convertView
					.findViewById(R.id.text_personpay);
			viewHolder.companyNameText = (TextView) convertView
					.findViewById(R.id.text_unitname);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (SocialEntityViewHolder) convertView.getTag();
		}

		SocialDetailEntity entity = entities.get(position);

		// All four texts are reset on every bind, so nothing from a recycled row's earlier item
		// remains.
		viewHolder.payDateText.setText(entity.getPayDate());
		viewHolder.companyPayText.setText(entity.getCompanyPay());
		viewHolder.individualPayText.setText(entity.getIndividualPay());
		viewHolder.companyNameText.setText(entity.getCompanyName());
		if (position % 2 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.list_pressed);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.list_normal);
		}
		return convertView;

	}

	final class SocialEntityViewHolder {
		LinearLayout layout;
		TextView payDateText;
		TextView companyPayText;
		TextView individualPayText;
		TextView companyNameText;
	}
}
