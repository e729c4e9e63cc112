/*
 * Shows the settings card for one group chat: head image, name, notice, invite code, a member
 * grid, switches for pinning and muting, and rows that open member, edit, search, media and manage
 * screens. onCreate loads the Group from the intent and GroupDao. getGroupMember then reads the
 * cached members and asks the server for a refresh, and refreshAdapter redraws the labels and grid
 * from the database. Changes go to the server through MarsServiceProxy command wrappers, whose
 * onOK callbacks update local tables and views; onActivityResult and processMessage react to child
 * screens and pushed messages. A new head image goes through pick or capture, then crop, then
 * UploadPicTask, which uploads the file and sends the returned thumbnail id in a modify-group
 * command.
 */
package cn.velnonia.workgroup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.switchbutton.GiftSwitch;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_DeleteGroupMember_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_DeleteGroup_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_ModifyGroupInfo_TaskWrapper;
import cn.velnonia.mars.cmdtask_group.CMD_RefreshGroupMember_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SessionOpt_TaskWrapper;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.BitmapUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.tools.ToastUtils;

import com.bytedance.applog.tracker.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mars.xlog.Log;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the group and the signed-in user as state shared by every handler. Most edit actions
 * re-query the caller's own member row and go on only for role "2" or "1".
 */
public class RtxGroupCardActivity extends RtxBaseActivity implements OnClickListener{
	private GroupDao groupDao;
	/**
	 * Members whose state is "1", reloaded from GroupDao by refreshAdapter. MyAdapter reads this
	 * field directly, so reassigning it and then calling notifyDataSetChanged is enough to change
	 * the grid.
	 */
	private ArrayList<UserInfo> glist;

	private Activity activity;
	private RelativeLayout quanNotic2;
	private Button exitBtn;
	private RelativeLayout clearChatLayout;
	private TextView groupName,groupinvcode,groupNotic;
	private TextView nickName;
	private RelativeLayout rlGroupInvite;
	private DisplayMetrics metric;
	private TextView gp_allmember;
	private TableRow.LayoutParams params;
	private RelativeLayout nickNameLayout,qrLayout,groupMenage,findHistory,rlChatPic,rlChatFile,gp_group_notice,gp_datanews,rlVideoLive;
	private RelativeLayout groupNameLayout, quanNotice;
	private GridView myGridView;
	private GiftSwitch firstChatSwitch,noDisturbeSwitch;
	private String gtime;
	private UserInfo self;
	private SeqNumberDao seqNumberDao;
	private Group group;
	private SwipeHelper mSwipeHelper;
	private ImageView quanhead,backIcon;
	private RelativeLayout allmember;
	private TextView noHeadImage;
	private TextView titleName;

	// 跳转请求码
	private static final int PIC_FROM＿LOCALPHOTO = 5;
	/**
	 * Request codes for the head-change flow: 5 comes back from the in-app picker, 6 from the
	 * camera, and 7 from the crop screen, after which the upload starts.
	 */
	private static final int PIC_FROM_CAMERA = 6;
	private static final int RESULT_CODE = 7;
	/**
	 * Path of the fixed upload.jpeg set by doHandlerPhoto; the camera and crop write into that
	 * file and UploadPicTask reads it.
	 */
	private String imageFileName;
	private MyProgressDialog progressDialog;
	private MyAdapter myAdapter;
	
	// 是否已清空聊天记录
	private boolean isCleared = false;
	private int type;
	private AES aes;
	private LinkedList<String> delIds = new LinkedList<>();

