/*
 * Shows the administrators of one group and lets the user demote them to ordinary members.
 * onCreate takes the group from the intent and binds an adapter to groupman, which updateman
 * refills from the local GroupDao on every resume and after the add screen returns. The "编辑"
 * button toggles the adapter's delete mode, which shows a delete icon on each row. Tapping that
 * icon sends a role change through MarsServiceProxy. On success the local role is written, the
 * list is reloaded and the adapter is redrawn.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.Util;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_ModifyGroupMemberInfo_TaskWrapper;
import cn.velnonia.tools.CommonUtil;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

//设置管理员
public class Gp_SetMenagerActivity extends RtxBaseActivity implements OnClickListener{
	private ListView mListView;
	private TextView titleName,rightTv,menagercount;
	private ImageView backicon;
	private GroupDao groupdao;
	private UserInfoDao userInfoDao;
	private MyProgressDialog progressDialog;
	private Group group;
	private UserInfo self,adminUser;
	private RelativeLayout addMenager;//人员添加布局
	private MyAdapter mAdapter;
	/**
	 * Shared by the activity and the adapter. The adapter receives this same instance and
	 * getCount/getItem read it directly, so updateman's clear and add calls reach the list once
	 * notifyDataSetChanged runs.
	 */
	private List<UserInfo> groupman = new ArrayList<UserInfo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_set_menager);
		findview();
		addListener();
		// The caller must put the group under "GroupInfo", because group.getId() is dereferenced a
		// few lines below.
		group = (Group) getIntent().getSerializableExtra("GroupInfo");
		self = GpApplication.getInstance().selfInfo;
		progressDialog = new MyProgressDialog(this);		
		mAdapter = new MyAdapter(groupman, group.getId());
		mListView.setAdapter(mAdapter);
	}
	private void findview(){
		groupdao = GroupDao.getDBProxy(this);
		userInfoDao = UserInfoDao.getDBProxy(this);
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("设置管理员");
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightTv.setText("编辑");
		backicon = (ImageView) findViewById(R.id.backIcon);
		addMenager = (RelativeLayout) findViewById(R.id.gp_addmenager);
		mListView = (ListView) findViewById(R.id.school_friend_member);
		menagercount = (TextView) findViewById(R.id.gp_menagercounts);
	}
	
	@Override
	protected void onResume() {
		// Runs on every return to this screen, including the first display, so the list always
		// reflects the current database rows.
		updateman();
		mAdapter.notifyDataSetChanged();
		super.onResume();
	}
	private void addListener(){
		backicon.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		addMenager.setOnClickListener(this);
	}
	//刷新管理员列表
	private void updateman(){
		groupman.clear();
		List<UserInfo> member = new ArrayList<UserInfo>();
		//角色为0或1且群状态为1的成员人数
		int count = 0;
		// Fetches this group's members as seen by the signed-in user. The loop below derives both
		// the admin list and the denominator from that result.
		member = groupdao.findGroupMem(group.getId(), self.getId());
		for(UserInfo info:member){
			if("1".equals(info.getRole())){
				groupman.add(info);
			}
			// Example: roles "1","1","0" with state "1", role "0" with state "0", and role "2"
			// with state "1" give 2 admins and a count of 3, so the label reads "管理员：2/3". An
			// admin whose state is not "1" is listed but not counted.
			if(("0".equals(info.getRole())||"1".equals(info.getRole()))&&"1".equals(info.getGroupState())){
				count++;
			}
		}
		menagercount.setText("管理员："+groupman.size()+"/"+count);
		//动态设置listview高度
		Util.setListViewHeightBasedOnChildren(mListView);
		
		if(groupman.size()==0){
			rightTv.setVisibility(View.GONE);//当管理员为零的时候就隐藏编辑按钮
		}else {
			rightTv.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		if (id == R.id.backIcon) {
			finish();
		} else if (id == R.id.rightTv) {
			mAdapter.change();
		} else if (id == R.id.gp_addmenager) {
			Intent intent = new Intent(this, Gp_AddMenagerActivity.class);
			intent.putExtra("GroupInfo", group);
			// Request code 7 is the one onActivityResult matches to reload the admin list.
			startActivityForResult(intent, 7);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The reload ignores resultCode, so it also runs when the add screen is cancelled.
		if(requestCode==7){
			updateman();
			mAdapter.notifyDataSetChanged();
		}
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<UserInfo> list;
		private boolean isdel = false;// 标记是否可删除
		private String groupId;
		public MyAdapter(List<UserInfo> list, String groupId) {
			this.list = list;
			this.groupId = groupId;
		}

		public boolean getDel() {
			return isdel;
		}

		/**
		 * Flips delete mode and redraws every visible row, so each row's icon follows the new
		 * flag.
		 */
		public void change() {
			if (!isdel) {
				isdel = true;
				notifyDataSetChanged();
			} else if (isdel) {
				isdel = false;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			// Reads groupman rather than list. Both refer to the same object, so the counts agree.
			return groupman.size();
		}

		@Override
		public UserInfo getItem(int position) {
			return groupman.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.gp_item_setmenager_list, null);
				// The ViewHolder constructor stores itself as the view's tag, which is why getTag
				// below works for both new and recycled rows.
				ViewHolder vh = new ViewHolder(convertView);
			}
			ViewHolder vh_ = (ViewHolder) convertView.getTag();
			if (isdel) {
				vh_.iv_del.setVisibility(View.VISIBLE);
			} else if (!isdel) {
				vh_.iv_del.setVisibility(View.GONE);
			}
			ImageLoader.getInstance().displayImage(list.get(position).getHeadID(),
					vh_.iv_icon, CommonUtil.UserInfooptions);
			vh_.tv_name.setText(list.get(position).getName());
			// Rebound on every getView because rows are recycled. The final position ties the
			// click to the row currently shown.
			vh_.iv_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
					final UserInfo user = list.get(position);
					adminUser = user;
					progressDialog.setMessage("正在将"
							+ adminUser.getName() + "降为普通成员");
					progressDialog.show();
					// The cached object's role changes before the server replies, and onError
					// leaves it at "0".
					adminUser.setRole("0");
					
					// Asks the server to set this member's "ROLE" field in this group to "0",
					// meaning ordinary member.
					MarsServiceProxy.send(new CMD_ModifyGroupMemberInfo_TaskWrapper("ROLE", group.getId(), adminUser.getId(), "0"){
						
					    @Override
					    public void onOK() {
					    	progressDialog.dismiss();
							
							//修改数据库
							groupdao.updateGpmsRole(group.getId(), user.getId(), "0");
							// The database row was changed to "0" first, so this query no longer
							// returns the user as an admin and the row disappears.
							updateman();//更新人员
							mAdapter.notifyDataSetChanged();
							makeTextShort("修改成功");
							
					    }

					    @Override
					    public void onError() {
					    	progressDialog.dismiss();
							makeTextShort("修改失败");
					    }
					});
				}

		
			});
			
			return convertView;
		}

		class ViewHolder {
			ImageView iv_icon, iv_del;
			TextView tv_name;

			public ViewHolder(View v) {
				iv_icon = (ImageView) v.findViewById(R.id.gp_iv_icon);
				iv_del = (ImageView) v.findViewById(R.id.gp_iv_del);
				tv_name = (TextView) v.findViewById(R.id.gp_tv_name);
				v.setTag(this);
			}
		}
	}

	@Override
	public void processMessage(Message msg) {
		// Only message 0 is matched, and it takes no action. Any other message falls through the
		// switch unhandled.
		switch(msg.what){
		case 0:
			
			break;
		}
		
	}

}
