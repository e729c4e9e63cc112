/*
 * Lists driver car entries and lets rows be deleted. A row shows a delete icon instead of its
 * arrow when selectedState is "1" and the car allows it. Tapping the icon opens a ConfirmTipDialog
 * whose callback, a DeleteConfirmListener, reaches back into this adapter's activity and
 * requestClient to send the unbind request. Cars with checkState "2" get a two-coloured pending
 * label.
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.my.traffic.CarListActivity;
import com.ixlavik.intelligenceportal.components.ConfirmTipDialog;
import com.ixlavik.intelligenceportal.model.my.traffic.DriverCarEntity;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.List;

public final class DriverCarAdapter extends BaseAdapter {

	public List<DriverCarEntity> cars;
	BaseActivity activity;
	RequestSender requestClient;
	/**
	 * Set from outside to "1" to put rows into delete mode; any other value shows arrows only.
	 */
	public String selectedState="0";
	
	public DriverCarAdapter(Context context, List<DriverCarEntity> cars, RequestSender requestClient) {
		// The context must be a BaseActivity. The delete click also casts it to CarListActivity.
		this.activity=(BaseActivity) context;
		this.cars = cars;
		this.requestClient=requestClient;
	}
	
	@Override
	public int getCount() {
		return cars.size();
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
		DriverCarViewHolder viewHolder;
		if(convertView == null) {// first draw
			viewHolder = new DriverCarViewHolder();
			row = LayoutInflater.from(activity).inflate(R.layout.family_car_card_item, null);
			viewHolder.nameText = (TextView) row.findViewById(R.id.text_name);
			viewHolder.deleteImage = (ImageView) row.findViewById(R.id.delete);
			viewHolder.arrowImage = (ImageView) row.findViewById(R.id.my_fund_arrow);
			row.setTag(viewHolder);
		} else {
			viewHolder = (DriverCarViewHolder) row.getTag();
		}
		DriverCarEntity car=cars.get(position);
		// The delete icon appears only in delete mode, and only for a car whose checkState is not
		// "2" and whose iscuur is not "0". All other rows show the arrow.
		if("1".equals(selectedState)&&!"2".equals(car.getCheckState())
				&&!"0".equals(car.getIscuur()))
		{
			viewHolder.deleteImage.setVisibility(View.VISIBLE);
			viewHolder.arrowImage.setVisibility(View.GONE);
		}else{
			viewHolder.deleteImage.setVisibility(View.GONE);
			viewHolder.arrowImage.setVisibility(View.VISIBLE);
		}

		// The listener is set again on every bind so that a recycled row captures its current
		// position, not the one from its earlier use.
		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				showDeleteDialog(cars.get(position).getId());
				((CarListActivity) activity).setChooseIndex(position);
			}
		});
		// Given an id of "苏A12345", the text becomes "苏A12345(审核中)". spanEnd is 7, so characters 0
		// to 7 get color_3 and the suffix gets my_gray.
		if ("2".equals(car.getCheckState())) {
			String alphaStr = car.getDriverCarId();
			alphaStr = alphaStr + "(审核中)";
			int spanEnd=alphaStr.indexOf("(");
	        SpannableString msp = new SpannableString(alphaStr);  
	        msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.color_3)), 0, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
	        msp.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.my_gray)), spanEnd, alphaStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			viewHolder.nameText.setText(msp);
		} else {
			viewHolder.nameText.setText(car.getDriverCarId());
		}
		return row;
	}

	// Asks for confirmation before sending the unbind request for the given binding
	private void showDeleteDialog(String bindingId) {
		ConfirmTipDialog alDialog = ConfirmTipDialog.newInstance(
				"确认", "是否确认删除该帐号", "取消", "确定");
		alDialog.leftCallback = new DeleteConfirmListener(this, bindingId);
		alDialog.show(activity.getSupportFragmentManager(), "tag");
	}
	
	final class DriverCarViewHolder {
		TextView nameText;
		ImageView deleteImage;
		ImageView arrowImage;
	}

}
