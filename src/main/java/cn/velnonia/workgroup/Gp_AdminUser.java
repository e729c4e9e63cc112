/*
 * Lists a group's owner and administrators, taken from the member list passed in the intent extra
 * "users". Entries with role "2" are copied first and entries with role "1" after, each set in its
 * incoming order, and every other member is left out. The result goes to AdminUserAdapter, and the
 * back icon finishes the activity.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.AdminUserAdapter;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.gp_BounceView.BounceScrollView;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

public class Gp_AdminUser extends RtxBaseActivity {

	private ImageView backIcon;
	private TextView titleName;
	private BounceScrollView mScrollView;
	private ListView listview;
	private AdminUserAdapter adapter;
	private List<UserInfo> groupMembers;
	private UserInfo self;
	private UserInfoDao userInfoDao;

	@SuppressLint("WrongViewCast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_adminuserlist);
		userInfoDao = UserInfoDao.getDBProxy(mContext);
		self = GpApplication.getInstance().selfInfo;
		titleName = (TextView) findViewById(R.id.titleName);
		titleName.setText("管理员");
		backIcon = (ImageView) findViewById(R.id.backIcon);
		backIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();

			}
		});
		mScrollView = (BounceScrollView)findViewById(R.id.id_scrollView);
		listview = (ListView) findViewById(R.id.admin_user_list);
		// The extra must hold a List of UserInfo; if it is missing, the loops below throw on
		// size().
		groupMembers = (List<UserInfo>) getIntent().getSerializableExtra("users");
		List<UserInfo> data = new ArrayList<UserInfo>();
		// 群主在前，管理员在后
		for (int i = 0; i < groupMembers.size(); i++) {
			if ("2".equals(groupMembers.get(i).getRole())) {
				data.add(groupMembers.get(i));
			}
		}
		// Using a second pass instead of one sort keeps the members of each role in the order they
		// arrived.
		for (int i = 0; i < groupMembers.size(); i++) {
			if ("1".equals(groupMembers.get(i).getRole())) {
				data.add(groupMembers.get(i));
			}
		}

		// The adapter receives the filtered copy, so groupMembers itself is left unchanged.
		adapter = new AdminUserAdapter(this, getLayoutInflater(), data, getResources());
		listview.setAdapter(adapter);

	}

	@Override
	public void processMessage(Message msg) {

	}

}
