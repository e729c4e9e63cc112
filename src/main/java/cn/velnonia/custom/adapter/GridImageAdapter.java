/*
 * Supplies a grid with one full-width ImageView, 65 dp tall, per string in the list. The marker
 * string "gp_camera_default" shows the bundled drawable directly; any other string is loaded
 * through ImageManager2 with that drawable as placeholder. Screen density is read once in the
 * constructor and reused by dipToPx.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.velnonia.tools.ImageManager2;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;

/**
 * 以网格形式显示图片的适配器
 */
public class GridImageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> dataList;
	private DisplayMetrics dm;
	
	/**
	 * The context must be an Activity, because the cast below reads the window's display metrics;
	 * any other Context throws ClassCastException here.
	 */
	public GridImageAdapter(Context context, ArrayList<String> dataList){
		this.mContext = context;
		this.dataList = dataList;
		dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	}
	
	/**
	 * Only swaps the list reference; the grid redraws only after notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<String> dataList){
		this.dataList = dataList;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public String getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = null;
		// Layout params and scaling are set only on new views; recycled views already carry them.
		if (convertView == null){
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dipToPx(65)));
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
		}else{
			iv = (ImageView)convertView;
		}
		// Falls back to the marker, and so to the bundled drawable, when the list is null or the
		// position is past its end.
		String url = "gp_camera_default";
		if (dataList != null && position < dataList.size())
			url = dataList.get(position);
		
		if ("gp_camera_default".equals(url)){
			iv.setImageResource(R.drawable.gp_camera_default);
		}else {
			ImageManager2.from(mContext).displayImage(iv, url, R.drawable.gp_camera_default, 100, 100);
		}
		return iv;
	}
	
	public int dipToPx(int dip){
		// Adding 0.5 before truncating rounds to nearest: 65 dp at density 1.5 gives 97.5 + 0.5 =
		// 98 px.
		return (int) ((dip * dm.density) + 0.5f);
	}

}
