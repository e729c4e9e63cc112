/*
 * Backs a list of group owners and admins with a List of UserInfo that the caller owns. Each row
 * shows the avatar loaded through ImageLoader, the name, and a role label chosen from the role
 * code. Rows reuse a checkbox layout whose checkbox is disabled and shown as an arrow icon. clear
 * empties the shared list itself, so the caller's list changes too; the caller must call
 * notifyDataSetChanged afterwards.
 */
package cn.velnonia.custom.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 群主及管理员列表的适配器
 */
public class AdminUserAdapter extends BaseAdapter {
	protected List<UserInfo> list_data;
	protected LayoutInflater  inflater;
	private Resources res;
	private Context context;
	public AdminUserAdapter(Context context, LayoutInflater inflater, List<UserInfo> list_data, Resources res){
		this.inflater = inflater;
		this.list_data = list_data;
		this.res = res;
	}

	public void clear(){
		list_data.clear();
	}

	@Override
	public int getCount() {
		return list_data.size();
	}
	@Override
	public Object getItem(int position) {
		return list_data.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Ids come from the UserInfo hashCode, so two equal users report the same id.
		return list_data.get(position).hashCode();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvRole = (TextView) convertView.findViewById(R.id.tv_come);
			holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);
			// The checkbox can't be toggled or clicked, and its button drawable is swapped for the
			// arrow, so it only serves as a row indicator.
			holder.ck.setEnabled(false);
			holder.ck.setClickable(false);
			holder.ck.setButtonDrawable(R.drawable.gp_ic_common_arrow);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}

		UserInfo user = (UserInfo) getItem(position);
		ImageLoader.getInstance().displayImage(user.getHeadID(),holder.ivHead, CommonUtil.UserInfooptions,null);
		holder.tvName.setText(user.getName());

		// Role "2" labels the owner and "1" an admin; getRole must not return null, because equals
		// is called on it.
		if(user.getRole().equals("2")){
			holder.tvRole.setText("群主");
		} else if(user.getRole().equals("1")){
			holder.tvRole.setText("管理员");
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvRole;
		CheckBox ck;
	}
}
