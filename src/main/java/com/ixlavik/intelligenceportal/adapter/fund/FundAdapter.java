/*
 * Binds fund transaction records to list rows, recycling inflated rows through a holder kept in
 * each view's tag. For each position getView writes the date, a digest split onto two lines at its
 * first '[', an amount coloured by its sign, and a balance; amount and balance go through
 * AmountFormatter. Rows alternate between two backgrounds by position parity.
 */
package com.ixlavik.intelligenceportal.adapter.fund;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.fund.NewFundEntity;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;

import java.util.List;

public final class FundAdapter extends BaseAdapter {
	private final Context context;
	private final List<NewFundEntity> entities;

	public FundAdapter(Context context, List<NewFundEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return entities == null ? 0 : entities.size();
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
		FundViewHolder viewHolder = null;
		// Only a new row is inflated and searched for its views; a recycled row brings them back
		// through the tag set below.
		if (convertView == null) {
			viewHolder = new FundViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_my_fund_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.liner_bg);
			viewHolder.dealDateText = (TextView) convertView
					.findViewById(R.id.text_dealdate);
			viewHolder.dealDigestText = (TextView) convertView
					.findViewById(R.id.text_dealdigest);
			viewHolder.dealMoneyText = (TextView) convertView
					.findViewById(R.id.text_dealmoney);
			viewHolder.curBalanceText = (TextView) convertView
					.findViewById(R.id.text_curbalance);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FundViewHolder) convertView.getTag();
		}

		NewFundEntity entity = entities.get(position);
		viewHolder.dealDateText.setText(entity.getTransactionDate());
		String temp = entity.getBizInfo();

		// Puts a line break before the first '[': "Deposit[May]" becomes "Deposit", then "[May]"
		// on the next line. Text without '[' is shown as it is.
		if (temp.contains("[")) {
			temp = temp.substring(0, temp.indexOf("[")) + "\n"
					+ temp.substring(temp.indexOf("["));
		}

		viewHolder.dealDigestText.setText(temp);
		// A '-' anywhere in the amount string picks mecolor; any other amount gets
		// fund_plus_color.
		if (entity.getAmount().contains("-")) {
			viewHolder.dealMoneyText.setTextColor(context.getResources()
					.getColor(R.color.mecolor));
		} else {
			viewHolder.dealMoneyText.setTextColor(context.getResources()
					.getColor(R.color.fund_plus_color));
		}
		viewHolder.curBalanceText.setTextColor(context.getResources().getColor(
				R.color.mecolor));
		AmountFormatter.getInstance();
		viewHolder.dealMoneyText.setText(AmountFormatter
				.formatAmount(entity.getAmount()));

		AmountFormatter.getInstance();
		viewHolder.curBalanceText.setText(AmountFormatter
				.formatAmount(entity.getBalance()));

		// Even positions (0, 2, ...) get list_pressed and odd ones get list_normal; both branches
		// set a background, so a recycled row never keeps its old one.
		if (position % 2 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.list_pressed);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.list_normal);
		}
		return convertView;
	}

	final class FundViewHolder {
		LinearLayout layout;
		TextView dealDateText;
		TextView dealDigestText;
		TextView dealMoneyText;
		TextView curBalanceText;

	}
}
