/*
 * Lists departments and users for picking group members, with a check state per user kept in a map
 * keyed by bean id. The constructor and setData both run initCheck, which adds a false entry for
 * each id not yet in the map, so earlier checks survive a data swap. getView draws departments
 * with an arrow and no checkbox, and users with a generated rounded head and a checkbox read from
 * the map. Callers read or replace that map through getIsSelected and setIsSelected.
 */
package cn.velnonia.custom.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FastCreateGroupAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bean> datas;
	/**
	 * Check state per bean id; this class never removes entries, so ids from earlier data sets
	 * remain.
	 */
	private HashMap<String, Boolean> isSelected;

	@SuppressLint("UseSparseArrays")
	public FastCreateGroupAdapter(Context context, ArrayList<Bean> datas) {
		this.context = context;
		this.datas = datas;
		isSelected = new HashMap<>();
		initCheck();
	}

	/**
	 * Works on a copy of the data, so dropping already-known beans leaves datas untouched. Each id
	 * is compared against every map key, so cost grows with data size times map size.
	 */
	private void initCheck() {
		List<Bean> list = new ArrayList<>();
		List<Bean> removeList = new ArrayList<>();
		list.addAll(datas);
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i).getId();
			for (Map.Entry<String, Boolean> entry : getIsSelected().entrySet()) {
				if (entry.getKey().equals(id)) {
					removeList.add(list.get(i));
				}
			}
		}
		list.removeAll(removeList);
		for (int i = 0; i < list.size(); i++) {
			// Example: with ids a and b in the map and data a, b, c, only c is added as false, so
			// the checks on a and b are kept.
			getIsSelected().put(list.get(i).getId(), false);
		}
	}

	public void setData(ArrayList<Bean> datas) {
		this.datas = datas;
		initCheck();
	}

	public class ViewHolder {
		public CheckBox choose;
		ImageView head;
		TextView name;
		ImageView arrow;
	}

	public ArrayList<Bean> getData() {
		return datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Bean getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.gp_fast_create_group_item, null);

			holder.choose = convertView.findViewById(R.id.choose);
			holder.head = convertView.findViewById(R.id.head);
			holder.name = convertView.findViewById(R.id.name);
			holder.arrow = convertView.findViewById(R.id.arrow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stores the position under its own key, beside the holder tag, and updates it on every
		// bind.
		convertView.setTag(R.id.choose_item, position);
		final Bean dataBean = getItem(position);
		if (dataBean instanceof Department) {
			Department department = (Department) dataBean;
			holder.name.setText(department.getName());
			holder.head.setImageResource(R.drawable.gp_zhuzhi);
			holder.arrow.setImageResource(R.drawable.gp_open_arrow);
			// Departments have no checkbox; the arrow marks them as openable.
			holder.choose.setVisibility(View.GONE);
		} else if (dataBean instanceof UserInfo) {
			UserInfo userInfo = (UserInfo) dataBean;
			holder.name.setText(userInfo.getName());

               holder.head.setImageBitmap(CommonUtil.getRoundedCornerBitmap(
                       CommonUtil.createHead(context.getResources(), userInfo.getHeadID(), userInfo.getId())));

			// A transparent image hides the arrow on user rows.
			holder.arrow.setImageResource(android.R.color.transparent);
			holder.choose.setVisibility(View.VISIBLE);
			// Unboxes the stored Boolean, so the user's id must be in the map, as initCheck
			// ensures for the current data.
			holder.choose.setChecked(getIsSelected().get(userInfo.getId()));
		}
		return convertView;
	}

    public HashMap<String, Boolean> getIsSelected() {
        return isSelected;
    }

    /**
     * Replaces the map without running initCheck, so the new map must hold every user id shown or
     * binding a user row fails on unboxing.
     */
    public void setIsSelected(HashMap<String, Boolean> isSelected) {
        this.isSelected = isSelected;
    }
}
