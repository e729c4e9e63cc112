/*
 * Lists the display names from ReservationUtil.RESERVATION_ID_TYPES, whose rows hold a code at
 * index 0 and a name at index 1, and marks one row as selected. The constructor turns the given
 * code into a row index, with -1 for a null code. The getters map that index back to a code or
 * name through ReservationUtil, returning null when nothing is selected.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;

import java.util.ArrayList;
import java.util.List;

public class ReservationChooseIdtypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> typeNameList = new ArrayList<String>();

	/**
	 * -1 means nothing is selected; otherwise it is a row index into RESERVATION_ID_TYPES.
	 */
	private int selectedIndex;

	public ReservationChooseIdtypeAdapter(Context context, String selectIdtypeCode) {

		this.mContext = context;
        typeNameList.clear();
        
        // Every name is added, and if several rows share the code, the last match wins.
        for (int i = 0;i<ReservationUtil.RESERVATION_ID_TYPES.length;i++ ){
        	typeNameList.add(ReservationUtil.RESERVATION_ID_TYPES[i][1]);
        	
        	if (selectIdtypeCode==null){
        		continue;
        	}
        	
        	if (ReservationUtil.RESERVATION_ID_TYPES[i][0].equals(selectIdtypeCode)){
        		selectedIndex = i;
        	}
        }
        // A null code always ends up as -1, even though the loop skipped the matching step.
        if (selectIdtypeCode==null){
    		selectedIndex=-1;
    	}
	}


	/**
	 * Returns null for -1; otherwise ReservationUtil maps the index to its code.
	 */
	public String getSelectedType(){
		if (selectedIndex!=-1){
			return ReservationUtil.getIdtypeCodeByIndex(selectedIndex);
		}
		return null;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Accepts any int; getView ticks only the row whose position equals it, and -1 clears the
	 * tick.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public String getSelectedTypeName(){
		if (selectedIndex!=-1){
			return ReservationUtil.getIdtypeNameByIndex(selectedIndex);
		}
		return null;
	}
	@Override
	public int getCount() {
		return typeNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.reservation_idtypeitem, null);
			holder.textName =(TextView) convertView.findViewById(R.id.operateitem_name);
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.operateitem_icon);
			holder.imgSelected = (ImageView) convertView
					.findViewById(R.id.operateitem_selected);
			// The icon is hidden once at inflation, so recycled rows keep it hidden.
			holder.imgIcon.setVisibility(View.GONE);
			convertView.setTag(holder);
		}
		// INVISIBLE rather than GONE keeps the tick's space, so names stay aligned whether or not
		// the row is selected.
		if (selectedIndex!=-1 && selectedIndex == position){
			holder.imgSelected.setVisibility(View.VISIBLE);
		}else{
			holder.imgSelected.setVisibility(View.INVISIBLE);
		}
		String typeName = typeNameList.get(position);
		holder.textName.setText(String.valueOf(typeName));
		return convertView;
	}

	class ViewHolder {
		private TextView textName;

		private ImageView imgIcon;

		private ImageView imgSelected;
	}
}
