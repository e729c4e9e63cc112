/*
 * Shows selectable users, each with a checkbox, head image, name and a second line that gives
 * either the member's role or where the user came from. The constructor takes the group and user
 * DAOs and the signed-in user's id from GpApplication, and the source line queries those DAOs for
 * each bound row. setCkVisible, setWebRtcAdapter and setTextViewType pick the layout and mode.
 * They must be called before rows are first created, because the layout and checkbox visibility
 * are fixed only when a row is inflated. setCheckBox toggles a user's checked flag and refreshes
 * the list.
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

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.workgroup.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyJoinGroupSearchAdapter extends BaseAdapter {

	private Context context;
	/**
	 * By default the checkboxes are visible and the other two modes are off, which gives the
	 * contact-list layout with the source text shown.
	 */
	private boolean isVisible = true;
	private boolean isTextShowRole = false;
	private boolean isWebRtcAdapter=false;

	private List<UserInfo> userList;
	private UserInfoDao userInfoDao;
	private GroupDao groupDao;
	String selfId;

	public MyJoinGroupSearchAdapter(Context context, List<UserInfo> userList) {
		super();
		this.context = context;
		this.userList = userList;
		this.groupDao=GroupDao.getDBProxy(context);
		this.userInfoDao=UserInfoDao.getDBProxy(context);
		this.selfId=GpApplication.getInstance().selfInfo.getId();

	}

	public void setCkVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public void setWebRtcAdapter(boolean isWebRtcAdapter) {
		this.isWebRtcAdapter = isWebRtcAdapter;
	}

	/**
	 * if true, we will set role , false we will set where the user comes from
	 * 
	 * @param isTextShowRole
	 */
	public void setTextViewType(boolean isTextShowRole) {
		this.isTextShowRole = isTextShowRole;
	}

	@Override
	public int getCount() {
		// A null list counts as empty here, though getItem and getView index the list directly.
		if (userList == null) {
			return 0;
		}
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<UserInfo> list) {
		this.userList = list;
		notifyDataSetChanged();
	}

	/**
	 * checkbox点击事件
	 * 
	 * @param position
	 */
	public void setCheckBox(int position) {
		// The checked state lives on the UserInfo itself. It therefore follows the user rather
		// than the row and survives scrolling, and getView reads it back on every bind.
		if (userList.get(position).isChecked()) {
			userList.get(position).setChecked(false);
		} else {
			userList.get(position).setChecked(true);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(context);
			if(isWebRtcAdapter){
				convertView = inflater.inflate(R.layout.gp_item_gv_select_web_rtc_member, null);
			}else{
				convertView = inflater.inflate(R.layout.gp_item_contactlist_listview_checkbox, null);
			}
			holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvCome = (TextView) convertView.findViewById(R.id.tv_come);
			holder.ck = (CheckBox) convertView.findViewById(R.id.checkbox);

			// The checkbox takes no clicks itself, so its checked state comes only from the
			// UserInfo flag, which is applied on each bind.
			holder.ck.setClickable(false);
			if (isVisible) {
				holder.ck.setVisibility(View.VISIBLE);
			} else {
				holder.ck.setVisibility(View.GONE);
			}
			if(isWebRtcAdapter){
				holder.tvCome.setVisibility(View.GONE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// In the WebRTC layout the button drawable shows whether the user can be toggled:
		// gp_checkbox when isCheckBoxEnable is true, gp_checkbox_self otherwise.
		if(isWebRtcAdapter){
			if(userList.get(position).isCheckBoxEnable()){
				holder.ck.setButtonDrawable(R.drawable.gp_checkbox);
			}else{
				holder.ck.setButtonDrawable(R.drawable.gp_checkbox_self);
			}
		}

		if (userList.get(position).isChecked()) {
			holder.ck.setChecked(true);
		} else {
			holder.ck.setChecked(false);
		}

		ImageLoader.getInstance().displayImage(userList.get(position).getHeadID(),holder.ivHead,CommonUtil.UserInfooptions);

		holder.tvName.setText(userList.get(position)
				.getName());
		// Roles "0", "1" and "2" map to the member, administrator and group-owner labels. A group
		// state of "2" then overrides any of these with the not-yet-agreed label.
		if(isTextShowRole){ //text show role 
			if((userList.get(position).getRole()).equals("0")){
				holder.tvCome.setText("成员");
			}else if((userList.get(position).getRole()).equals("1")) {
				holder.tvCome.setText("管理员");
			}else if((userList.get(position).getRole()).equals("2")) {
				holder.tvCome.setText("群主");
			}
			if((userList.get(position).getGroupState()).equals("2")) {
				holder.tvCome.setText("未同意加入");
			}
		}else{ //text show group type
			// The source line tries a group name first, then a friend record, and otherwise falls
			// back to stranger search. Every bind runs these database lookups on the calling
			// thread.
			String groupName = groupDao.findGroupName(selfId, userList.get(position).getId());
			if(groupName!=null && !groupName.isEmpty()){
				holder.tvCome.setText("来自于:"+groupName);
				
			}else{
				UserInfo fiendUser = userInfoDao.find(selfId, userList.get(position).getId());
				if(fiendUser!=null){
					holder.tvCome.setText("来自于:"+"好友");
				}else{
					holder.tvCome.setText("来自于:"+"陌生人搜索");
				}
			}
		}
		
		return convertView;
	}

	static class ViewHolder {
		ImageView ivHead;
		TextView tvName;
		TextView tvCome;
		CheckBox ck;
	}

}
