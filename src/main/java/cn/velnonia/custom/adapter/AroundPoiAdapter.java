/*
 * Lists nearby Baidu PoiInfo entries by name and address and highlights one selected row. selected
 * starts at 0, so the first entry is highlighted by default. setNewList swaps the list and the
 * selection together and always redraws, while changeSelected redraws only when the position
 * differs. getView compares each position with selected and paints the row light sky blue or
 * white.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.workgroup.R;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

/**
 * 附近地址列表适配器
 */
public class AroundPoiAdapter extends BaseAdapter {
	public class RecordHolder {
		public TextView tvMLIPoiName;//锚点名称
		public TextView tvMLIPoiAddress;//地址
		public ImageView ivMLISelected;//选中标示
		public RelativeLayout rlMLPIItem;//item区域
	}
	private Context mContext;
	private List<PoiInfo> mkPoiInfoList;

	private int selected = 0;//默认第一个选中

	private boolean shouldSetDefaultItem = true;

	public AroundPoiAdapter(Context context, List<PoiInfo> MKPoiInfoList) {
		mContext = context;
		mkPoiInfoList = MKPoiInfoList;
	}

	@Override
	public int getCount() {
		// The list must be non-null while the adapter is attached, because its size is read
		// directly.
		return mkPoiInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		if (mkPoiInfoList != null)
		{
			return mkPoiInfoList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setNewList(List<PoiInfo> infos, int selected) {
		shouldSetDefaultItem = true;
		this.mkPoiInfoList = infos;
		this.selected = selected;
		notifyDataSetChanged();
	}

	/**
	 * Passing the current position does nothing; for example, with selected 0, changeSelected(2)
	 * repaints so row 2 turns blue and row 0 turns white.
	 */
	public void changeSelected(int position) {
		if (position != selected) {
			selected = position;
			shouldSetDefaultItem = false;

			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		if (convertView == null) {
			holder = new RecordHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gp_mapview_location_poi_lv_item, null);
			holder.tvMLIPoiName = (TextView) convertView.findViewById(R.id.tvMLIPoiName);
			holder.tvMLIPoiAddress = (TextView) convertView.findViewById(R.id.tvMLIPoiAddress);
			holder.rlMLPIItem=(RelativeLayout) convertView.findViewById(R.id.rlMLPIItem);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}

		holder.tvMLIPoiName.setText(mkPoiInfoList.get(position).name);
		holder.tvMLIPoiAddress.setText(mkPoiInfoList.get(position).address);

		// Both branches set the background, because a recycled row view may still carry the colour
		// of its previous position.
		if (selected == position) {
			convertView.setBackgroundResource(R.color.gp_lightskyblue);
		} else {
			convertView.setBackgroundResource(R.color.gp_white);
		}
		return convertView;
	}
}
