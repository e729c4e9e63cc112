/*
 * Binds a list of EpayTradeItem records to rows of wallet_queryorder_item, one row per item,
 * showing merchant name, accept sequence number, accept time, amount and cancel flag as text. Uses
 * the view holder pattern: the five TextViews are looked up once per inflated row, kept in a
 * HoldView stored as the row's tag, and reused on every later bind of that row.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.wallet.EpayTradeItem;

import java.util.List;

public class QueryOrderAdapter extends BaseAdapter {

	private final Context mContext;
	private final List<EpayTradeItem> listItem;
	

    public QueryOrderAdapter(Context context,List<EpayTradeItem> listItem) {
        this.mContext = context;
        this.listItem = listItem;
    }
    @Override
    public int getCount() {

        return listItem.size();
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
        HoldView holdView;
		// New rows get their holder here; recycled rows take it from the tag, and the cast in the
		// else branch holds because every row this adapter inflates gets its HoldView tag before
		// it is returned.
		if (convertView == null) {
			holdView = new HoldView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wallet_queryorder_item, null);
			holdView.textName = (TextView) convertView.findViewById(R.id.textName);
			holdView.textTime = (TextView) convertView.findViewById(R.id.textTime);
			holdView.textMoney = (TextView) convertView.findViewById(R.id.textMoney);
			holdView.textStatus = (TextView) convertView.findViewById(R.id.textStatus);
			holdView.textOrderNum = (TextView) convertView.findViewById(R.id.textOrderNum);
			convertView.setTag(holdView);
		} else {
			holdView = (HoldView) convertView.getTag();
		}
        
        // The item is read from the constructor's list at each bind, so rows reflect the list's
        // contents at the time they are drawn.
        EpayTradeItem item = listItem.get(position);
        holdView.textName.setText(item.getMerchantName());
        holdView.textOrderNum.setText(item.getAcceptSeqNo());
        holdView.textTime.setText(item.getAcceptTime());
        holdView.textMoney.setText(item.getTxnAmount());
        // The cancel flag is shown as the item returns it, with no mapping to a label.
        holdView.textStatus.setText(item.getCancelFlag());
        
        return convertView;
    }

    class HoldView {

    	private TextView textName;
    	private TextView textTime;
    	private TextView textMoney;
    	private TextView textStatus;
    	private TextView textOrderNum;

    }
}
