/*
 * Screen for backing up videos: it shows how many videos the server holds, toggles automatic
 * backup and the WiFi-only mode, opens a folder picker, starts or pauses uploads and resets the
 * backup selection. On creation it shows the count passed in the intent, then asks for a fresh
 * count through a CountOperate; the reply reaches onResponse as event 57 and is forwarded as
 * message 2 to the handler, which rewrites the total label. While resumed, a broadcast receiver
 * follows backup, upload, WiFi and mobile-network notices and switches between the uploading panel
 * and the total label. Settings persist through ActionDB, while the BackupRealtime singleton holds
 * the live flags set before BackUpTask.exec is called.
 */
package com.galnovik.android.melridex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.task.images.BackUpTask;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.Count;

public class VideoBackUpActivity extends BaseHttpActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private int initGridViewBackgroundColor = -4739417;

	private HeadBar headBar;

	private View btnViewVideos;

	private TextView backtxt;

	private int videocount = 0;

	private Boolean expand = false;

	public static Integer BACKUP_START = 0;
	public static Integer BACKUP_ALL = 1;
	public static Integer BACKUP_SECTION = 2;

	CheckBox checkBox;
	CheckBox checkBoxMode; 

	/**
	 * Prefix text for the total label; the count is appended to it each time the label is drawn,
	 * in onCreate and in handler message 2.
	 */
	private String jumpstr = null;
	private TextView totalCountView;

	private TextView needSend;
	private TextView countSend;
	
	// 需要备份的文件数量
	private TextView notsend;

	private View sendinfoView;

	// 视频最新上传的进度
	private int _pro = 0;

	/**
	 * The ring doubles as the start/pause button: its inner text, "开始" or "暂停", is the state that
	 * onClick reads to decide whether to start or pause.
	 */
	private CircleProgressBar upProgressBar;

	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts only update the screen
	 * while it is in the foreground.
	 */
	protected BroadcastReceiver backupVideosReceiver = new UploadBroadReceiver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_video_backup);

		headBar = (HeadBar) findViewById(R.id.lw_headbar);
		btnViewVideos = findViewById(R.id.lw_btn_view_videos);
		upProgressBar = (CircleProgressBar)findViewById(R.id.lw_video_upload_progress);
		upProgressBar.setSubtractLine(6);
		
		
		backtxt = (TextView) findViewById(R.id.lw_backup_view_txt);


		headBar.getRightItem().setOnClickListener(this);
		btnViewVideos.setOnClickListener(this);
		// 界面的默认状态
		jumpstr = getString(R.string.ls_lw_video_back_totalcount);
		totalCountView = (TextView) findViewById(R.id.lw_backup_total_count);
		needSend = (TextView) findViewById(R.id.lw_video_upload_needsend);
		countSend = (TextView) findViewById(R.id.lw_video_upload_countsend);
		sendinfoView = findViewById(R.id.lw_video_uploading_view);
		notsend = (TextView) findViewById(R.id.lw_back_image_not_send);
		
		
		findViewById(R.id.lw_btn_videos_clean).setOnClickListener(this);
		// init runs before the intent count is read. The server count from requestCount arrives
		// later through the handler and replaces the value shown here.
		init();
		// The extra is a decimal string, e.g. "12", which makes the label read jumpstr followed by
		// 12.
		videocount = Integer.valueOf(getIntent().getStringExtra("videocount"));
		totalCountView.setText(new StringBuilder(jumpstr).append(videocount));
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the factory state that requestCount set up.
		AutobackupImageOperateFactory.getInstance().destory();
	}

	public void init() {
		getResources().getDimensionPixelSize(
				R.dimen.ls_lw_photo_activity_gridview_height);
		requestCount();
		findViewById(R.id.btnChoosePhoto).setOnClickListener(this);

		/** 添加按钮的监听 */
		checkBox = (CheckBox) findViewById(R.id.switchAutobackup);
		checkBox.setOnClickListener(this);

		checkBoxMode = (CheckBox) findViewById(R.id.switchAutobackupMode);
		checkBoxMode.setOnClickListener(this);

		// Must run after both checkboxes are assigned above, because it sets their checked state.
		setButtonCheck();

		
		//设置需要备份的文件个数
		notsend.setText(new StringBuilder("需备份")
				.append(Integer.toString(BackupUtils.countNotSend(this,false)))
				.append("个"));
		
		upProgressBar.setOnClickListener(this);
	}

	/***
	 * 实现视频的数量请求
	 */
	private void requestCount() {
		
		// Resetting the factory before setParams gives each call a fresh set of operations; the
		// receiver calls this again when a backup finishes.
		AutobackupImageOperateFactory.getInstance().destory();
		AutobackupImageOperateFactory.getInstance().setParams(this);
		// 初始化数量相关的参数
		CountOperate countOperate = AutobackupImageOperateFactory.getInstance()
				.getBackupImageCountOperate();
		// This id must match case 57 in onResponse, or the reply is ignored.
		countOperate.setEventId(57);
		String[] types = new String[] { "videoes" };
		countOperate.setParams(true, types);
		countOperate.setOperateObject(getmHandler());
		countOperate.requestCount();
	}

	/**
	 * Maps the stored flags onto the checkboxes. Auto backup is checked only for "1", which also
	 * shows the folder and mode buttons; "0", null or any other value leaves it unchecked without
	 * hiding anything. Comparing from the literal side keeps a null value from throwing.
	 */
	public void setButtonCheck() {
		String autoBackupOn = ActionDB.getBackUpMeta(this,
				MelridexConst.AUTO_BACKUP_VIDEO);
		// 判断是否被选中
		if ("1".equalsIgnoreCase(autoBackupOn)) {
			checkBox.setChecked(true);
			setVisibility(true);
		} else if ("0".equalsIgnoreCase(autoBackupOn)) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(false);
		}

		String autoBackupWifiOn = ActionDB.getBackUpMeta(this,
				MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY);
		// A value that was never stored counts as on, so WiFi-only is the default.
		if (autoBackupWifiOn == null || "1".equalsIgnoreCase(autoBackupWifiOn)) {
			checkBoxMode.setChecked(true);
		} else {
			checkBoxMode.setChecked(false);
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galnovik.android.backup.videos");
		filter.addAction("com.galnovik.android.uploading");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");// 无线网络
		filter.addAction("com.galnovik.android.wifi.close.notice");// 无线网络取消
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// are not delivered; older versions have no such flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(backupVideosReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(backupVideosReceiver, filter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must stay paired with the registration in onResume; unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(backupVideosReceiver);
	}

	public class UploadBroadReceiver extends BroadcastReceiver {

		/**
		 * 当接受到有相关的广播的时候 进行消息的封装
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.galnovik.android.backup.videos")) {
				String type = (String) intent.getSerializableExtra("type");
				Integer count = (Integer) intent.getSerializableExtra("count");

				// "count" opens the uploading panel with the total to send and sets the button to
				// pause. "progress" updates the sent and needed numbers. "finish" asks for a fresh
				// count and returns to idle. Any other type also returns to idle.
				if (type.equalsIgnoreCase("count")) {
					isUploading(true);
					needSend.setText(Integer.toString(count));
					upProgressBar.setInnerViewText("暂停");
				} else if (type.equalsIgnoreCase("progress")) {
					Integer sentCount = intent.getIntExtra("videosSend", 0);
					countSend.setText(Integer.toString(sentCount));
					needSend.setText(Integer.toString(count));
				} else if (type.equalsIgnoreCase("totalCount")) {
					intent.getSerializableExtra("detail");
				} else if (type.equalsIgnoreCase("finish")) {
					requestCount();
					isUploading(false);
					upProgressBar.setInnerViewText("开始");
				} else {
					isUploading(false);
					upProgressBar.setInnerViewText("开始");
				}
			} else if ("com.galnovik.android.uploading".equals(action)) {//当前的文件的上传的数量
				// When video auto backup is off, the ring is cleared and the panel hidden, and the
				// detail is ignored.
				if (!BackupRealtime.getInstance().isAutoBackupVideo()) {
					upProgressBar.setProgress(0.0f);
					isUploading(false);
					return;
				}
				if (intent.hasExtra("detail")) {
					Details detail = (Details) intent
							.getSerializableExtra("detail");
					// Only details with the "bt_avi" icon are treated as video. Progress only
					// moves forward: with the ring at 40, a detail of 35 leaves it at 40.
					if (detail != null && "bt_avi".equals(detail.getIcon())) {
						_pro = detail.getProgress();
						if (_pro > upProgressBar.getProgress()) {
							upProgressBar.setProgress(_pro);
						}
					}
				}
			} else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)) {
				// WiFi changes are ignored while video auto backup is off.
				if (!BackupRealtime.getInstance().isAutoBackupVideo()) {
					return;
				}
				int flag = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
				// When WiFi is enabled, backup restarts after a 2000 ms delay. Any other state,
				// such as disabling, disabled or unknown, clears the ring and the panel.
				if (WifiManager.WIFI_STATE_ENABLED == flag) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							BackupRealtime.getInstance().setNeedBackup(true);
							BackUpTask.exec(true);
						}
					}, 2000);
				} else {
					upProgressBar.setProgress(0.0f);
					isUploading(false);
				}
			} else if ("com.galnovik.android.wifi.close.notice".equals(action)) {
				String mType = intent.getStringExtra("type");
				// Only notices whose type is "video" are shown on this screen.
				if ("video".equals(mType)) {
					Utils.MessageBox(VideoBackUpActivity.this, "已禁用2G/3G/4G网络下备份");
				}
			}
		}
	}

	/**
	 * Used both to launch the folder picker in onClick and to recognise its result here.
	 */
	protected static final int REQUEST_IMAGE_PICK = 2011;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked; a null data skips the whole block.
		if (requestCode == REQUEST_IMAGE_PICK && data != null) {
			try {
				if (data.hasExtra("data")) {
					// An empty selection returns without change. Otherwise the paths are stored
					// under "video", each is passed to the service's addNotify, and the backup
					// task runs. If video auto backup is off, a message tells the user to start
					// it.
					String[] images = data.getStringArrayExtra("data");
					if (images.length <= 0) {
						return;
					}
					ActionDB.updateBackUpMeta(this, "video", images);
					BackupRealtime.getInstance().setNeedBackup(true);
					MyService m = (MyService) MelridexContext.application
							.getOperationService().get();
					for (String image : images) {
						m.addNotify(image);
					}
					if (!BackupRealtime.getInstance().isAutoBackupVideo()) {
						Utils.MessageBox(this, "您需要点击开始或者开启自动备份视频后，系统将开始备份。");
					}
					BackUpTask.exec();
				}
			} catch (Exception e) {
				e.printStackTrace();
				MLog.e(getClass().getSimpleName(),
						"## create camera error : "
								+ (e.getMessage() == null ? "none error message"
										: e.getMessage()));
			}
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();

		// For user types other than 0 and 1, only the header's right button responds, by closing
		// the screen; every other click is ignored.
		if (MelridexContext.userType != 0 && MelridexContext.userType != 1) {
			if (id == R.id.lw_head_btn_right) { // 退出当前的界面
				finish();
				return;
			}

		} else {
			if (id == R.id.lw_btn_view_videos) { // 查看本地备份的视频
				Intent intent = new Intent(this, BackupViewActivity.class);
				intent.putExtra("type", "video");
				startActivity(intent);
			} else if (id == R.id.btnChoosePhoto) { // 选择备份视频目录
				// The folder picker opens only when check finds both network and SD card.
				if (!check()) {
					return;
				}
				Intent intent = new Intent(this, GridViewFolderActivity.class);
				intent.putExtra("flag", REQUEST_IMAGE_PICK);
				startActivityForResult(intent, REQUEST_IMAGE_PICK);
			} else if (id == R.id.switchAutobackup) { // 执行自动备份
				// A CheckBox has already toggled when its click listener runs, so isChecked gives
				// the new state.
				if (checkBox.isChecked()) {
					BackupRealtime.getInstance().setAutoBackupVideo(true);
					BackupRealtime.getInstance().setNeedBackup(true);
					// The "1"/"0" written here is what setButtonCheck reads back on the next
					// launch.
					ActionDB.updateBackUpMeta(this,
							MelridexConst.AUTO_BACKUP_VIDEO, "1");
					BackUpTask.exec();
				} else {
					BackupRealtime.getInstance().setAutoBackupVideo(false);
					ActionDB.updateBackUpMeta(this,
							MelridexConst.AUTO_BACKUP_VIDEO, "0");
				}

			} else if (id == R.id.switchAutobackupMode) { // 自动备份是否仅在WiFi下进行
				if (checkBoxMode.isChecked()) {
					BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(
							true);
					ActionDB.updateBackUpMeta(this,
							MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY, "1");
				} else {
					BackupRealtime.getInstance().setAutoBackupVideoOnlyWify(
							false);
					ActionDB.updateBackUpMeta(this,
							MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY, "0");
				}
			} else if (id == R.id.lw_head_btn_right) {
				finish();
			} else if (R.id.lw_video_upload_progress == id) {
				// Does nothing when no videos need backup. Inner text "开始" means idle, so the
				// click starts. Any other text, such as "暂停" or a percentage, pauses.
				if (BackupUtils.getVideoNeedBackCount(this)>0) {
					if ("开始".equalsIgnoreCase(upProgressBar.getInnerView().getText().toString())) {
						BackupRealtime.getInstance().setAutoBackupVideo(true);
						BackupRealtime.getInstance().setNeedBackup(true);
						upProgressBar.setInnerViewText("暂停");
						BackUpTask.exec();
					} else {
						BackupRealtime.getInstance().setAutoBackupVideo(false);
						BackupRealtime.getInstance().setNeedBackup(false);
						upProgressBar.setInnerViewText("开始");
					}
				}
			}else if(id == R.id.lw_btn_videos_clean){
				// Reset is refused while auto backup is stored as "1"; otherwise the stored
				// "video" selection is cleared and the result reported.
				String autoBackupOn = ActionDB.getBackUpMeta(this,
						MelridexConst.AUTO_BACKUP_VIDEO);
				if("1".equalsIgnoreCase(autoBackupOn)){
					Utils.MessageBox(this, "重置操作只能在关闭自动备份按钮后进行！");
				}else{
					if(ActionDB.cleanBackupMeta(this, "video")){
						Utils.MessageBox(this, "已重置，可以新设置备份");
					}else{
						Utils.MessageBox(this, "重置失败！");
					}
				}
			}
		}
	}

	/**
	 * Hides with GONE, so the layout closes the gap, unlike setButtomState, which uses INVISIBLE
	 * and keeps the space.
	 */
	public void setVisibility(boolean b) {
		if (b) {
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
			findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(
					View.VISIBLE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.GONE);
			findViewById(R.id.btnChoosePhoto).setVisibility(View.GONE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(View.GONE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.GONE);
		}
	}

	// 选择每个按钮是否显示
	public void setButtomState(Boolean b) {
		if (b) {
			findViewById(R.id.btnChoosePhoto).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackup).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackup_top).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackup_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.btnChoosePhoto).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackup).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackupMode).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackup_top).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnAutoBackup_bottom)
					.setVisibility(View.INVISIBLE);
			findViewById(R.id.btnChoosePhoto_bottom).setVisibility(
					View.INVISIBLE);
			findViewById(R.id.btnAutoBackupMode_bottom).setVisibility(
					View.INVISIBLE);
		}
	}

	/**
	 * Swaps between the uploading panel and the total label. On stop it clears the ring and
	 * replaces a percentage label such as "45%" with the done string; "开始" and "暂停" are left
	 * unchanged because the whole text must match.
	 */
	private void isUploading(boolean isUploading) {
		sendinfoView.setVisibility(isUploading ? View.VISIBLE
				: View.GONE);
		totalCountView.setVisibility(isUploading ? View.GONE
				: View.VISIBLE);
		if (!isUploading) { // 如果备份关闭或者备份完成，则将进度条清空
			upProgressBar.setProgress(0.0f);
			TextView upBtnTv = upProgressBar.getInnerView();
			if(upBtnTv.getText().toString().matches("\\d+%")){
				upBtnTv.setText(R.string.ls_lw_photo_upload_done);
			}
		}
	}
	
	/**
	 * 返回数据的回调操作
	 */
	@Override
	public void onResponse(int event, Bundle data, boolean success,
			String from, Object object, MelridexServerException exception) {
		// Only event 57 is handled and failed replies are dropped. The Count goes to the handler
		// as message 2, which updates the label.
		switch (event) {
		case 57://视频的数量
			if (!success)
				return;
			if (object instanceof Count) {
				Count count = (Count) object;
				Message msg = mHandler.obtainMessage(2, count);
				mHandler.sendMessage(msg);
			}
			break;
		}
	}
	
	// 是否可以继续
	public boolean check() {
		// 检测网络
		if (Utils.hasNoNet(this)) {
			return false;
		}
		// 检测SD卡
		if (Utils.hasNoSdcard(this)) {
			return false;
		}
		return true;
	}

	@Override
	public void initMHandler() {
		// Message 1 is ignored. Message 2 carries a Count whose videoes field is cast to int,
		// stored, and shown after jumpstr.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 获取失败
					break;
				case 2:// 需要在界面上体现视频的数量
					Count count = (Count) msg.obj;
					videocount = (int) count.videoes;
					totalCountView.setText(new StringBuilder(jumpstr).append(videocount));
					break;
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item clicks are only reported to the tracker; no other action follows.
		Tracker.onItemClick(parent, view, position, id);
	}

}
