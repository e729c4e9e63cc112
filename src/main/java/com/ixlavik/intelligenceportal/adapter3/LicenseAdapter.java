/*
 * Lists driving licences, one card per LicenseEntity, showing the holder name, the bound account,
 * the points and the renewal date. Each card's add-tip button opens CalendarEditActivity in "add"
 * mode, prefilled with the renewal date and a reminder text built from the same entity. Rows are
 * reused through a holder kept in the view's tag.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarEditActivity;
import com.ixlavik.intelligenceportal.model.my.traffic.LicenseEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.List;

public final class LicenseAdapter extends BaseAdapter {

	private final BaseActivity activity;
	private final List<LicenseEntity> licenses;

	private RequestSender requestClient;

	public LicenseAdapter(BaseActivity activity, List<LicenseEntity> licenses, RequestSender requestClient) {
		this.activity = activity;
		this.licenses = licenses;
		this.requestClient = requestClient;
	}

	@Override
	public int getCount() {
		return licenses.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		LicenseViewHolder viewHolder;
		if (convertView == null) {// first draw
			viewHolder = new LicenseViewHolder();
			row = LayoutInflater.from(activity).inflate(R.layout.family_license_card_item, null);
			viewHolder.userNameText = (TextView) row.findViewById(R.id.text_name);
			viewHolder.unitText = (TextView) row.findViewById(R.id.text_unit);
			viewHolder.balanceText = (TextView) row.findViewById(R.id.text_balance);
			viewHolder.monthPayText = (TextView) row.findViewById(R.id.text_month_pay);
			viewHolder.addTipButton = (TextView) row.findViewById(R.id.btn_add_tip);
			row.setTag(viewHolder);
		} else {
			viewHolder = (LicenseViewHolder) row.getTag();
		}
		viewHolder.userNameText.setText(licenses.get(position).getUserName());
		viewHolder.unitText.setText(licenses.get(position).getBandingAccount());
		
		// The points get the unit "分" appended. The number is coloured mecolor and the unit
		// my_gray. For example, "12分" has length 3, so characters 0 to 2 are yellow and 2 to 3 are
		// grey.
		String str=licenses.get(position).getIntegration() + "分";
		SpannableStringBuilder style=new SpannableStringBuilder(str);
        
        ForegroundColorSpan yellow = new ForegroundColorSpan(activity.getResources().getColor(R.color.mecolor));
        ForegroundColorSpan gray = new ForegroundColorSpan(activity.getResources().getColor(R.color.my_gray));
        style.setSpan(yellow,0,str.length()-1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(gray,str.length()-1,str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		viewHolder.balanceText.setText(style);
		viewHolder.monthPayText.setText(licenses.get(position).getFactualTime());
		
		// The listener is rebound on each call so that a recycled card opens the entry for its
		// current position.
		viewHolder.addTipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent=new Intent(activity,CalendarEditActivity.class);
				intent.putExtra("flag", "add");
				// The factual time is used as a date, with 09:00:00 appended to give the start
				// time for the new entry.
				intent.putExtra("currentDate", licenses.get(position).getFactualTime()+" 09:00:00");
				
				String creatDate=licenses.get(position).getFactualTime();
				// A value of the form YYYY-MM-DD becomes YYYY年MM月DD日. Any value that does not
				// split into exactly three parts goes into the tip text unchanged.
				String[] date=creatDate.split("-");
				if(date.length==3){
					creatDate=date[0]+"年"+date[1]+"月"+date[2]+"日";
				}
				intent.putExtra("tip", licenses.get(position).getUserName()+"的驾驶证："+licenses.get(position).getBandingAccount()+"，需要在"+creatDate+"前换领。");
				activity.startActivity(intent);
			}
		});
		
		return row;
	}

	final class LicenseViewHolder {
		TextView userNameText;
		TextView unitText;
		TextView balanceText;
		TextView monthPayText;
		TextView addTipButton;
	}

}
