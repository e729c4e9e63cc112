/*
 * Lists departments and users for picking group members, with a shared map from bean id to checked
 * state. The constructor and setData both run initCheck, which marks each preselected id as
 * checked and adds any bean id not yet in the map as unchecked, so every bean in datas has an
 * entry. getView shows departments with an arrow and no checkbox, and shows users with a generated
 * rounded head and a checkbox bound to the map.
 */
package cn.velnonia.custom.adapter;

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
import java.util.Map;

public class ChooseGroupAdapter extends BaseAdapter {
	private Context context;
	
	/**
	 * Keyed by Bean id; callers read and change it through getIsSelected, so it holds the
	 * adapter's selection state.
	 */
	private HashMap<String, Boolean> isSelected;
	

	private ArrayList<Bean> datas;
	private ArrayList<String> userId;
	
	public ChooseGroupAdapter(Context context,
			ArrayList<Bean> datas,ArrayList<String> userId) {
		super();
		this.context = context;
		this.datas = datas;
		this.userId = userId;
		isSelected = new HashMap<String, Boolean>();
		initCheck();
	}

	// 已选用户标记为选中，其余数据项标记为未选中
	private void initCheck(){
		// Preselected ids are set to true first, so the loop below skips them and they stay
		// checked.
		for (String id:userId) {
			getIsSelected().put(id,true);
		}			
		ArrayList<Bean> unrecorded = new ArrayList<Bean>();
		ArrayList<Bean> recorded = new ArrayList<Bean>();
		unrecorded.addAll(datas);
		for (int i = 0; i < unrecorded.size(); i++) {
			String userIds = unrecorded.get(i).getId();
			// A bean counts as recorded when its id is already a key, whether true or false, so
			// ids kept from an earlier setData keep their earlier value. For example, datas ids a,
			// b and c with userId [a] give a=true, b=false and c=false.
			for (Map.Entry<String, Boolean> entry:getIsSelected().entrySet()){
				if (entry.getKey().equals(userIds)) {
					recorded.add(unrecorded.get(i));
				}
			}
		}
		unrecorded.removeAll(recorded);
		for (int i = 0; i < unrecorded.size(); i++) {
			getIsSelected().put(unrecorded.get(i).getId(), false);
		}
	}
	
	/**
	 * 设置数据
	 * @param datas
	 */
	public void setData(ArrayList<Bean> datas){
		this.datas = datas;
		initCheck();
	}
	
	public ArrayList<Bean> getData(){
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gp_fast_create_group_item, null);
			holder.choose = (CheckBox)convertView.findViewById(R.id.choose);
			holder.head = (ImageView)convertView.findViewById(R.id.head);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.arrow = (ImageView)convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The position goes under a keyed tag, leaving the plain tag for the holder, so code that
		// has only the row view can find its position.
		convertView.setTag(R.id.choose_item, position);
		
		Bean b = getItem(position);
		
		if(b instanceof Department){//对于部门
			Department d = (Department)b;
			holder.name.setText(d.getName());
			holder.head.setImageResource(R.drawable.gp_zhuzhi);
			holder.arrow.setImageResource(R.drawable.gp_open_arrow);
			holder.choose.setVisibility(View.GONE);
		}else if(b instanceof UserInfo){//对于用户
			UserInfo u = (UserInfo)b;
			holder.name.setText(u.getName());
			
			holder.head.setImageBitmap(CommonUtil.getRoundedCornerBitmap(CommonUtil.createHead(context.getResources(),u.getHeadID(),u.getId())));
			holder.arrow.setImageResource(android.R.color.transparent);
			holder.choose.setVisibility(View.VISIBLE);
			// The map value is unboxed here, so each user id must be a key; a map passed to
			// setIsSelected must keep that rule.
			holder.choose.setChecked(getIsSelected().get(u.getId()));
		}

		return convertView;
	}

	public HashMap<String, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<String, Boolean> isSelected) {
		this.isSelected = isSelected;
	}

	public class ViewHolder {
		public CheckBox choose;
		ImageView head;
		TextView name;
		ImageView arrow;
	}

}
