/*
 * Feeds a list view with one row per Group. Each row shows the group's name, notice and distance
 * text beside a head image, which ImageLoader loads from the group's head URL using
 * CommonUtil.Groupoptions. The list given to the constructor, or later to update, backs every
 * count, lookup and row.
 */
package cn.velnonia.custom.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Group;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GroupContentAdapter extends BaseAdapter {
	protected Context context;
	protected LayoutInflater inflater;
	protected List<Group> list;
	protected Activity activity;

	public GroupContentAdapter(Activity activity, Context context,
			List<Group> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.list = list;
		this.activity = activity;
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return this.list.get(position);
	}

	// 刷新数据
	public void update(List<Group> list) {
		this.list = list;
	}

	// 获取数据
	public List<Group> getData() {
		return list;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is, and every field is written again below, so no text
		// from an earlier group stays on it.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.gp_contact_list_item_for_troop, null);
		}
		TextView text1 = (TextView) convertView.findViewById(R.id.text1);
		TextView text2 = (TextView) convertView.findViewById(R.id.text2);
		TextView text3 = (TextView) convertView.findViewById(R.id.text3);
		ImageView head = (ImageView) convertView.findViewById(R.id.icon);
		Group group = (Group) this.getItem(position);
		String url = group.getHeadID();
		ImageLoader.getInstance().displayImage(url, head,	CommonUtil.Groupoptions);
		
		text1.setText(group.getName());
		// Both an empty notice and a null notice fall back to the fixed "no group introduction"
		// text.
		if (!"".equals(group.getNotice()) && group.getNotice() != null) {
			text2.setText(group.getNotice());
		} else {
			text2.setText("没有群介绍");
		}
		text3.setText(group.getDistance());
		return convertView;
	}
}
