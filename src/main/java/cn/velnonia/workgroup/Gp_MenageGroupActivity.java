/*
 * Shows group management options for the group passed as the "GroupInfo" extra: an admin count
 * label and entries that open the set-admin and remove-owner screens. initmanage reloads members
 * through GroupDao and recounts them on create and on every resume, so the label reflects changes
 * made on the set-admin screen. The remove-owner screen is started for a result, and a result code
 * of 1 closes this screen as well.
 */
package cn.velnonia.workgroup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

/** 
* @ClassName: Gp_MenageGroupActivity
* @Description:群管理 
*  
*/ 
public class Gp_MenageGroupActivity extends RtxBaseActivity implements View.OnClickListener{

    /**返回*/
	private ImageView backIcon;
	private TextView titleName;
	
	/**设置群管理*/
	private RelativeLayout setMenager;
	/**撤销群主*/
	private RelativeLayout removeOwner;
	/**管理员人数*/
	private TextView menagerCount;
	
	private GroupDao groupdao;
	private List<UserInfo> groupMem;
	//自己
	private UserInfo self;
	private Group group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_menage_group);
		findView();
		addListener();
		//窗口传过来的群信息
		group=(Group) this.getIntent().getSerializableExtra("GroupInfo");
		self=GpApplication.getInstance().selfInfo;
		initmanage();
	}
	
	
	private void findView() {
		backIcon=(ImageView) findViewById(R.id.backIcon);
		titleName=(TextView) findViewById(R.id.titleName);
		titleName.setText("群管理");
		setMenager=(RelativeLayout) findViewById(R.id.gp_setmenager);
		removeOwner=(RelativeLayout) findViewById(R.id.gp_removeowner);
		menagerCount=(TextView) findViewById(R.id.gp_menagercount);
		
		
	}


	private void addListener() {
		// groupdao is created here, so addListener must run before initmanage in onCreate.
		groupdao=GroupDao.getDBProxy(mContext);
		backIcon.setOnClickListener(this);
		setMenager.setOnClickListener(this);
		removeOwner.setOnClickListener(this);
	}

	private void initmanage() {
		// Admins are role "1"; the second count takes roles "0" and "1" in group state "1", so
		// owners (role "2") are left out. E.g. roles 2, 1, 0, 0, all in state "1", show "1/3".
		groupMem = groupdao.findGroupMem(group.getId(), self.getId());
		int adminCount = 0, activeCount = 0;
		for (UserInfo member : groupMem) {
			if ("1".equals(member.getRole())) {
				adminCount++;
			}
			if(("0".equals(member.getRole())||"1".equals(member.getRole()))&&"1".equals(member.getGroupState())){
				activeCount++;
			}
		}
		menagerCount.setText(adminCount + "/" +activeCount);
		
	}


	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		case R.id.gp_setmenager:
			Intent intent=new Intent(Gp_MenageGroupActivity.this,Gp_SetMenagerActivity.class);
			intent.putExtra("GroupInfo", group);
			startActivity(intent);
			break;
		case R.id.gp_removeowner:
			Intent removeIntent=new Intent(Gp_MenageGroupActivity.this,Gp_RemoveOwnerActivity.class);
			removeIntent.putExtra("GroupInfo", group);
			startActivityForResult(removeIntent, 0);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void processMessage(Message msg) {
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新人数
		initmanage();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 1) {
			this.finish();
		}
	}
	
	
}
