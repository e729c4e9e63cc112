/*
 * Binds loan detail records to list rows, recycling each inflated row through a holder kept in its
 * tag. getView writes the business date, info, per value and lender money exactly as given,
 * formats only the current balance through AmountFormatter, and stripes rows by position parity.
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
import com.ixlavik.intelligenceportal.model.my.fund.NewLoanDetailEntity;
import com.ixlavik.intelligenceportal.utils.AmountFormatter;

import java.util.List;

public final class LoanDetailAdapter extends BaseAdapter {
	private final Context context;
	private final List<NewLoanDetailEntity> entities;

	public LoanDetailAdapter(Context context, List<NewLoanDetailEntity> entities) {
		this.context = context;
		this.entities = entities;
	}

	@Override
	public int getCount() {
		// The list must not be null here; unlike FundAdapter there is no null check, so getCount
		// would throw.
		return entities.size();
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
		LoanDetailViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new LoanDetailViewHolder();
			// The layout uses the fund item's view ids, so the business date lands in
			// text_dealdate, getBusinessPer in text_dealmoney and getLenderMoney in
			// text_paybackmoney.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.new_my_loan_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.liner_bg);
			viewHolder.businessDateText = (TextView) convertView
					.findViewById(R.id.text_dealdate);
			viewHolder.businessInfoText = (TextView) convertView
					.findViewById(R.id.text_dealdigest);
			viewHolder.businessPerText = (TextView) convertView
					.findViewById(R.id.text_dealmoney);
			viewHolder.curBalanceText = (TextView) convertView
					.findViewById(R.id.text_curbalance);
			viewHolder.paybackMoneyText = (TextView) convertView
					.findViewById(R.id.text_paybackmoney);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LoanDetailViewHolder) convertView.getTag();
		}

		NewLoanDetailEntity entity = entities.get(position);

		viewHolder.businessDateText.setText(entity.getBusinessDate());
		viewHolder.businessInfoText.setText(entity.getBusinessInfo());
		viewHolder.businessPerText.setText(entity.getBusinessPer());
		viewHolder.paybackMoneyText.setText(entity.getLenderMoney());
		// Only the current balance is formatted; the other four fields are shown unformatted.
		AmountFormatter.getInstance();
		String curBalance = AmountFormatter.formatAmount(
				entity.getCurBalance());
		viewHolder.curBalanceText.setTextColor(context.getResources().getColor(
				R.color.mecolor));
		viewHolder.curBalanceText.setText(curBalance);

		// Even positions use list_pressed and odd ones list_normal, as in FundAdapter; setting it
		// in both branches replaces whatever background a recycled row carried.
		if (position % 2 == 0) {
			viewHolder.layout.setBackgroundResource(R.drawable.list_pressed);
		} else {
			viewHolder.layout.setBackgroundResource(R.drawable.list_normal);
		}
		return convertView;
	}

	final class LoanDetailViewHolder {
		LinearLayout layout;
		TextView businessDateText;
		TextView businessInfoText;
		TextView businessPerText;
		TextView curBalanceText;
		TextView paybackMoneyText;
	}
}