	/**
	 * Builds the card. The group, self and DAOs must be set before findView and addListener,
	 * because both read the group's id, type and head and query the caller's member row.
	 */
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.gp_group_card);
		mSwipeHelper=new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		//设置左滑监听范围
		mSwipeHelper.setSwipeEdge(1);
		aes = new AES();
		self = GpApplication.getInstance().selfInfo;
		groupDao = GroupDao.getDBProxy(mContext);
		group = (Group) getIntent().getSerializableExtra("GROUP_CARD");
		Log.i("RtxGroupCardActivity:", self.getId() + " " + group.getId());
		// The intent copy supplies the id, and the DB row then replaces it so name, notice and
		// head are current. If the DB has no row after a restart, the copy saved by
		// onSaveInstanceState is used.
		group = groupDao.findGroup(self.getId(),group.getId());
		if(group == null && savedInstanceState != null){
			group = (Group) savedInstanceState.getSerializable("group");
		}
		// Session rows are keyed by "G" plus the group id; the switches, clear-history and the
		// 2017 message all use this name.
		group.setSessionName("G"+group.getId());
		findView();
		addListener();
		Bean newinfo = GpApplication.getInstance().dbhelper.selectSession(self.getId(), "G"+group.getId());//查询会话
		boolean istop = false;
		System.out.println("newinfo的 置顶"+ newinfo.getIsTop());
		System.out.println("newinfo的 免打扰" + newinfo.getNodisturbe());
		// An isTop of 0 means not pinned; any other value turns the switch on.
		if (newinfo.getIsTop() == 0) {

			istop = false;

		} else {

			istop = true;

		}
		firstChatSwitch.setSwitchStatues(istop);
		firstChatSwitch.setView();
		self = GpApplication.getInstance().selfInfo;
		groupDao = GroupDao.getDBProxy(mContext);
		group = (Group) getIntent().getSerializableExtra("GROUP_CARD");
		group = groupDao.findGroup(self.getId(),group.getId());
		if(group == null && savedInstanceState != null){
			group = (Group) savedInstanceState.getSerializable("group");
		}
		group.setSessionName("G"+group.getId());
		findView();
		addListener();
		Bean newinfo1 = GpApplication.getInstance().dbhelper.selectSession(self.getId(), "G"+group.getId());//查询会话
		boolean istop1 = false;
		System.out.println("newinfo的 置顶" + newinfo1.getIsTop());
		System.out.println("newinfo的 免打扰" + newinfo1.getNodisturbe());
		if (newinfo1.getIsTop() == 0) {
			istop1 = false;
		} else {
			istop1 = true;
		}
		firstChatSwitch.setSwitchStatues(istop1);
		firstChatSwitch.setView();
		boolean isnodisturbe = false;
		// A nodisturbe of 0 leaves muting off; any other value shows it as on.
		if (newinfo1.getNodisturbe() == 0) {
			isnodisturbe = false;
		} else {
			isnodisturbe = true;
		}
		noDisturbeSwitch.setSwitchStatues(isnodisturbe);
		noDisturbeSwitch.setView();

		// Loads the cached members and starts a server refresh. glist is emptied next, but
		// refreshAdapter reloads it from GroupDao before anything is counted or drawn.
		getGroupMember();
		glist.clear();


		// The adapter is attached before refreshAdapter, because the grid height step there
		// measures items through myGridView.getAdapter().
		myGridView.setAdapter(myAdapter);
		refreshAdapter();
		//如果群聊是讨论组，退出按钮字体改变
		if (group.getG_type().equals("C")) {
			exitBtn.setText("退出");
		}

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}


	/**
	 * @Description 得到控件
	 */

	private void findView() {
		// Binds the views and draws the group head. A head id containing "http" is loaded as a
		// URL. Otherwise a composite image is taken from the memory cache, then from the disk
		// cache, and only when both miss is it built by getArrayImage from member head URLs under
		// the same key. It must run after group is set, and it creates myAdapter, which reads the
		// caller's role.
		seqNumberDao = SeqNumberDao.getInstance(mContext);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		quanhead = (ImageView) findViewById(R.id.gp_head_image);
		noHeadImage = (TextView) findViewById(R.id.gp_no_head_image);
		rlGroupInvite = (RelativeLayout) findViewById(R.id.groupinvite);
		String headId = group.getHeadID();
		String groupId = group.getId();
		// A null head id, or one without "http", falls through to the composite built from member
		// heads.
		if(headId != null && headId.contains("http")) {
			ImageLoader.getInstance().displayImage(headId, quanhead, CommonUtil.Groupoptions);
			quanhead.setVisibility(View.VISIBLE);
			noHeadImage.setVisibility(View.GONE);
		} else {
			quanhead.setVisibility(View.GONE);
			noHeadImage.setVisibility(View.VISIBLE);
			quanhead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
			String key = BitmapUtil.imagekey(this, groupId);
			Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(key);
			if (bm != null) {
				System.out.println("显示=====");
				quanhead.setImageBitmap(bm);
			} else {
				File file = ImageLoader.getInstance().getDiskCache().get(key);
				// A missing or zero-length cache file counts as a miss.
				if (file == null || !file.exists() || file.length() <= 0) {
					System.out.println("显示=====2");
					ArrayList<String> listHead = BitmapUtil.getlistHead(this, groupId);
					// With no member head URLs the default group drawable stays.
					if (listHead.size() == 0) {
						quanhead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
					} else {
						ArrayList<Bitmap> listBitmap = new ArrayList<>();
						// The chain starts at index 0 with an empty list that getArrayImage fills
						// as each image loads.
						getArrayImage(listHead, quanhead, 0, listBitmap, key);
					}
				} else {
					System.out.println("测试=====file:" + file.getPath());
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					quanhead.setImageBitmap(bitmap);
				}
			}
		}
		groupinvcode = (TextView) findViewById(R.id.groupinvitenumber);
		groupinvcode.setText(group.getInviteCode());
		quanNotice = (RelativeLayout) findViewById(R.id.gp_notice);
		quanNotic2 = (RelativeLayout) findViewById(R.id.gp_notice2);
		groupNotic = (TextView)findViewById(R.id.notic_group);
		titleName = (TextView) findViewById(R.id.titleName);
		allmember = (RelativeLayout) findViewById(R.id.allmember);
		gp_allmember = (TextView) findViewById(R.id.gp_allmember);
		groupNameLayout = (RelativeLayout) findViewById(R.id.groupNameLayout);
		nickNameLayout = (RelativeLayout) findViewById(R.id.nickNameLayout);
		qrLayout = (RelativeLayout) findViewById(R.id.groupqr);
		clearChatLayout = (RelativeLayout) findViewById(R.id.clearChatLayout);
		groupMenage = (RelativeLayout) findViewById(R.id.gp_managegroup);
		findHistory = (RelativeLayout) findViewById(R.id.gp_foudhistroy);
		rlChatPic = (RelativeLayout) findViewById(R.id.chatpicvid);
		rlChatFile = (RelativeLayout) findViewById(R.id.chatfilevid);
		gp_group_notice = findViewById(R.id.gp_group_notice);
		gp_datanews = findViewById(R.id.gp_datanews);
		gp_datanews.setOnClickListener(this);
		rlVideoLive = findViewById(R.id.livevideo);
		rlVideoLive.setOnClickListener(this);
		groupName = (TextView) findViewById(R.id.groupName);
		nickName = (TextView) findViewById(R.id.nickName);
		firstChatSwitch = (GiftSwitch) findViewById(R.id.gp_firstChatSwitch);
		noDisturbeSwitch = (GiftSwitch) findViewById(R.id.gp_noDisturbe);
		exitBtn = (Button) findViewById(R.id.exitBtn);


		titleName.setText(getResources().getString(R.string.gp_chatInfo));
		qrLayout.setVisibility(View.GONE);
		gp_datanews.setVisibility(View.GONE);

		//类型为D的群，隐藏邀请好友、群二维码、群公告、群管理、图文推送和昵称
		if(!group.getG_type().equals("C")){
			if(group.getG_type().equals("D")){
				rlGroupInvite.setVisibility(View.GONE);
				qrLayout.setVisibility(View.GONE);
				quanNotice.setVisibility(View.GONE);
				groupMenage.setVisibility(View.GONE);
				gp_group_notice.setVisibility(View.GONE);
				gp_datanews.setVisibility(View.GONE);
				nickNameLayout.setVisibility(View.GONE);
			}
		}

		progressDialog = new MyProgressDialog(this);
		metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		params = new TableRow.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// One dp of margin on each side, e.g. 3px at density 3.0.
		params.setMargins((int) (1.0f * metric.density),
				(int) (1.0f * metric.density), (int) (1.0f * metric.density),
				(int) (1.0f * metric.density));
		params.gravity = Gravity.CENTER_HORIZONTAL;
		myGridView = (GridView) findViewById(R.id.gv_group_card);
		myAdapter=new MyAdapter();
	}

	/**
	 * 重点对gridview进行测量
	 * @param myListView
	 */
	private void setListViewHeightBasedOnChildren(GridView myListView) {
		// Sets the grid's height so that every row fits. Only the first item of each row of four
		// is measured, and its height is taken as the row height. With 10 items, positions 0, 4
		// and 8 are measured, giving three row heights, and 15dp is added. A grid without an
		// adapter is left unchanged.
		ListAdapter listAdapter = myListView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i+=4) {
			View listItem = listAdapter.getView(i, null, myListView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		params.height = totalHeight + ScreenDisplayMetrics.dp2px(this, 15);
		myListView.setLayoutParams(params);
	}

	/**
	 * 合成图片
	 */
	public void getArrayImage(final List<String> urlArray, final ImageView icon, final int deep, final ArrayList<Bitmap> imageArray, final String key) {
		// Loads the URLs one after another: each callback starts the next load with deep plus one
		// and adds its bitmap to imageArray. At the last index the collected bitmaps are merged by
		// BitmapUtil.mergeBitmap, put in the memory and disk caches under key so findView and
		// updateGroupinfo can reuse them, and shown in icon. urlArray must not be empty, because
		// index 0 is read at once.
		System.out.println("getArrayImage deep:" + deep + ",urlArray:" + urlArray.size());
		ImageLoader.getInstance().loadImage(urlArray.get(deep), CommonUtil.Groupop, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				// A null bitmap returns here, so no later URL is loaded and nothing is merged or
				// cached.
				if (loadedImage == null)
					return;
				imageArray.add(loadedImage);
				// With three URLs, deep 0 and 1 start the next load, and deep 2 merges.
				if (deep == urlArray.size() - 1) {
					Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
					try {
						System.out.println("保存key:" + key);
						ImageLoader.getInstance().getMemoryCache().put(key, bitmap);
						System.out.println("保存key:" + key);
						ImageLoader.getInstance().getDiskCache().save(key, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					icon.setImageBitmap(bitmap);
				} else {
					getArrayImage(urlArray, icon, deep + 1, imageArray, key);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// A failed load adds nothing but still advances; if the merge at the end yields
				// null, the default group drawable is shown instead.
				if (deep == urlArray.size() - 1) {
					Bitmap bitmap = BitmapUtil.mergeBitmap(icon, imageArray);
					if (bitmap == null) {
						icon.setImageResource(R.drawable.gp_groups);
						return;
					}
					try {
						System.out.println("保存key:" + key);
						ImageLoader.getInstance().getMemoryCache().put(key, bitmap);
						System.out.println("保存key:" + key);
						ImageLoader.getInstance().getDiskCache().save(key, bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					icon.setImageBitmap(bitmap);
				} else {
					getArrayImage(urlArray, icon, deep + 1, imageArray, key);
				}
			}
		});
	}


	/**
	 * @Description 为控件添加监听器
	 */
	
	private void addListener() {
		// Wires each clickable row to onClick and sets up the two switches.
		System.out.println("group.getId()"+(group.getId()+"self.getId()"+self.getId()));
		groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
		groupMenage.setOnClickListener(this);
		quanhead.setOnClickListener(this);
		backIcon.setOnClickListener(this);
		quanNotice.setOnClickListener(this);
		groupNameLayout.setOnClickListener(this);
		nickNameLayout.setOnClickListener(this);
		qrLayout.setOnClickListener(this);
		clearChatLayout.setOnClickListener(this);
		exitBtn.setOnClickListener(this);
		allmember.setOnClickListener(this);
		findHistory.setOnClickListener(this);
		rlChatPic.setOnClickListener(this);
		noHeadImage.setOnClickListener(this);
		gp_group_notice.setOnClickListener(this);
		rlChatFile.setOnClickListener(this);
		// 置顶开关
		firstChatSwitch.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChange(final boolean isChecked) {
				final String num = isChecked ? "1" : "0";
				// The change is first sent to the server as the "TOP" session option with "1" or
				// "0". Only when onOK arrives are the local session row and the switch state
				// updated; onError only shows a toast.
				MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("TOP",group.getSessionName(), num) {
					@Override
					public void onOK() {
						GpApplication.getInstance().dbhelper.updateNearIsTop(self.getId(), group.getSessionName(), Integer.valueOf(num));
						firstChatSwitch.setSwitchStatues(isChecked);
						firstChatSwitch.setView();
					}
					@Override
					public void onError() {
						makeTextShort("操作失败");
					}
				});
			}
		});
		//免打扰开关
		noDisturbeSwitch.setOnCheckedChangeListener(new GiftSwitch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChange(final boolean isChecked) {
				final String num = isChecked ? "1" : "0";
				// Same flow as pinning, using the "DISTURB" option and the local no-disturb
				// column.
				MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("DISTURB",group.getSessionName(), num) {
					@Override
					public void onOK() {
						GpApplication.getInstance().dbhelper.updateNearNoDis(self.getId(), group.getSessionName(), Integer.valueOf(num));
						noDisturbeSwitch.setSwitchStatues(isChecked);
						noDisturbeSwitch.setView();
					}
					@Override
					public void onError() {
						makeTextShort("操作失败");
					}
				});
			}
		});
	}
	
	/**
	 * @Description 获得群成员
	 */

	private void getGroupMember() {
		// The stored group time, gtime, is sent with the refresh command. On success
		// refreshAdapter reloads the members from GroupDao; on failure the cached list stays as it
		// is.
		gtime = groupDao.findGroupTime(group.getId(),self.getId());
		System.out.println("getGroupMember==="+gtime);
		
		glist=(ArrayList<UserInfo>) groupDao.findGroupMemwithstate(group.getId(), self.getId(), "1");
		System.out.println("此群的id是多少："+group.getId());
		
		MarsServiceProxy.send(new CMD_RefreshGroupMember_TaskWrapper(group.getId(), gtime) {
			@Override
			public void onOK() {
				refreshAdapter();
			}
			@Override
			public void onError() {			
			}
		});
	}

	/**
	 * Dispatches on view id. Screens opened for a result use request codes that onActivityResult
	 * reads back: 1 add members, 2 nickname, 3 name or notice, 4 member list. Editing the notice,
	 * the name or the head first checks that the caller's role is "2" or "1".
	 */
	@Override
		public void onClick(View v) {
		Tracker.onClick(v);
		Intent intent;
		UserInfo member;
		int id = v.getId();

		//返回键
		if (id == R.id.backIcon) {
			// Result 10 tells the caller that history was cleared, 9 that it was not; onKeyDown
			// returns the same codes.
			if(isCleared){
				setResult(10);
			}else {
				setResult(9);
			}
			finish();

		//查看全部群成员
		} else if (id == R.id.allmember) {
					intent = new Intent(RtxGroupCardActivity.this, Gp_memberlistActivity.class);
					intent.putExtra("GroupInfo", group);
	                startActivityForResult(intent, 4);

		//更改群公告
		} else if (id == R.id.gp_notice) {
			member = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
			if (!"2".equals(member.getRole()) && !"1".equals(member.getRole())) {
				makeTextShort("只有群主和管理员才能修改");
			} else {
				intent = new Intent(RtxGroupCardActivity.this, ModGroupActivity.class);
				intent.putExtra("GroupInfo", group);
				intent.putExtra("ModG", "GroupNotic");
				// The current notice text goes along so the editor starts from it.
				intent.putExtra("GroupNotic",groupNotic.getText().toString());
                startActivityForResult(intent, 3);
			}

		//修改群聊名称
		} else if (id == R.id.groupNameLayout) {
			member = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
			if ("2".equals(member.getRole()) || "1".equals(member.getRole())) {
				intent = new Intent(RtxGroupCardActivity.this, ModGroupActivity.class);
				intent.putExtra("GroupInfo", group);
				intent.putExtra("ModG", "groupName");
	            startActivityForResult(intent, 3);
			} else {

				makeTextShort("只有群主和管理员才能修改");
			}

		//修改群昵称
		} else if (id == R.id.nickNameLayout) {
			intent = new Intent(RtxGroupCardActivity.this,ModGroupActivity.class);
			intent.putExtra("GroupInfo", group);
			intent.putExtra("ModG", "nickName");
			// The nickname screen gets the shown nickname; any role may open it.
			intent.putExtra("NickName", nickName.getText().toString());
			startActivityForResult(intent, 2);

		//清空聊天记录
		} else if (id == R.id.clearChatLayout) {
			clearHistoryDialog();

		//退出群聊
		} else if (id == R.id.exitBtn) {
			delGroupDialog();

			//改变群头像
		} else if (id == R.id.gp_no_head_image) {
				member = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
				if ("2".equals(member.getRole()) || "1".equals(member.getRole())) {
					showDialog();
				} else {
					makeTextShort("只有群主和管理员才能修改");
				}

		} else if (id == R.id.groupqr) {
					intent = new Intent(RtxGroupCardActivity.this,RtxGroupQRActivity.class);
					intent.putExtra("GroupInfo", group);
					startActivity(intent);
		} else if (id == R.id.gp_head_image) {
						member = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
						if ("2".equals(member.getRole()) || "1".equals(member.getRole())) {
							showDialog();
						} else {
							makeTextShort("只有群主和管理员才能修改");
						}

		} else if (id == R.id.gp_managegroup) {


					intent = new Intent(mContext, Gp_MenageGroupActivity.class);
					intent.putExtra("GroupInfo", group);
					startActivity(intent);

		} else if (id == R.id.gp_foudhistroy) {
					intent = new Intent(mContext, Gp_SearchHisActivity.class);
					intent.putExtra("GroupInfo",group);
					group.setType(10);
					startActivity(intent);

		} else if (id == R.id.chatpicvid) {
					intent = new Intent(mContext, ChatFileActivity.class);
					intent.putExtra("GroupInfo",group);
					startActivity(intent);
		} else if (id == R.id.chatfilevid) {
			intent = new Intent(mContext, ChatFile2Activity.class);
			intent.putExtra("GroupInfo",group);
			startActivity(intent);
		} else if (id == R.id.livevideo) {
			intent = new Intent(this, VideoLiveFileActivity.class);
			intent.putExtra("group", group);
			startActivity(intent);
		} else if (id == R.id.gp_datanews) {
			intent = new Intent(this, UrlWebViewActivity.class);
			intent.putExtra("showtitle",true);
			// The page URL carries the group id and the user id encrypted by AES.encryptForPHP
			// with a "php" prefix; the logs below print the URL without the user part.
			intent.putExtra("webview",GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/sjzb/index.php/home/index/index?group_id="+group.getId()+"&userId="+"php"+aes.encryptForPHP(self.getId()));
			Log.d("RtxGroupCardActivity",GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/sjzb/index.php/home/index/index?group_id="+group.getId());
			Log.d("RtxGroupCardActivity",self.getId());
			intent.putExtra("title","图文推送");
			startActivity(intent);
		} else if (id == R.id.gp_group_notice) {
			intent = new Intent(this, QueryGroupNoticeListActivity.class);
			intent.putExtra("group_id", group.getId());
			startActivity(intent);
		}
	}
	//改变群头像
	private void showDialog() {
		// Offers the gp_head_card items: index 0 picks from the album, index 1 takes a photo. Both
		// need external storage, and each goes on only when PermissionUtils reports that no
		// permission request is needed; otherwise nothing starts here.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setItems(R.array.gp_head_card, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								Tracker.onClick(d, which);
								switch (which) {

								case 0:
									if (!FileUtils.hasSdcard()) {
										Toast.makeText(RtxGroupCardActivity.this, "未找到存储卡，无法找到相册！",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										if(!PermissionUtils.shouldRequestPermissionTAKEPHOTOS(RtxGroupCardActivity.this, true)){
											// 从相册中选择照片
											doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
										}
									}

									break;
								case 1:
									if (!FileUtils.hasSdcard()) {
										Toast.makeText(RtxGroupCardActivity.this, "未找到存储卡，无法存储照片！",
												Toast.LENGTH_SHORT).show();
										return;
									} else {
										if(!PermissionUtils.shouldRequestPermissionTAKEPHOTOS(RtxGroupCardActivity.this, true)){
										// 打开照相机，并获取照片
										doHandlerPhoto(PIC_FROM_CAMERA);
										}
									}
									break;
								}
							}
						});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Tracker.onClick(dialog, which);
						dialog.dismiss();
					}
				});
		dialog.create().show();
	}

	//清除聊天记录
	private void clearHistoryDialog() {
		// After confirmation the server is asked to clear the session first. Only on onOK are
		// local messages deleted, the session list entry updated and the stored sequence numbers
		// for the session removed. isCleared then makes back return 10.
		new cn.velnonia.tools.AlertDialog(activity).builder().setTitle("提醒")
				.setMsg("清空聊天记录?")
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						MarsServiceProxy.send(new CMD_SessionOpt_TaskWrapper("CLEAR", group.getSessionName(),"") {
							@Override
							public void onOK() {
								GpApplication.getInstance().dbhelper.deleteHistory(self.getId(), group.getSessionName());
								GpApplication.getInstance().dbhelper.UpdateNearWhenClearHistory(self.getId(), group.getSessionName());
								seqNumberDao.deleteById(self.getId(), group.getSessionName());
								isCleared = true;
							}
							@Override
							public void onError() {
								makeTextShort("操作失败");
							}
						});
					}
				}).setNegativeButton("取消", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
					}
				}).show();
	}
	
	@Override
	protected void onResume() {
		// Group info is reread each time the card comes to the front, so edits made in child
		// screens show up without recreating the activity.
		updateGroupinfo();
		super.onResume();
	}

	/**
	 * Name and notice come from a fresh DB copy, group1, while the head uses the head id of the
	 * group field, which UploadPicTask and onActivityResult keep current. The manage row is shown
	 * only to role "2" in groups not of type "D". Any exception, such as a missing DB row, is
	 * printed, and the views not yet set keep their old state.
	 */
	private void updateGroupinfo() {
		try {
			Group group1 = groupDao.findGroup(self.getId(), group.getId());
			groupName.setText(group1.getName());
			String headId = group.getHeadID();
			String groupId = group.getId();
			if (headId != null && headId.contains("http")) {
				ImageLoader.getInstance().displayImage(headId, quanhead, CommonUtil.Groupoptions);
				quanhead.setVisibility(View.VISIBLE);
				noHeadImage.setVisibility(View.GONE);
			} else {
				quanhead.setVisibility(View.GONE);
				noHeadImage.setVisibility(View.VISIBLE);
				quanhead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
				String key = BitmapUtil.imagekey(this, groupId);
				Bitmap bm = ImageLoader.getInstance().getMemoryCache().get(key);
				if (bm != null) {
					quanhead.setImageBitmap(bm);
				} else {
					File file = ImageLoader.getInstance().getDiskCache().get(key);
					if (file == null || !file.exists() || file.length() <= 0) {
						ArrayList<String> listHead = BitmapUtil.getlistHead(this, groupId);
						if (listHead.size() == 0) {
							quanhead.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.gp_groups));
						} else {
							ArrayList<Bitmap> listBitmap = new ArrayList<>();
							getArrayImage(listHead, quanhead, 0, listBitmap, key);
						}
					} else {
						Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
						quanhead.setImageBitmap(bitmap);
					}
				}
			}
			// A blank notice hides the notice row; otherwise its text is shown.
			if (group1.getNotice().trim()==null || group1.getNotice().trim().equals("")) {
				quanNotic2.setVisibility(View.GONE);
			} else {
				quanNotic2.setVisibility(View.VISIBLE);
				groupNotic.setText(group1.getNotice());                                       
				}		
			UserInfo u = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
			if(u == null){
				Log.d("RtxGroupCardActivity","user not exist");
			}else {
				if ("2".equals(u.getRole())&&!group.getG_type().equals("D")) {
					groupMenage.setVisibility(View.VISIBLE);
				} else {
					groupMenage.setVisibility(View.GONE);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/** 删除群或退出群 */
	private void delGroupDialog() {
		// Picks the prompt by type and role: type "C" asks to exit, role "2" asks to dissolve, and
		// others ask to delete and exit.
		String msg;
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.gp_MyDialog2));
		//如果是讨论组,对话框提醒信息
		if (group.getG_type().equals("C")) {
			builder.setTitle("退出该群?");
			msg = "退出该群?";
		} else {
			UserInfo u = groupDao.findGroupMem(group.getId(), self.getId(),self.getId());
			if("2".equals(u.getRole())){
				msg = "是否解散该群?";
				builder.setTitle("是否解散该群?");
			}else {
				msg = "删除并退出该群?";
				builder.setTitle("删除并退出该群?");
			}
		}
		new cn.velnonia.tools.AlertDialog(activity).builder().setTitle(msg)
				.setPositiveButton("确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						try {
							progressDialog.setMessage("正在退出");
							progressDialog.show();
							// The role is read again at confirm time, and "0" is used when no
							// member row exists. Role "2" sends a delete-group command; any other
							// role sends a delete-member command for the caller. Both close with
							// result 1 on success; on failure the progress dialog closes and a
							// toast shows.
							UserInfo u = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
							String role = "0";
							if (u != null) {
								role = u.getRole();
							}
							if("2".equals(role)){
								MarsServiceProxy.send(new CMD_DeleteGroup_TaskWrapper(group.getId()) {
									@Override
									public void onOK() {
										setResult(1);
										finish();
									}
									@Override
									public void onError() {
										progressDialog.dismiss();
										ToastUtils.makeTextShort(activity,"解散群失败");
									}
								});
							}else {
								MarsServiceProxy.send(new CMD_DeleteGroupMember_TaskWrapper(group, self.getId()) {
									@Override
									public void onOK() {
										setResult(1);
										finish();
									}
									@Override
									public void onError() {
										progressDialog.dismiss();
										ToastUtils.makeTextShort(activity,"删除失败");
									}
								});
							}
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}).setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
			}
		}).show();

	}



	@Override
	public void processMessage(Message msg) {
		// Handles pushed messages: 2013 refreshes the info, 319 closes with result 1, 320 shows
		// the text in obj, and 2017 closes only when obj equals this group's "G" session name.
		// 322, 323 and any other codes do nothing.
		switch (msg.what) {

			case 2013:

					updateGroupinfo();
					break;
			case 319:
				setResult(1);
				finish();
				break;
			case 320:
				makeTextLong(msg.obj.toString());
				break;
			case 322:
				break;
			case 323:
				break;

			case 2017:
				Log.d("RtxGroupCardActivity processMessage CANCEL_MENU", msg.obj + " " + group.getId());
				if (msg.obj.equals("G" + group.getId())) {
				    setResult(1);
				    finish();
				}
			break;
		}
	}
	
	//刷新Adapter
	private void refreshAdapter() {
		// Reloads members, labels and grid. The count label shows state-"1" members over all
		// members, e.g. 12 of 15 gives "(12/15)". A name containing a comma shows the gp_noset
		// string instead. The nickname is taken from the caller's own row in glist, and a blank
		// notice hides the notice row.
		glist=(ArrayList<UserInfo>) groupDao.findGroupMemwithstate(group.getId(), self.getId(), "1");
		ArrayList<UserInfo> platformMemList=(ArrayList<UserInfo>) groupDao.findGroupMem(group.getId(), self.getId());
		for (int i = 0; i < glist.size(); i++) {
			Log.i("RtxGroupCardActivity", "refreshAdapter:" + glist.get(i).getName() + " " + glist.get(i).getHeadID());
		}
		gp_allmember.setText("全部群成员("+glist.size()+"/"+platformMemList.size()+")");

		//显示名字
		if (group.getName().contains(",")) {

			groupName.setText(R.string.gp_noset);
		} else {
			
			groupName.setText(group.getName());
		}

		for(UserInfo gm: glist) {
			if (self.getId().equals(gm.getId())) {
					nickName.setText(gm.getName());

			}
		}
		
		
		//群公告栏目
		  if (group.getNotice().trim()==null || group.getNotice().trim().equals("")) {
		quanNotic2.setVisibility(View.GONE);
		} else {
		quanNotic2.setVisibility(View.VISIBLE);
		groupNotic.setText(group.getNotice());
		}
		  DisplayMetrics dm = new DisplayMetrics();  
	        //取得窗口属性  
	        getWindowManager().getDefaultDisplay().getMetrics(dm);  
	        //窗口的宽度  
	        int screenWidth = dm.widthPixels;  
	  
	        // Gridview大小  
	        ViewGroup.LayoutParams params = myGridView.getLayoutParams();  
	  
	        // 判断记录数是否是4的倍数  
	        if (myAdapter.getCount() % 4 == 0) {  
	            // Each row counts as the screen width over 3.5, minus 45px for every row after the
	            // first. For 1080px and 8 items: 1080/3.5 = 308.57, times 8 over 4 gives 617.14,
	            // minus 45 gives 572. For 6 items: 2 rows times 308.57 minus 45 also gives 572.
	            params.height = (int) ((screenWidth / 3.5 * myAdapter.getCount()) / 4 - 45 * ((myAdapter.getCount() / 4) - 1));  
	        } else {  
	            params.height = (int) ((myAdapter.getCount() / 4 + 1) * (screenWidth / 3.5) - 45 * ((myAdapter.getCount() / 4)));
	        }  
	  
	        myGridView.setLayoutParams(params);  
	  
	        // The overridden notifyDataSetChanged measures the rows and sets the grid height
	        // again, so that measurement decides the final height.
	        myAdapter.notifyDataSetChanged();  
	  
	    }

	  /**
	   * Shows up to 40 members, followed by an add tile and a delete tile for role "2" or "1". The
	   * role is read once, at construction, so showDelete keeps that value. isDeleteClicked
	   * switches member tiles into delete mode.
	   */
	  class MyAdapter extends BaseAdapter{

		  private int size;
		private boolean showDelete = false;
		private boolean isDeleteClicked = false;
		public MyAdapter(){
			UserInfo u = groupDao.findGroupMem(group.getId(), self.getId(), self.getId());
			String role = "0";
			if(u != null){
				role = u.getRole();
			}
				if ("2".equals(role) || "1".equals(role)) {
					showDelete = true;
				}
			}
		@Override
		public int getCount() {

			// Stores the capped member count in size, which getItem and getView use to tell
			// members from the two extra tiles. getCount must therefore run before them, as the
			// grid's own calls ensure. E.g. 45 members with showDelete gives size 40 and 42 items:
			// position 40 is add and 41 is delete.
			if(glist.size() <= 40){
                size = glist.size();
            }else{
				size = 40;
            }
            if(showDelete){
                return size + 2;
            }else {
                return size;
            }
		}
		
		@Override
		public Object getItem(int position) {
			// Member tiles return their own position as the item; the two extra tiles return null.
			if(position < size){
                return position;
            }else {
                return null;
            }
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			// Counts members that could be removed: those that are not the caller and not role "1"
			// or "2". With none left, delete mode is turned off, so removing the last such member
			// returns the tiles to normal. The grid is then resized before it redraws.
			int s = 0;
			for (int i = 0; i < glist.size(); i++) {
				if(!glist.get(i).getId().equals(self.getId()) && !glist.get(i).getRole().equals("1") && !glist.get(i).getRole().equals("2")){
					s++;
				}
			}
			if(s == 0){
            	isDeleteClicked = false;
			}
			setListViewHeightBasedOnChildren(myGridView);
			super.notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				// Tiles are recycled through ViewHolder, so every branch below resets visibility
				// and listeners for views that a previous position may have changed.
				ViewHolder holder = null;
			if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(RtxGroupCardActivity.this).inflate(R.layout.gp_item_gv_rtcgroupcard, null);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
				holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
				holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
				holder.ivDelete1 = (ImageView) convertView.findViewById(R.id.iv_delete1);
				//自定义图片宽高
                DisplayMetrics dm = new DisplayMetrics();
                //取得窗口属性
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                //窗口的宽度
                int screenWidth = dm.widthPixels;
                ViewGroup.LayoutParams params = holder.ivHead.getLayoutParams();
                // Head, add and delete images are squares one sixth of the screen width, e.g.
                // 180px on a 1080px screen, and the name is as wide.
                params.width = screenWidth / 6;
                params.height = screenWidth / 6;
                holder.ivHead.setLayoutParams(params);
                holder.ivAdd.setLayoutParams(params);
                holder.ivDelete1.setLayoutParams(params);
                ViewGroup.LayoutParams params1 = holder.tvName.getLayoutParams();
                params1.width = screenWidth / 6;
                holder.tvName.setLayoutParams(params1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if(position < size) {
                holder.ivDelete1.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.GONE);
                holder.ivHead.setVisibility(View.VISIBLE);
                holder.ivHead.setTag(glist.get(position).getHeadID());
                ImageLoader.getInstance().displayImage(glist.get(position).getHeadID(), holder.ivHead, CommonUtil.UserInfooptions);
                holder.tvName.setText(glist.get(position).getName());
                holder.tvName.setVisibility(View.VISIBLE);
                if (isDeleteClicked) {
                    // In delete mode the caller and roles "1" and "2" cannot be removed, so they
                    // get no badge and no click.
                    if(glist.get(position).getId().equals(self.getId()) || glist.get(position).getRole().equals("1") || glist.get(position).getRole().equals("2")){
                        holder.ivDelete.setVisibility(View.INVISIBLE);
						holder.ivHead.setOnClickListener(null);
                    }else {
                        holder.ivDelete.setVisibility(View.VISIBLE);
						holder.ivHead.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Tracker.onClick(v);
								// Checked again at click time against the current glist, since a
								// refresh may have changed which member sits at this position.
								if (!glist.get(position).getId().equals(self.getId()) && !glist.get(position).getRole().equals("1") && !glist.get(position).getRole().equals("2")) {
									MarsServiceProxy.send(new CMD_DeleteGroupMember_TaskWrapper(group, glist.get(position).getId()) {
										@Override
										public void onOK() {
											// After the server removes the member, the list is
											// reloaded, and notifyDataSetChanged may leave delete
											// mode.
											refreshAdapter();
										}

										@Override
										public void onError() {
											ToastUtils.makeTextShort(activity, "删除失败");
										}
									});
								}
							}
						});
                    }
				}else {
					holder.ivDelete.setVisibility(View.INVISIBLE);
					holder.llRoot.setOnClickListener(null);
					// In normal mode a head click opens that member's card, with the member object
					// and a flag marking the group origin.
					holder.ivHead.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							Intent intent = new Intent(mContext,RtxPersonCardsActivity.class);
							intent.putExtra("info", (Serializable) glist.get(position));
							intent.putExtra("isFromGroup", true);
							startActivity(intent);
						}
					});
                }
            } else if(position == size) {
				holder.ivDelete1.setVisibility(View.GONE);
				holder.ivHead.setVisibility(View.GONE);
				holder.ivAdd.setVisibility(View.VISIBLE);
				holder.tvName.setText("添加");
				holder.tvName.setVisibility(View.INVISIBLE);
				holder.ivDelete.setVisibility(View.INVISIBLE);
				holder.llRoot.setOnClickListener(null);
				holder.ivAdd.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						// The ids of all group members go to the picker along the group; its
						// result comes back as request 1, which reloads the members.
						ArrayList<UserInfo> memberList = (ArrayList<UserInfo>) groupDao.findGroupMem(group.getId(),self.getId());
						ArrayList<String> memberIdList = new ArrayList<>();
						for (UserInfo temp : memberList) {
								memberIdList.add(temp.getId());
						}

						Intent intent = new Intent(RtxGroupCardActivity.this, CreatChatRoomActivity.class);
						intent.putStringArrayListExtra("Member",memberIdList);
						intent.putExtra("Group",group);
						startActivityForResult(intent, 1);
					}
				});
            }else if(position == size + 1) {
				holder.ivHead.setVisibility(View.GONE);
				holder.ivAdd.setVisibility(View.GONE);
				holder.ivDelete1.setVisibility(View.VISIBLE);
				holder.tvName.setText("删除");
				holder.tvName.setVisibility(View.INVISIBLE);
				holder.ivDelete.setVisibility(View.INVISIBLE);
				holder.llRoot.setOnClickListener(null);
				// The delete tile toggles delete mode on and off and redraws the grid.
				holder.ivDelete1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Tracker.onClick(v);
						if(isDeleteClicked){
							isDeleteClicked = false;
							notifyDataSetChanged();
						}else {
							isDeleteClicked = true;
							notifyDataSetChanged();
						}
					}
				});
			}
			return convertView;
		}
		}
	  /**
	   * Caches the views found once per inflated tile.
	   */
	  static class ViewHolder {
		ImageView ivHead,ivDelete,ivAdd,ivDelete1;
		TextView tvName;
		LinearLayout llRoot;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println(resultCode);
		// A result code of 0, RESULT_CANCELED, is ignored for every request, including the camera
		// and crop steps.
		if(resultCode == 0)
			return;
		switch (requestCode) {
		case 1:
			Log.d("RtxGroupCardActivity","RESULT_FIRST_USER:1");
			getGroupMember();
			glist.clear();
			refreshAdapter();
			break;
		case 2:
			refreshAdapter();
			break;
		case 3:
			// The editor returns the updated group under "Group", which replaces the field so the
			// redraw and later edits use it.
			group = (Group) data.getSerializableExtra("Group");
			refreshAdapter();
			break;
		case 4:
			// When the member list returns 1, this card also closes with 1.
			if(resultCode == 1)
			{
				setResult(1);
				finish();
			}
			break;
		case -1:
			makeTextShort("获取图片失败");
			break;
		case PIC_FROM＿LOCALPHOTO://选取图片
			try {
				if (photoUri != null){
					// The picker's returned path is mapped to a MediaStore content Uri by
					// getContentUri and cropped into photoUri; the third argument is the request
					// code, here 7.
					CropImageUri(getContentUri(data.getData().getPath()), photoUri, RESULT_CODE);
				} else {
					makeTextLong("图片获取失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case PIC_FROM_CAMERA://拍照
			switch (resultCode) {
				case Activity.RESULT_OK:
					try {
						// The camera already wrote to photoUri, so the crop reads and writes the
						// same file.
						CropImageUri(photoUri, photoUri, RESULT_CODE);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			break;
		case RESULT_CODE:
			progressDialog.setMessage("正在上传");
			progressDialog.show();
			// The cropped file at imageFileName is uploaded; the progress dialog is closed in
			// onPostExecute.
			new UploadPicTask(imageFileName).execute();
			break;
		}
	}

	private Uri photoUri;
	/**
	 * Prepares workgroup/upload.jpeg on external storage, creating the folder and file when
	 * absent. It records the path in imageFileName and a file Uri in photoUri, then opens the
	 * in-app picker (request 5) or the camera writing to photoUri (request 6). The same file is
	 * reused each time, so each capture overwrites the last. Any exception shows a toast and
	 * starts nothing.
	 */
	private void doHandlerPhoto(int photoType) {
		File tempFile = null;
		try {
			File path = new File(Environment.getExternalStorageDirectory(),
					"/workgroup");
			if (!path.exists()) {
				path.mkdirs();
			}
			tempFile = new File(path, "upload.jpeg");
			imageFileName = tempFile.getPath();
			if(!tempFile.exists()){
				tempFile.createNewFile();
			}
			System.out.println("photoUri========="+Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT > 23 ) {//这个说明系统版本在7.0以上，不允许在app中传递 file:// Uri
				System.out.println("photoUri=========");
				StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
				StrictMode.setVmPolicy(builder.build());
				builder.detectFileUriExposure();
			}


			photoUri = Uri.fromFile(tempFile);
			System.out.println("photoUri"+photoUri);
			if (photoType == PIC_FROM＿LOCALPHOTO) {
				Intent intent = getCropImageIntent();
				startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, PIC_FROM_CAMERA);
			}
		} catch (Exception e) {
			System.out.println("HandlerPicError");
			Log.i("HandlerPicError", "处理图片出现错误");
			makeTextShort("处理图片出现错误");
		}
	}

	public Intent getCropImageIntent() {
		// The picker is told, through the "from" extra, that it serves a head image.
		Intent intent = new Intent(this, ImagePickerActivity.class);
		intent.putExtra("from","head");
		return intent;
	}

	/**
	 * 裁剪图片
	 */
	private void cropImageUriByTakePhoto() {
		// Crops photoUri with the 600x600 square settings from setIntentParams, and the result
		// comes back under request 5.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		setIntentParams(intent);
		startActivityForResult(intent, PIC_FROM＿LOCALPHOTO);
	}

	/**
	 * 设置公用参数
	 * @param intent
	 *            用于设置和裁剪有关的参数
	 */
	private void setIntentParams(Intent intent) {
		// Requests a 1:1 crop scaled to 600x600, saved as JPEG into photoUri instead of being
		// returned as inline data.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press acts, not auto-repeats, and it returns the same 10 or 9 result
		// as the back icon.
		if ( (keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount()==0) ) {
			if(isCleared){
				setResult(10);
			}else {
				setResult(9);
			}			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 切图
	 */
	private void CropImageUri(Uri cropuri,Uri saveuri,  int outputY) {
		// Asks the system crop activity for a 1:1, 200x200 JPEG of cropuri, written to saveuri,
		// with upscaling allowed. The outputY parameter is used only as the request code, not as a
		// size.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(cropuri,"image/*");// mUri是已经选择的图片Uri
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);/* 裁剪框宽高的比例 */
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);/* 裁剪后输出图片的尺寸大小 */
		intent.putExtra("outputY", 200);

		// 如果你在intent中指定了URI，返回的Intent中则不包含图像数据。需要你自己解析它，一般来说
		//它建议你用这个方法来处理大尺寸的图片，这样能防止OOM。
		intent.putExtra(MediaStore.EXTRA_OUTPUT, saveuri);
		intent.putExtra("return-data", false);

		//系统默认的是false，它会最小化的缩放图像到合适的尺寸，而不会自动放大到合适的尺寸。\
		// 如果它设置为true，则可能会对图像进行放大，为了适应合适的尺寸。最小的设置为outputX,outputY。
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, outputY);
	}

	/**
	 * Get URI method
	 */
	   public Uri getContentUri(String filePath) {
		  // Walks every image row in MediaStore and returns the media Uri with the _ID of the row
		  // whose DATA path equals filePath, or null when none matches. managedQuery ties the
		  // cursor's lifetime to this activity.
		  Uri image_uri = Uri.parse("content://media/external/images/media");
		  Cursor cursor =managedQuery(
		  MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,null,"bucket_display_name");
		  cursor.moveToFirst();
		  Uri  uri = null;
		  while (!cursor.isAfterLast()) {
		  String data = cursor.getString(cursor
		  .getColumnIndex(MediaStore.MediaColumns.DATA));
		  if (filePath.equals(data)) {
		  int ringtoneID = cursor.getInt(cursor
		       .getColumnIndex(MediaStore.MediaColumns._ID));
		  uri = Uri.withAppendedPath(image_uri, "" +ringtoneID);
		  break;
		    }
		  cursor.moveToNext();
		    }
		  System.out.println("yzu++++uri::"+uri);
		  return uri;
		    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("group",group);
	}

	/**
	 * Uploads the image at fileList off the main thread, then parses the JSON reply on the main
	 * thread. A "success" result sets the returned thumbnail_id as the group head and sends a
	 * modify-group command. Its onOK stores the id in the session and group tables and shows the
	 * new head.
	 */
	public class UploadPicTask extends AsyncTask<String, Integer, String> {

		private String fileList=null;

		public UploadPicTask(String fileList){
			this.fileList=fileList;
		}

		@Override
		protected String doInBackground(String... messageBodies) {

			String result = "";
			File file = new File(fileList);
			// A missing file reports 102 and returns an empty result, which onPostExecute also
			// treats as a failed upload.
			if(file.exists()){
				result=uploadFile(fileList);
			}else{
				Message message = Message.obtain();
				message.what = 102; //文件不存在
				message.obj = "文件不存在";
				sendMessage(message);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			progressDialog.dismiss();
			System.out.println("result:"+result);
			// A null or empty reply sends 106 with the file path; a JSON parse error is only
			// printed.
			if(result!=null && !"".equals(result)){
				try {
					JSONObject data = new JSONObject(result);
					JSONObject optJSONObject = data.getJSONObject("uploadFile_response");
					String result1 = optJSONObject.getString("result");
					if(result1.equals("success")){
						final String thumbnailId = optJSONObject.optString("thumbnail_id");
						group.setHeadID(thumbnailId);
						MarsServiceProxy.send(new CMD_ModifyGroupInfo_TaskWrapper(group) {
							@Override
							public void onOK() {
								GpApplication.getInstance().dbhelper.updateNearheadId(self.getId(), RtxGroupCardActivity.this.group.getSessionName(), thumbnailId);
								groupDao.updateGroupheadId(self.getId(), RtxGroupCardActivity.this.group.getId(), thumbnailId);
								// The view update is posted to the UI thread from the command
								// callback.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ImageLoader.getInstance().displayImage(thumbnailId, quanhead, CommonUtil.Groupoptions);
										noHeadImage.setVisibility(View.GONE);
										quanhead.setVisibility(View.VISIBLE);
									}
								});
							}

							@Override
							public void onError() {
								ToastUtils.makeTextShort(activity, "修改群头像失败");
							}
						});
					}else{
						String reason = optJSONObject.optString("reason");
						Message message = Message.obtain();
						message.what = 106; //接口返回失败
						message.obj = "失败原因：" + reason;
						sendMessage(message);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else {
				Message message = Message.obtain();
				message.what = 106; //接口返回失败
				message.obj = fileList + "" + "上传失败";
				sendMessage(message);
			}
			// Message 104 is sent at the end of every onPostExecute, whether the upload worked or
			// not.
			Message message = Message.obtain();
			message.what = 104; //上传处理结束
			sendMessage(message);
		}
		@Override
		protected void onProgressUpdate(Integer... progress){

		}

		public String uploadFile(String pathName) {
			HttpUploader httpUploader = new HttpUploader(new HttpUploader.ProgressListener() {
                @Override
                public void currentLength(long length, long bodyLength) {
                    // Reports percent done, e.g. 512 of 2048 bytes gives 25; onProgressUpdate
                    // ignores it.
                    publishProgress((int)((float)length/bodyLength*100));
                }
            });
			// The file is sent to the gp_http_base address plus "/head", and the server's reply
			// text is returned as is.
			String result = httpUploader.uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/head",pathName);
			return result;
		}
	}
}
