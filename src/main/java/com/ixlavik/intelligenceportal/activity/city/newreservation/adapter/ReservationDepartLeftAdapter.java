/*
 * Lists department type names and highlights the row whose depType matches currentDepart. A
 * matching row gets a plain white background and the others get a selector background.
 * currentDepart is set from outside and only takes effect on the next getView pass.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;

import java.util.List;

public class ReservationDepartLeftAdapter extends BaseAdapter {

	private Context mContext;
	private List<ReservationDepart> departInfoList;
	/**
	 * May be null, in which case no row is highlighted.
	 */
	private ReservationDepart currentDepart;
	
	public ReservationDepartLeftAdapter(Context context,List<ReservationDepart> typeList) {
		
		this.departInfoList=typeList;
		this.mContext=context;
	}

	@Override
	public int getCount() {
		
		return departInfoList.size();
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}
	
	public ReservationDepart getCurrentDepart() {
		return currentDepart;
	}

	public void setCurrentDepart(ReservationDepart currentDepart) {
		this.currentDepart = currentDepart;
	}
	
	class ViewHolder {

		TextView textName;

	}

	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;	
		if (convertView == null) {
			holder = new ViewHolder();// 声明一个对象
			LayoutInflater inflater = LayoutInflater.from(mContext); // 获得布局解析器
			convertView = inflater.inflate(R.layout.reservation_hoslistitem_left,
					null); // 加载布局item组件布局，返回View对象
			holder.textName = (TextView) convertView.findViewById(R.id.nametext);

			convertView.setTag(holder); // 给这个布局添加一个标签
		} else {
			// 获取保存在View里的控件
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textName.setText(departInfoList.get(position).getDepTypeName());
		
		
		// Matching is by depType string, so every row with that type is highlighted; a null
		// currentDepart or null depType highlights nothing.
		if(currentDepart!=null && currentDepart.getDepType()!=null && currentDepart.getDepType().equals(departInfoList.get(position).getDepType())){
			convertView.setBackgroundResource(R.drawable.reservation_white);
        }else{
        	// The background is set on every bind so a recycled, previously highlighted view loses
        	// the white background.
        	convertView.setBackgroundResource(R.drawable.selector_reservation_leftitem);
        }
			
		return convertView;
	}

}
