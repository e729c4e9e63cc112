/*
 * Backs a calendar grid with one cell per CalendarInfo, each showing the day number, lunar text
 * and two marker icons. Each bind reuses a recycled cell through the holder kept in its tag,
 * resets the background, and then applies the day's flags in a fixed order. That order matters,
 * because later steps overwrite the text colours that earlier steps set. Every flag is compared
 * with the string "1".
 */
package com.ixlavik.intelligenceportal.adapter3;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.my.CalendarInfo;

import java.util.List;

public final class CalendarAdapter extends BaseAdapter {

	private final Context context;
	private final List<CalendarInfo> items;
	private final boolean showLunar;
	
	public CalendarAdapter(Context context, List<CalendarInfo> items) {
		this.context = context;
		this.items = items;
		// The only constructor fixes showLunar to true, so the lunar branch in getView always
		// runs.
		this.showLunar=true;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		View rowView = convertView;
		CalendarViewHolder viewHolder;
		if(convertView == null) {// first draw
			viewHolder = new CalendarViewHolder();
			rowView = LayoutInflater.from(context).inflate(R.layout.my_calendar_item, null);
			viewHolder.relateLayout = (RelativeLayout) rowView.findViewById(R.id.relate);
			viewHolder.scheduleImage = (ImageView)rowView.findViewById(R.id.img_schedule);
			viewHolder.numText = (TextView) rowView.findViewById(R.id.text_num);
			viewHolder.lunarText = (TextView) rowView.findViewById(R.id.text_lunar);
			viewHolder.myImage = (ImageView) rowView.findViewById(R.id.img_my);
			viewHolder.comImage = (ImageView) rowView.findViewById(R.id.img_com);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (CalendarViewHolder) rowView.getTag();
		}
		// The background is reset to white first, because a recycled cell may still carry the
		// today or chosen background from its previous day.
		viewHolder.relateLayout.setBackgroundColor(Color.WHITE);
		convertView=rowView;
		// Today gets its own background and the label "今天" in place of the day number. The orange
		// text colours set here are replaced by the current-month block further down.
		if("1".equals(items.get(position).getIsToday())){
			viewHolder.relateLayout.setBackgroundResource(R.drawable.today_bj);
			viewHolder.numText.setTextColor(context.getResources().getColor(R.color.bind_orange));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(R.color.bind_orange));
			viewHolder.numText.setText("今天");	
		}else{
			viewHolder.numText.setText(items.get(position).getDay());
		}
		
		// A chosen day gets the grey background only when it is not also today, so today keeps its
		// own background.
		if("1".equals(items.get(position).getIsChoose())&&!"1".equals(items.get(position).getIsToday())){
			viewHolder.relateLayout.setBackgroundResource(R.drawable.my_hui_bj);
			viewHolder.numText.setTextColor(context.getResources().getColor(R.color.my_black));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(R.color.my_gray));
		}
		if("1".equals(items.get(position).getIsPlan())){
			viewHolder.myImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.myImage.setVisibility(View.GONE);
		}
		if("1".equals(items.get(position).getIsCom())){
			viewHolder.comImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.comImage.setVisibility(View.GONE);
		}
		
		// This block runs after the today and chosen blocks, so it decides the final text colours:
		// grey for days outside the current month, and color_3 or color_6 otherwise.
		if(!"1".equals(items.get(position).getIsCurMon())){
			viewHolder.numText.setTextColor(context.getResources().getColor(R.color.bind_gray));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(R.color.bind_gray));
		}else{
			viewHolder.numText.setTextColor(context.getResources().getColor(R.color.color_3));
			viewHolder.lunarText.setTextColor(context.getResources().getColor(R.color.color_6));
		}
		if(showLunar) {
			String lunarText = items.get(position).getLunar();
			// A longer lunar label gets a smaller font so it fits the cell. For example, 8 or more
			// characters give size 5, 6 to 7 give 7, 4 to 5 give 10, and a 3-character label gets
			// 12.
			if(lunarText.length() >= 8) {
				viewHolder.lunarText.setTextSize(5);
			} else if(lunarText.length() >= 6) {
				viewHolder.lunarText.setTextSize(7);
			} else if(lunarText.length() >= 4) {
				viewHolder.lunarText.setTextSize(10);
			} else{
				viewHolder.lunarText.setTextSize(12);
			}
			viewHolder.lunarText.setText(lunarText);
		} else{
			viewHolder.lunarText.setVisibility(View.GONE);
		}
		// convertView was set to rowView above, so this returns the cell that was just bound.
		return convertView;
	}
	
	final class CalendarViewHolder {
		RelativeLayout relateLayout;
		ImageView myImage;
		ImageView comImage;
		ImageView scheduleImage;
		TextView numText;
		TextView lunarText;
	}

}
