/*
 * Shows the images exchanged in one group or one-to-one conversation in a grid. init reads the
 * conversation from the intent, loads its records with DatabaseHelper.findChatFile and hands them
 * to ChatFileGVAdapter. It then shows either the grid or the no-file text. The back icon closes
 * the screen, and no messages are handled.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatFileGVAdapter;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.tools.DatabaseHelper;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;

public class ChatFileActivity extends RtxBaseActivity implements
		View.OnClickListener {
	private static String TAG = "ChatFileActivity";
	private ImageView backIcon;
	private TextView titleName, rightTv;
	private GridView myGridView;
	private ChatFileGVAdapter MyAdapter;
	private Group group = null;
	private UserInfo self;
	private UserInfo friendInfo = null;
	private DatabaseHelper dbhelper;
	/**
	 * Records for the chosen session, passed as-is to the grid adapter.
	 */
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_activity_chat_file);
		self = GpApplication.getInstance().selfInfo;
		init();
	}

	private void init() {
		backIcon = (ImageView) findViewById(R.id.backIcon);
		titleName = (TextView) findViewById(R.id.titleName);
		rightTv = (TextView) findViewById(R.id.rightTv);
		myGridView = (GridView) findViewById(R.id.myGridView);
		rightTv.setVisibility(View.GONE);
		backIcon.setOnClickListener(this);
		// The helper must exist before the session queries below.
		dbhelper = DatabaseHelper.getInstance(mContext);
		group = (Group) getIntent().getSerializableExtra("GroupInfo");
		friendInfo = (UserInfo) getIntent().getSerializableExtra("friendInfo");
		titleName.setText("聊天图像");

		if (group != null) {
			urls = dbhelper.findChatFile(self.getId(),
					group.getSessionName());
		}
		// Runs after the group check, so friendInfo wins when both extras are set.
		if (friendInfo != null) {
			urls = dbhelper.findChatFile(self.getId(),
					friendInfo.getSessionName());

		}
		MyAdapter = new ChatFileGVAdapter(this, urls);
		myGridView.setAdapter(MyAdapter);
		// urls is null unless the intent carried GroupInfo or friendInfo, so one of them is
		// required for this size check.
		if (urls.size() == 0) {
			myGridView.setVisibility(View.GONE);
			findViewById(R.id.tv_nofile).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_nofile).setVisibility(View.GONE);
			myGridView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.backIcon:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void processMessage(Message msg) {

	}
}
