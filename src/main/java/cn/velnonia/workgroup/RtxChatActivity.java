/*
 * Runs a one-to-one chat screen. It loads stored history for the target's session into
 * ChatContentAdapter, sends text, share, link, location, file, picture, voice and video messages,
 * and pulls older history on pull-to-refresh. Each outgoing message gets a random number that ties
 * together its list placeholder, its stored row, the send task's onOK/onError callbacks and later
 * upload results. Media are first uploaded by AsyncTasks, and the returned ids are then sent
 * through MarsServiceProxy. Sent messages wait in sendMsgs until a receipt removes them or
 * ReceiptTimerTask reports them as timed out, and server events arrive through processMessage as
 * numbered codes.
 */
package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatContentAdapter;
import cn.velnonia.custom.adapter.EmotionGridAdapter;
import cn.velnonia.custom.adapter.MyViewPagerAdapter;
import cn.velnonia.custom.adapter.MyPageAdapter;
import cn.velnonia.custom.interfaces.ReceiveInfoListener;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.VolumeViewer;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.ShareLinked;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmotion;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageInfoReceipt;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_QuerySessionMessages_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_CreateVideoCall_TaskWrapper;
import cn.velnonia.media.Recorder;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.BitmapCompressHelper;
import cn.velnonia.tools.ClipboardUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DataHelper;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, refresh and receive listener. The fields below hold view state shared by
 * the text, voice and panel input modes, the recording flow and the bookkeeping for multi-picture
 * uploads.
 */
public class RtxChatActivity extends RtxBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ReceiveInfoListener {

	private static final String TAG = "RtxChatActivity";
	private static final int PERMISSION_RECORDVIDEO_REQUEST = 1;
	private static final int PERMISSION_VIDEOLIVE_REQUEST = 2;
	private static final int PERMISSION_VIDEOMEETING_REQUEST = 3;
	protected EditText chat_input;
	protected ListView chat_list;
	protected Button chat_sendvoice, pop_btn, chat_voice, chat_keyboard;
	protected Button chat_send;
	protected ImageView backIcon;
	protected CheckBox must_read;
	protected LinearLayout buttom, bottom_voice;
	/**
	 * Set by onItemLongClick to the pressed item and read by onCreateContextMenu and
	 * onContextItemSelected, so the menu acts on the message that was last long-pressed.
	 */
	protected MessageInfo msgInfo;
	/**
	 * Copied from target's id in onCreate; used as the addressee of every outgoing message and of
	 * every send task.
	 */
	protected String receiveID;
	protected ChatContentAdapter adapter;
	protected ImageView volumeImg;

	private SwipeHelper mSwipeHelper;
	private Recorder recoder;// 录音类
	private Dialog mRecordDialog; // 录音dialog
	private VolumeViewer mVolumeViewer;
	private Handler handler;
	/**
	 * Set only in addMessageToUI, when an incoming message has subtype -128, the same value
	 * addSelfMessage uses for a message sent with must_read checked.
	 */
	private boolean hasUnRead = false;// 是否有未读消息
	private ReceiptTimerTask task;
	private Timer timer;
	/**
	 * Cleared by finish. The next ReceiptTimerTask run then cancels the timer instead of scanning
	 * sendMsgs.
	 */
	private boolean isRunTimer = true;// 开启回执消息超时判断
	/**
	 * A Vector, because it is touched both on the UI thread (adds) and on the Timer thread
	 * (timeout scan). Entries leave it either through receiveReceipt or when ReceiptTimerTask
	 * finds them too old.
	 */
	private Vector<MessageInfo> sendMsgs; // 所有发送的消息列表

	/********************************************* 表情 **********************************************************/
	private ImageView[] imageViews;
	private ImageView imageView;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;
	private ArrayList<View> dots;
	private LinearLayout bottom_vp;
	private LinearLayout bottom_emotion;
	private RelativeLayout newInputGroup;
	private Button pop_emotion;
	private View textfucos;

	/***********************************************************************************************************/
	/****************************************** GidView ********************************************************/
	private MyViewPagerAdapter vadapter;
	private ViewPager myviewPager;
	private SimpleAdapter gvAdapter;
	private List<Map<String, Object>> data_list;
	private ArrayList<GridView> gridViewList;
	private ViewGroup group;
	/**********************************************************************************************************/

	private UserInfo selfInfo, target;
	private SeqNumberDao seqNumberDao;
	/************************************************************************************/

	private PopupWindow pw;
	private View speaklayout;

	private PopupWindow pw_listen;
	private View listenLayout;

	/*****************************************************************/
	private UserInfoDao userInfoDao;
	private RelativeLayout bottom;
	private ViewGroup main;
	/*****************************************************************/
	private ImageView rightIv;
	private ShareLinked share;

	private MD5 md5;// 文件名加密

	private String send_face;
	/**
	 * Stays empty until createDir sets it. matrixImage builds its compressed copy's path from it,
	 * so the album flow calls createDir in itemClickEventPicture before the picker opens.
	 */
	String dirPath = "";
	/**
	 * The static AdapterHandler reaches the database through this field, since a static nested
	 * class holds no reference to the activity.
	 */
	private static Context context;// Cause memory leak
									// warning:需要该Handler所在的Activity才有意义
	/***********************************************************************************/
	private boolean mpIsPlaying = false;// 音频是否在播放
	private MediaPlayer mp;
	private ImageView voice_play_icon;

	private MyProgressDialog progressDialog;
	private ProgressBar progress;

	// view
	private TextView titleName;
	private TextView rightTv; // 右上角 人数
	private LinearLayout chat; // 聊天主布局

	private String record_name = "";// 录音文件名称
	private String record_time = "";// 录音时间
	private TextView tvNum;

	/**
	 * Set in onCreate to the target's type, or to 9 when that type is 0. It is the message type
	 * used in every database select here and stamped on outgoing messages.
	 */
	private int msgType = 0;

	/**
	 * 下拉刷新属性
	 */
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Among these counters, offsetNum is raised by one for each message appended to the list in
	 * this screen, and setOffsetNum can replace it with a position taken from the database.
	 */
	private int scount = 0;
	static private boolean ifvpisCliked = false;
	private int limitNum = 20;
	private int offsetNum = 0;

	// context menu
	private final int TOTOP = 0;

	// 多选
	private int selectRun = 0;
	/**
	 * Retry counter for the query loop in getMsgBySeq. That method resets it to 0 once the loop
	 * ends, so each call starts with a fresh count.
	 */
	private int selectflag = 0;

	private TextView volumeTxt;

	/**
	 * Density dpi read in onCreate. inputChangeListener grows the input bar by 20 * (dpi / 160)
	 * pixels per line, with integer division, so 480 dpi gives 60 pixels and 240 dpi gives 20.
	 */
	private int dpi = 0;// 屏幕像素
	/**
	 * Compared with the touch Y in VoiceButtonListener. No code here assigns it, so it stays 0,
	 * and moving the finger above the voice button's top edge counts as cancel.
	 */
	private int mYpositon = 0;// 按住屏幕的手指Y轴坐标
	private KPSwitchPanelLinearLayout mPanelRoot;
	/**
	 * Multi-picture bookkeeping. picCount is set from the picker result, addCount indexes
	 * randomNum as addSelfPicture adds placeholders, and sendCount indexes it as sendSelfPicture
	 * handles finished uploads.
	 */
	private int picCount = 0;
	private int addCount = 0;
	private int sendCount = 0;
	private int[] randomNum;
	private RelativeLayout mVolumeLay;// 声音动画界面
	private RelativeLayout mExitLay;// 撤销界面
	/**
	 * Set on ACTION_DOWN only after recording has started, and cleared in finishRecord. MOVE, UP
	 * and CANCEL do nothing while it is false, so when the permission check blocks the start the
	 * rest of the gesture is ignored.
	 */
	private boolean isRecording = false;// 是否开始录音

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gp_chat);
		mSwipeHelper = new SwipeHelper(this);
		mSwipeHelper.onActivityCreate();
		mSwipeHelper.setSwipeEdge(1);
		context = this;
		seqNumberDao = SeqNumberDao.getInstance(context);
		// The launching intent must carry a UserInfo under "Bean"; the adapter, the session name
		// and every send below depend on it.
		target = (UserInfo) getIntent().getSerializableExtra("Bean");

		adapter = new ChatContentAdapter(RtxChatActivity.this, target.getHeadID());

		// findView must run before addListener, because addListener reads bottom's layout params
		// and registers on the views findView looks up. findView also fills selfInfo, which the
		// seq lookups further down read.
		findView();
		addListener();
		// When "needzhuan" is "no", the spinner is hidden here and the server query at the end of
		// onCreate is skipped, so only locally stored history is shown.
		String needzhuan = getIntent().getStringExtra("needzhuan");
		if ("no".equals(needzhuan)) {
			progress.setVisibility(View.GONE);
		}
		adapter.setChatMode(ChatContentAdapter.CHATEMODE.PERSON);
		adapter.setMyParentListView(chat_list);
		adapter.setSwipeRefreshLayout(swipeRefreshLayout);
		adapter.setId(target.getId());
		// The handler wraps the adapter. ReceiptTimerTask posts timed-out messages to it from the
		// Timer thread, and the handler applies them on the thread that created it.
		handler = new AdapterHandler(adapter);
		chat_list.setAdapter(adapter);
		chat_list.requestFocus();

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		dpi = metrics.densityDpi;

		initSpeak();

		if (target != null) {
			titleName.setText(target.getName());
			receiveID = target.getId();
			if (target.getType() != 0) {
				msgType = target.getType();
			} else {
				msgType = 9;
			}
			// max is the highest stored seq for this user and session, and min is looked up
			// relative to it. A max of 0 means nothing is stored, so no local history is loaded.
			int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
			int min = seqNumberDao.selectmin(selfInfo.getId(), target.getSessionName(), max);

			// 根据sessionName获取该会话的消息
			if (max != 0)
				getMsgWithSeq(min, max);

			// sendMsgs and the timer exist only when target is non-null. The first scan runs
			// immediately (delay 0) and then every 6 seconds.
			sendMsgs = new Vector<MessageInfo>();
			timer = new Timer();
			task = new ReceiptTimerTask();
			timer.schedule(task, 0, 6 * 1000); // 每6秒扫描一次，删除超时的消息
		}

		// For the target whose id is "00001", the right icon and the whole bottom input bar are
		// hidden, so no message can be typed to it from this screen.
		if (target.getId().equals("00001")) {
			rightIv.setVisibility(View.GONE);
			rightIv.setVisibility(View.GONE);
			findViewById(R.id.bottom).setVisibility(View.GONE);
		}

		adapter.setFriend(target);
		if (!"no".equals(needzhuan)) {
			// Asks the server for the session's messages, with Integer.MAX_VALUE and the "seq"
			// extra (default 0) as the range arguments. On success the list is rebuilt from seq 0
			// up to the newly stored max through getMsgBySeq, which merges with what getMsgWithSeq
			// already showed.
			int seq = getIntent().getIntExtra("seq", 0);

			MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(target
					.getSessionName(), Integer.MAX_VALUE, seq) {

				@Override
				public void onOK() {
					progress.setVisibility(View.GONE);
					int max2 = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
					getMsgBySeq(0, max2);
				}

				@Override
				public void onError() {
					progress.setVisibility(View.GONE);
				}

			});
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeHelper.onPostCreate();
	}

	private void findView() {
		// Looks up the views, colours the pull-to-refresh spinner, builds the plus and emotion
		// panels, and wires keyboard/panel switching. It also reads selfInfo from the application,
		// which later methods rely on.
		progressDialog = new MyProgressDialog(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		chat = (LinearLayout) findViewById(R.id.chat);
		backIcon = (ImageView) findViewById(R.id.backIcon);
		titleName = (TextView) findViewById(R.id.titleName);
		rightTv = (TextView) findViewById(R.id.rightTv);
		rightIv = (ImageView) findViewById(R.id.rightIv);
		chat_send = (Button) findViewById(R.id.chat_send);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_input = (EditText) findViewById(R.id.chat_input);
		textfucos = findViewById(R.id.id_text_fucosed);

		bottom = (RelativeLayout) findViewById(R.id.bottom);
		must_read = (CheckBox) findViewById(R.id.must_read);
		pop_btn = (Button) findViewById(R.id.pop_btn);
		myviewPager = (ViewPager) findViewById(R.id.myviewpager);
		bottom_vp = (LinearLayout) findViewById(R.id.bottom_vp);
		bottom_emotion = (LinearLayout) findViewById(R.id.bottom_emotion);
		pop_emotion = (Button) findViewById(R.id.pop_emotion);
		newInputGroup = (RelativeLayout) findViewById(R.id.id_new_input_group);
		chat_voice = (Button) findViewById(R.id.chat_voice);
		chat_keyboard = (Button) findViewById(R.id.chat_keyboard);
		chat_sendvoice = (Button) findViewById(R.id.chat_sendvoice);
		/**
		 * 滚动刷新布局
		 */
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		rightTv.setVisibility(View.GONE);
		rightIv.setBackgroundResource(R.drawable.gp_title_icon_single);

		rightIv.setVisibility(View.VISIBLE);

		userInfoDao = UserInfoDao.getDBProxy(context);
		// selfInfo is the signed-in user's info, used as the sender of outgoing messages and as
		// the owner id in the seq and database lookups.
		selfInfo = GpApplication.getInstance().selfInfo;

		// Both builders need the view pagers and dot views looked up above, and initGridView reads
		// the screen width to size its pager.
		initGridView();
		initEmotion();

		mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
		mPanelRoot.setIgnoreRecommendHeight(true);
		// Registers two sub-panels inside mPanelRoot: bottom_vp, opened by pop_btn, and
		// bottom_emotion, opened by pop_emotion. The callback below runs on each trigger click,
		// with switchToPanel telling whether a panel or the keyboard is about to show.
		KPSwitchConflictUtil.attach(mPanelRoot, chat_input, new KPSwitchConflictUtil.SwitchClickListener() {
					@Override
					public void onClickSwitch(View v, boolean switchToPanel) {
						if (switchToPanel) {
							chat_input.clearFocus();
							// If the text input is hidden, the screen is in voice mode. Opening a
							// panel then restores text mode the way chat_keyboard's click does,
							// but without showing the keyboard.
							if (chat_input.getVisibility() == View.GONE) {
								textfucos
										.setBackgroundResource(R.drawable.gp_below_line_fucosed);
								if (chat_input.getText().length() != 0) {
									pop_btn.setVisibility(View.GONE);
									chat_send.setVisibility(View.VISIBLE);
								}

								newInputGroup.setVisibility(View.VISIBLE);
								chat_keyboard.setVisibility(View.GONE);
								chat_sendvoice.setVisibility(View.GONE);
								chat_voice.setVisibility(View.VISIBLE);
								chat_input.setVisibility(View.VISIBLE);
							}

						} else {
							chat_input.requestFocus();
						}
					}
				}, new KPSwitchConflictUtil.SubPanelAndTrigger(bottom_vp, pop_btn),
				new KPSwitchConflictUtil.SubPanelAndTrigger(bottom_emotion, pop_emotion));
		// Each time the soft keyboard appears, the emotion button's icon is reset and the list
		// scrolls to its last item, so the newest message stays visible above the keyboard.
		KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
			@Override
			public void onKeyboardShowing(boolean b) {
				if (b) {
					pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
					adapter.locateToBottom();
				}
			}
		});
		// Dragging the list closes any open panel and the keyboard. Returning false lets the
		// ListView still handle the touch and scroll.
		chat_list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
					pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
				}
				return false;
			}
		});

	}

	private void addListener() {
		backIcon.setOnClickListener(this);
		rightTv.setOnClickListener(this);
		rightIv.setOnClickListener(this);

		chat_voice.setOnClickListener(this);
		chat_keyboard.setOnClickListener(this);
		chat_send.setOnClickListener(this);

		recoder = new Recorder();
		// The same Recorder is shared with VoiceButtonListener; onPause releases it.
		chat_sendvoice.setOnTouchListener(new VoiceButtonListener(recoder));

		swipeRefreshLayout.setOnRefreshListener(this);

		chat_input.setOnClickListener(this);

		chat_input.addTextChangedListener(new inputChangeListener());

		// Base height of the bottom bar before any typing. inputChangeListener computes the
		// five-line cap from it, so it must be read while the bar still has one line.
		lastheight = bottom.getLayoutParams().height;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// For a target of type 0, result code 1 is set before finishing. Any key still returns
		// false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (target.getType() == 0) {
				Intent it = new Intent();
				setResult(1, it);
			}
			finish();
		}
		return false;
	}

	protected void initSpeak() {
		// md5 builds the target-id part of voice and picture file names, so it must exist before
		// any recording or picture compression.
		md5 = new MD5();
	}

	private void addShareMessage(ShareLinked share) {
		// A share message is the picture, title, content and link joined with "|" and sent as
		// subtype 5. "gp_msg" then holds the last sent text.
		String msg = share.getPic() + "|" + share.getTitle() + "|" + share.getContent() + "|"
				+ share.getLink();
		if (!msg.equals("")) {

			MessageInfo addMsgInfo = new MessageInfo(selfInfo.getId(),
					selfInfo.getName(), receiveID, target.getName(), msg, RtxBaseActivity.getTime(),
					selfInfo.getId(), true, 5);// 分享消息
			addMsgInfo.setSelfInfo(true);
			addMsgInfo.setUin(receiveID);
			addMsgInfo.setSendHeadid(selfInfo.getHeadID());
			addMsgInfo.setRandomNum(CommonUtil.createRandom());

			// In each send task's callbacks, random and updateSeq are fields of the task wrapper.
			// adapter.updateSendState uses them to find the placeholder by its random number and
			// marks it sent or failed along with the returned seq.
			MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
					receiveID, addMsgInfo.getRandomNum(), selfInfo.getName(), msg.replaceAll("<br>",
							"\n"), (byte) 5) {
				@Override
				public void onOK() {
					adapter.updateSendState(random, true, updateSeq);
				}

				@Override
				public void onError() {
					adapter.updateSendState(random, false, updateSeq);
				}
			});

			adapter.addItem(addMsgInfo);
			offsetNum++;
			GpApplication.getInstance().getMessageSaver().addPacket(addMsgInfo);
			// 将消息放进发送消息列表
			sendMsgs.add(addMsgInfo);

			// The last message's text is also written to DataHelper under "gp_msg".
			Group group = new Group();
			group.setId(receiveID);
			group.setName(target.getName());
			group.setType(target.getType());
			group.setLast_msg(msg);
			group.setTime(addMsgInfo.getTime());
			group.setTemp(false);
			group.setReceiveMsgNo(0);
			group.setMsgSubType((byte) 5);
			GpApplication.getInstance().dataHelper.putString("gp_msg", msg);
		} else {
			makeTextLong("输入框不能为空");
		}
		chat_input.setText("");
		adapter.notifyDataSetChanged();
	}

	private void getMsgWithSeq(int startSeq, int lastSeq) {
		// Rebuilds the list from the local database. Each stored message with a seq from startSeq
		// to lastSeq is added, followed by the locally sent messages whose locseq equals that seq.
		adapter.clear();
		DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
		List<MessageInfo> msgsFristest = dbHelper.selectBySection(selfInfo.getId(),
				target.getSessionName(), msgType, startSeq, lastSeq);
		for (MessageInfo msg : msgsFristest) {

			if (msg.getMsg() == null) {
				msg.setMsg("");
			}
			adapter.addHisItem(msg);
			// addSelfMessage and the other add methods stamp a new message's locseq with the
			// adapter's max seq at send time. This nested query places such messages right after
			// the server message they followed.
			List<MessageInfo> msgs = dbHelper.selectByLocseq(selfInfo.getId(),
					target.getSessionName(), msgType, msg.getSeq());
			for (MessageInfo info : msgs) {
				if (info.getMsg() == null) {
					info.setMsg("");
				}
				adapter.addHisItem(info);
			}

		}
		adapter.notifyDataSetChanged();
		progress.setVisibility(View.GONE);
		// Loading history counts as reading it, so the target's unread and urgent counters are
		// cleared.
		target.setReceiveMsgNo(0);
		target.setUrgencyMsgNo(0);
	}

	private void getMsgBySeq(int startSeq, int lastSeq) {
		// Loads the seq range from startSeq to lastSeq, merges it with what the list already
		// shows, removes duplicates, sorts by seq and refills the adapter. When it loads older
		// history it scrolls back to the previously first item.
		int minseq;
		int maxseq;
		List<MessageInfo> msgs;
		while (true) {
			minseq = adapter.getMinseq();
			// minseq greater than lastSeq means this call pages older history below the current
			// list, so the upper bound stays lastSeq. Otherwise the range runs up to the stored
			// max seq.
			if (minseq > lastSeq)
				maxseq = lastSeq;
			else
				maxseq = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
			msgs = DatabaseHelper.getInstance(this).selectBySection(selfInfo.getId(),
					target.getSessionName(), msgType, startSeq, maxseq);
			// The range is complete when every seq is present. For example, 21 to 40 needs 20
			// rows. Otherwise the query repeats: the flag stops at 3 after flags 0, 1 and 2 have
			// continued, so there are at most four queries.
			if (msgs.size() == maxseq - startSeq + 1 || selectflag >= 3) {
				break;
			}
			selectflag++;
			lastSeq = maxseq;
		}

		selectflag = 0;
		List<MessageInfo> infolist = new ArrayList<MessageInfo>();

		infolist.addAll(msgs);
		infolist.addAll(adapter.getMessageInfos());
		adapter.clear();
		// Duplicates are detected through MessageInfo's equals and hashCode; the first copy wins,
		// and database rows come before list rows. Items of type 2 are dropped from the rebuilt
		// list.
		Set<MessageInfo> set = new HashSet<MessageInfo>();
		List<MessageInfo> newList = new ArrayList<MessageInfo>();
		for (int i = 0; i < infolist.size(); i++) {
			MessageInfo info = infolist.get(i);
			if (set.add(info) && info.getType() != 2) {
				newList.add(info);
			}
		}
		infolist.clear();
		infolist.addAll(newList);
		try {
			// Sorted ascending by seq, so newer messages end up at the bottom.
			Collections.sort(infolist, new Comparator<MessageInfo>() {

				@Override
				public int compare(MessageInfo lhs, MessageInfo rhs) {

					return lhs.getSeq() - rhs.getSeq();
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (MessageInfo info : infolist) {
			adapter.addHisItem(info);
		}
		adapter.notifyDataSetChanged();
		target.setReceiveMsgNo(0);
		target.setUrgencyMsgNo(0);
		swipeRefreshLayout.setRefreshing(false);
		// Example: the list began at seq 41 and a refresh loaded 21 to 40. The item with seq 41
		// now sits at index 20, which is posted as what 0 with arg1 20. processMessage's case 0
		// selects that row so the view does not jump.
		if (minseq > lastSeq) {
			List<MessageInfo> result = adapter.getInfos();
			int count = result.size();
			for (int i = 0; i < count; i++) {
				if (result.get(i).getSeq() == minseq) {
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = i;
					sendMessage(msg);
				}
			}
		}
	}

	private void setOffsetNum(List<MessageInfo> msg) {
		// Finds the first message of msg in the descending list for this target and sets offsetNum
		// to its index plus one, so a match at index 4 gives 5. If ids repeat, the last match
		// wins.
		List<MessageInfo> msgs = DatabaseHelper.getInstance(this).selectDesc(selfInfo.getId(),
				target.getId(), String.valueOf(msgType));
		for (int i = 0; i < msgs.size(); i++) {
			if (msgs.get(i).getMsgId() == msg.get(0).getMsgId()) {
				offsetNum = i + 1;
			}
		}
	}

	public void addSelfMessage(String message) {
		// Blank input only clears the field and shows a toast.
		if (message.trim().isEmpty()) {
			chat_input.setText("");
			makeTextShort("内容不能为空");
			return;
		}
		// The length check runs on the plain text. The HTML form made below can be longer, so it
		// is checked against 500 again afterwards.
		if (message.length() > 500) {
			// Rejects text over 500 characters before converting it.
			makeTextShort("字符大于500,无法发送");
			return;
		}
		if (!chat_input.getText().toString().trim().equals(message)) {
			message = "!!!!!!!";
		} else if (chat_input.getText().toString().trim().equals(message)) {
			// Html.toHtml turns the input, including its emoji image spans, into HTML, which
			// ChatEmotion.FilterHtml then filters. That is why the result can be longer than the
			// typed text.
			message = ChatEmotion.FilterHtml(Html.toHtml(chat_input.getText())); // 过滤Html标签
		}
		if (message.length() > 500) {
			makeTextShort("字符大于500,无法发送");
			return;
		}
		if (!"".equals(message)) {
			int subType = 0;
			// A checked must_read box sends the message with subtype -128. onCreateContextMenu and
			// addMessageToUI treat that value as text.
			if (must_read.isChecked()) {
				subType = -128;
			}
			MessageInfo addMsgInfo = new MessageInfo(selfInfo.getId(),
					selfInfo.getName(), receiveID, target.getName(), message,
					RtxBaseActivity.getTime(), selfInfo.getId(), true, subType);// 文字消息
			addMsgInfo.setMsgType(msgType);
			addMsgInfo.setSelfInfo(true);
			addMsgInfo.setUin(receiveID);
			addMsgInfo.setSessionName(target.getSessionName());
			addMsgInfo.setSendHeadid(selfInfo.getHeadID());
			addMsgInfo.setRandomNum(CommonUtil.createRandom());
			addMsgInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
			// The message is placed after the last seq currently in the list, which getMsgWithSeq
			// uses to position it later, and it starts in SENDING state.
			addMsgInfo.setLocseq(adapter.getMaxseq());
			addMsgInfo.setMstime(CommonUtil.getmsTime());

			// The message is stored, shown and put into sendMsgs before the network send, so the
			// send callbacks and the receipt timer can find it.
			GpApplication.getInstance().getMessageSaver().addPacket(addMsgInfo);

			adapter.addItem(addMsgInfo);
			offsetNum++;
			// 将消息放进发送消息列表
			sendMsgs.add(addMsgInfo);
			Group group = new Group();
			group.setId(receiveID);
			group.setName(target.getName());
			group.setType(msgType);
			group.setLast_msg(message);
			group.setTime(addMsgInfo.getTime());
			group.setTemp(false);
			group.setReceiveMsgNo(0);
			group.setMsgSubType((byte) subType);

			chat_input.setText("");
			adapter.notifyDataSetChanged();

			// The send converts "<br>" back to newlines, and the subtype travels as a byte, so
			// -128 fits exactly.
			MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
					receiveID, addMsgInfo.getRandomNum(), selfInfo.getName(), addMsgInfo.getMsg()
							.replaceAll("<br>", "\n"), (byte) subType) {

				@Override
				public void onOK() {
					adapter.updateSendState(random, true, updateSeq);
				}

				@Override
				public void onError() {
					adapter.updateSendState(random, false, updateSeq);
				}
			});

		} else {
			makeTextShort("内容不能为空");

		}

	}

	public void addMessageToUI(MessageInfo msgInfo) {
		// Appends an incoming message without a notifyDataSetChanged call here.
		adapter.addItem(msgInfo);
		offsetNum++;

		if (msgInfo.getSubType() == -128) {
			hasUnRead = true;
		}

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		Intent intent;
		int id = v.getId();
		// Tapping the input resets the emotion button icon and underline style and gives the input
		// focus back.
		if (id == R.id.chat_input) {// 输入框被点击时，重新将焦点还给输入框

			pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
			textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);

			chat_input.requestFocus();

		} else if (id == R.id.chat_send) {
			// The input is passed already trimmed. addSelfMessage compares it with the trimmed
			// field content again.
			addSelfMessage(chat_input.getText().toString().trim());

		} else if (id == R.id.rightTv || id == R.id.rightIv) {
			// The friend page is opened with request code 2. A result of 10 from it clears the
			// list in onActivityResult.
			intent = new Intent(this, RtxFriendActivity.class);
			intent.putExtra("userInfo", target);
			startActivityForResult(intent, 2);
		} else if (id == R.id.backIcon) {
			// Resets the stored "sessionName" to "NO" before leaving; processMessage's case 401
			// compares incoming notifications against that value.
			GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
			if (target.getType() == 0) {
				Intent it = new Intent();
				setResult(1, it);
			}
			finish();

		} else if (id == R.id.chat_voice) {

			// Switches to voice mode. It hides the keyboard, the text input and the open panel,
			// and shows the hold-to-talk button and the keyboard toggle.
			pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
			// 点击语音

			KeyboardUtil.hideKeyboard(chat_input);
			// Focus is cleared so the panel switcher does not treat the input as active while it
			// is hidden.
			chat_input.clearFocus();

			newInputGroup.setVisibility(View.GONE);

			chat_voice.setVisibility(View.GONE);
			chat_input.setVisibility(View.GONE);

			mPanelRoot.setVisibility(View.GONE);
			pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);

			chat_send.setVisibility(View.GONE);

			pop_btn.setVisibility(View.VISIBLE);
			pop_emotion.setVisibility(View.VISIBLE);

			chat_keyboard.setVisibility(View.VISIBLE);
			chat_sendvoice.setVisibility(View.VISIBLE);
			adapter.locateToBottom();

		} else if (id == R.id.chat_keyboard) {

			// 点击键盘
			textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);

			// Switches back to text mode. The send button replaces the plus button only if text is
			// still waiting in the field.
			if (chat_input.getText().length() != 0) {
				pop_btn.setVisibility(View.GONE);
				chat_send.setVisibility(View.VISIBLE);

			}
			newInputGroup.setVisibility(View.VISIBLE);

			chat_keyboard.setVisibility(View.GONE);
			chat_sendvoice.setVisibility(View.GONE);
			chat_voice.setVisibility(View.VISIBLE);
			chat_input.setVisibility(View.VISIBLE);

			chat_input.requestFocus();

			KeyboardUtil.showKeyboard(chat_input);

		}
	}

	public void initGridView() {

		// Builds the plus panel: one GridView page of action cells in a pager, with margins
		// computed from the screen width.
		gridViewList = new ArrayList<GridView>();
		data_list = new ArrayList<Map<String, Object>>();
		// Five cells: album, camera, location, file and link (SendLinkActivity, whose "link" result
		// onActivityResult takes under request 3022).
		for (int i = 0; i < 5; i++) {
			// Each cell maps "image" and "text" to the item layout's icon and label through the
			// SimpleAdapter below.
			Map<String, Object> map = new HashMap<String, Object>();
			if (i == 0) {
				map.put("image", R.drawable.gp_chat_icon_picture);
				map.put("text", "相册");
			}
			if (i == 1) {
				map.put("image", R.drawable.gp_chat_icon_camera);
				map.put("text", "拍摄");
			}
			if (i == 2) {
				map.put("image", R.drawable.gp_chat_icon_location);
				map.put("text", "位置");
			}
			if (i == 3) {
				map.put("image", R.drawable.gp_document);
				map.put("text", "文件");
			}
			if (i == 4) {
				map.put("image", R.drawable.gp_chat_icon_link);
				map.put("text", "链接");
			}

			data_list.add(map);
		}
		String[] from = { "image", "text" };

		int[] to = { R.id.ivAppIcon, R.id.tvAppName };

		gvAdapter = new SimpleAdapter(this, data_list, R.layout.gp_item, from, to);

		GridView gridview = new GridView(this);
		gridview.setAdapter(gvAdapter);
		// Four columns, so the five cells fill one row and wrap the last onto a second.
		gridview.setNumColumns(4);

		gridview.setSelector(new ColorDrawable(Color.WHITE));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Tracker.onItemClick(parent, v, position, id);
				// Each shouldRequest... call returns false when the permission is already granted,
				// so the action runs at once. Otherwise onRequestPermissionsResult runs it after
				// the user answers.
				switch (position) {
					case 0:
						if (!PermissionUtils.shouldRequestPermissionPICTURE(RtxChatActivity.this, true,
								PermissionUtils.PERMISSION_REQUEST_PICTURE)) {
							itemClickEventPicture();
						}
						break;
					case 1:
						if (!PermissionUtils.shouldRequestPermissionTAKEPHOTOS(RtxChatActivity.this, true)) {
							itemClickEventTakePhotos();
						}
						break;
					case 2:
						if (!PermissionUtils.shouldRequestPermissionLOCATION(RtxChatActivity.this, true,
								PermissionUtils.PERMISSION_REQUEST_LOCATION)) {
							itemClickEventLocation();
						}
						break;
					case 3:
						Intent intent = new Intent(RtxChatActivity.this, FileManagementActivity.class);
						intent.putExtra("group", target);
						intent.putExtra("type", "friend");
						startActivityForResult(intent, 11);
						break;
					case 4:
						startActivityForResult(new Intent(RtxChatActivity.this, SendLinkActivity.class), 3022);
						break;
				}
			}
		});
		gridViewList.add(gridview);
		vadapter = new MyViewPagerAdapter(RtxChatActivity.this, gridViewList);
		myviewPager.setAdapter(vadapter);// 显示GridView

		/**
		 * 指定图标在GridView中的位置 *
		 */
		int screenWidth = ScreenDisplayMetrics.getScreenWidth(this);
		// Example: on a 1080-pixel screen, if dp2px(50) gives 150, margin is (1080 - 600) / 10 =
		// 48 and the pager is 1080 - 96 = 984 pixels wide.
		int space = ScreenDisplayMetrics.dp2px(50);
		int margin = (screenWidth - (4 * space)) / (2 * (4 + 1));
		LinearLayout.LayoutParams vlp = (LinearLayout.LayoutParams) myviewPager
				.getLayoutParams();
		vlp.leftMargin = margin;
		vlp.rightMargin = margin;
		vlp.width = screenWidth - (2 * margin);
		myviewPager.setLayoutParams(vlp);

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh. With no stored messages for this target it just stops the spinner.
		String str = GpApplication.getInstance().dbhelper.selectMsg(selfInfo.getId(),
				target.getId());
		if (str == null) {
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		if (str.length() == 0) {
			Log.i("onRefresh", "null");
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// A minimum seq of 1 means the first message is already shown, so there is nothing older.
		int min = adapter.getMinseq();
		if (min == 1) {
			makeTextLong("没有更多聊天记录");
			swipeRefreshLayout.setRefreshing(false);
			return;
		}
		// min2 is the start of the stored block that lies below min. If it is 0 or equals min, the
		// older block is not stored locally, so it is fetched from the server first.
		int min2 = seqNumberDao.selSeccMin(selfInfo.getId(), target.getSessionName(), min);
		if (min2 == 0 || min == min2) {
			int min1 = seqNumberDao.selSecMaxLessThanSeq(selfInfo.getId(), target.getSessionName(),
					min);

			// The server query takes min and min1, the highest stored seq under min, as its range
			// arguments. On success min2 is looked up again and the block ending at min - 1 is
			// loaded. Example: min 41, stored block from 21 gives a load from 21 to 40.
			MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(
					target.getSessionName(), min, min1) {

				@Override
				public void onOK() {
					int min2 = seqNumberDao.selSeccMin(selfInfo.getId(), target.getSessionName(),
							min);
					getMsgBySeq(min2, min - 1);
				}

				@Override
				public void onError() {
					swipeRefreshLayout.setRefreshing(false);
				}

			});
		} else {
			getMsgBySeq(min2, min - 1);

		}
	}

	public void initEmotion() {

		/**
		 * 绑定监听器
		 */

		group = (ViewGroup) findViewById(R.id.viewGroup);
		// Builds four emotion pages. Each is a nine-column grid over one ChatEmotion id array, and
		// each has its own click listener that knows which array it reads.
		GridView gv1 = new GridView(this);
		gv1.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds1));

		GridView gv2 = new GridView(this);
		gv2.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds2));

		GridView gv3 = new GridView(this);
		gv3.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds3));

		GridView gv4 = new GridView(this);
		gv4.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds4));

		// 还有其他page页面，就参照gv1添加就好了
		EmotionGridAdapter adapter1 = new EmotionGridAdapter(RtxChatActivity.this,
				ChatEmotion.mThumbIds1, false);
		EmotionGridAdapter adapter2 = new EmotionGridAdapter(RtxChatActivity.this,
				ChatEmotion.mThumbIds2, false);
		EmotionGridAdapter adapter3 = new EmotionGridAdapter(RtxChatActivity.this,
				ChatEmotion.mThumbIds3, false);
		EmotionGridAdapter adapter4 = new EmotionGridAdapter(RtxChatActivity.this,
				ChatEmotion.mThumbIds4, false);

		// 初始化要显示的页面
		pageViews = new ArrayList<View>();
		// A transparent selector removes the press highlight from emoji cells.
		gv1.setAdapter(adapter1);
		gv1.setNumColumns(9);

		gv1.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gv2.setAdapter(adapter2);
		gv2.setNumColumns(9);
		gv2.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gv3.setAdapter(adapter3);
		gv3.setNumColumns(9);
		gv3.setSelector(new ColorDrawable(Color.TRANSPARENT));

		gv4.setAdapter(adapter4);
		gv4.setNumColumns(9);
		gv4.setSelector(new ColorDrawable(Color.TRANSPARENT));

		pageViews.add(gv1);
		pageViews.add(gv2);
		pageViews.add(gv3);
		pageViews.add(gv4);

		// 创建显示圆圈imageViews图片数组
		imageViews = new ImageView[pageViews.size()];

		// 初始化viewpager
		viewPager = (ViewPager) findViewById(R.id.emotionviewpager);
		// pageViews and dots must have the same length, because GuidePageChangeListener indexes
		// dots by page position.
		MyPageAdapter adapter = new MyPageAdapter(pageViews);
		// 绑定adapter

		viewPager.setAdapter(adapter);

		// 小圆圈
		dots = new ArrayList<View>();
		// The first dot starts highlighted to match page 0.
		dots.add(findViewById(R.id.dot_1));
		dots.add(findViewById(R.id.dot_2));
		dots.add(findViewById(R.id.dot_3));
		dots.add(findViewById(R.id.dot_4));

		dots.get(0).setBackgroundResource(R.drawable.gp_dot_focused);

		dots.get(1).setBackgroundResource(R.drawable.gp_dot_normal);
		dots.get(2).setBackgroundResource(R.drawable.gp_dot_normal);
		dots.get(3).setBackgroundResource(R.drawable.gp_dot_normal);

		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class emotionClickListener implements AdapterView.OnItemClickListener {
		/**
		 * Turns a tap in an emotion grid into an emoji span in the input, or a deletion.
		 */
		String[] con;

		public emotionClickListener(String[] con) {
			this.con = con;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Tracker.onItemClick(parent, v, position, id);
			// The tapped cell's position indexes the page's id array.
			String emotion = con[position];

			Html.ImageGetter imageGetter = new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					// The img source is a number added to R.drawable.gp_f000, so the emoji
					// drawables must have consecutive resource ids in the same order. Each one is
					// drawn at half its intrinsic size.
					int id = Integer.parseInt(source);
					Drawable d = getResources().getDrawable(R.drawable.gp_f000 + id); // 获取drawable对象
					d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
					return d;
				}
			};

			// An entry containing "142" acts as a delete key, and all other entries insert an
			// emoji.
			if (!emotion.contains("142")) {
				// 输入普通表情,不用管
				String img = "<img src='" + emotion + "'/>";

				// Html.fromHtml replaces the img tag with a single-character image span, so one
				// emoji takes one character in the input.
				CharSequence sp = Html.fromHtml(img, imageGetter, null);

				chat_input.getText().append(sp);
				Log.i("yzu", sp.length() + "");
			} else {
				// 输入软删除键
				int start = chat_input.getSelectionStart();
				// With no selection, one character before the cursor is removed, which is a whole
				// emoji. With a selection, the selection is removed. When the cursor or selection
				// starts at 0, nothing is removed.
				int end = chat_input.getSelectionEnd();
				int length = 1;

				if (start > 0) {
					if (start == end) { // 无选择删除
						chat_input.getText().delete(start - length, start);
					} else { // 有选择性的删除
						chat_input.getText().delete(start, end);
					}
				}

			}
		}

	}

	/**
	 * 指引页面改监听器
	 *
	 *
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Remembers the highlighted dot so only two dots change per page turn.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// 上一个点设为暗色
			dots.get(oldPosition).setBackgroundResource(R.drawable.gp_dot_normal);
			// 当前点设为亮色
			dots.get(position).setBackgroundResource(R.drawable.gp_dot_focused);
			oldPosition = position;
		}
	}

	@Override
	public void processMessage(Message msg) {
		// Dispatches numbered events. Case 0 scrolls the list to row arg1.
		switch (msg.what) {
			case 0:
				chat_list.setSelection(msg.arg1);
				break;
			case 401:
				Log.d("RtxChayActivity", "receive CMD_UPDATE_RECEIVE_INFO");
				progress.setVisibility(View.GONE);
				String sesName = GpApplication.getInstance().dataHelper.getString("sessionName", "NO");
				MessageInfo notification = (MessageInfo) msg.obj;

				// A notification whose seq is already in the list is ignored, so a duplicate
				// delivery adds nothing.
				if (adapter.getInfos() != null) {
					List<MessageInfo> infos = adapter.getInfos(); // 检查该消息是否已经显示
					for (int i = 0, size = infos.size(); i < size; i++) {
						if (infos.get(i).getSeq() == notification.getSeq()) {
							return;
						}
					}
				}
				// Only notifications for the session stored under "sessionName" reach the list.
				// This screen writes "NO" there when it closes.
				if (sesName.equals(notification.getSessionName())) {
					addMessageToUI(notification);
				}
			break;

			case 578:
				progress.setVisibility(View.GONE);
				swipeRefreshLayout.setRefreshing(false);
				// The first element of the list decides the toast: "S" means no more messages, and
				// anything else means no permission to view.
				if (((String) ((List) msg.obj).get(0)).equals("S")) {
					Toast.makeText(this, "没有更多消息了", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "没有权限查看", Toast.LENGTH_SHORT).show();
				}
			break;

			case 623:
				// 更新状态为已发送
				adapter.updateSendState(msg.getData().getInt("randomNum"),
						msg.getData().getBoolean("isSucc"), msg.getData().getInt("seq"));

			// Case 623 carries the random number, success flag and seq in the message's bundle.
			break;
			case 3000:
				// The payload is "start,last", for example "21,40", parsed into the seq range
				// passed to getMsgBySeq.
				String[] parts = ((String) msg.obj).split(",");
				int startSeq = Integer.parseInt(parts[0]);
				int lastSeq = Integer.parseInt(parts[1]);
				progress.setVisibility(View.GONE);
				getMsgBySeq(startSeq, lastSeq);
				break;

			case 3024:
				// Refills the input with a given text, with "<br>" turned into newlines, only when
				// the event is for this session.
				if (msg.getData().getString("sesName").equals(target.getSessionName())) {
					pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
					textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);
					chat_input.setText(msg.getData().getString("msg").replaceAll("<br>", "\n"));
					chat_input.requestFocus();
				}
				break;
			case 666: {
				Log.i("targetid:", target.getId());
				Object obj = msg.obj;
				progress.setVisibility(View.GONE);
				break;
			}
			case 667:
				progress.setVisibility(View.GONE);
				break;
			case 824:// 撤回消息
				// Recall events: 824 replaces the item with the given seq by the fixed "you
				// recalled a message" text, and 825 uses the text from the bundle.
				if (msg.getData().getString("sesName").equals(target.getSessionName())) {
					adapter.updateUNDO("你撤回了一条消息", msg.getData().getInt("seq"));
				}
			break;
			case 825:
				if (msg.getData().getString("sesName").equals(target.getSessionName())) {
					adapter.updateUNDO(msg.getData().getString("UNDOmsg"), msg.getData().getInt("seq"));
				}
			break;

		}
	}

	@Override
	public boolean receive(MessageInfo message) {

		// Returns false for every incoming message.
		return false;
	}

	@Override
	public boolean receiveReceipt(MessageInfoReceipt receipt) {
		// The receipt removes the matching entry from sendMsgs, so the timer will not report it as
		// timed out.
		task.delete(receipt); // 从发送消息list中移除消息
		return false;
	}

	// use timertask
	class ReceiptTimerTask extends TimerTask {

		@Override
		public void run() {
			// Runs on the Timer thread. Once isRunTimer is false, the first run cancels the timer.
			if (isRunTimer) {
				// Scan and delete both lock the task object, so a receipt cannot remove an entry
				// while a scan is indexing the list.
				synchronized (this) {
					for (int i = 0; i < sendMsgs.size(); i++) {
						// A message stamped 5 seconds before the scan gives 5000 > 3000 and is
						// reported. With the 6-second period, a message can wait up to about 9
						// seconds before it is reported.
						if (CommonUtil.getTimeInMillis(RtxBaseActivity.getTime())
								- CommonUtil.getTimeInMillis(sendMsgs.get(i).getTime()) > 3000) {
							Log.d(TAG, "message " + sendMsgs.get(i).getRandomNum()
									+ " time over,delete");
							Message msg = handler.obtainMessage(); // 通知界面该消息发送状态为false
							msg.obj = sendMsgs.get(i);
							handler.sendMessage(msg);

							// The index is stepped back after a removal so the element that moved
							// into slot i is checked next.
							sendMsgs.remove(i); // 由sendMsgs中删除此消息
							i--;
						}
					}
				}
			} else {
				timer.cancel();
			}
		}

		public void delete(MessageInfoReceipt receipt) {
			synchronized (this) {
				for (int i = 0; i < sendMsgs.size(); i++) {
					MessageInfo message = sendMsgs.get(i);
					// An entry matches when its random number, sender id and receiver id all equal
					// the receipt's.
					if (message.getRandomNum() == receipt.getRandomNum()
							&& message.getSendId().equals(receipt.getOriginId())
							&& message.getReceiveID().equals(receipt.getTargetId())) {
						sendMsgs.remove(i);
					}
				}
			}
		}
	}

	static class AdapterHandler extends Handler {
		/**
		 * Static and holding only the adapter, so it keeps no reference to the activity. It
		 * reaches the database through the static context field.
		 */
		private ChatContentAdapter adapter;

		public AdapterHandler(ChatContentAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			MessageInfo info = (MessageInfo) msg.obj;
			Log.d(TAG, "message " + info.getRandomNum() + " update send false");
			adapter.update(info); // 通知聊天界面更新消息状态
			// Besides the list, the stored row is updated so the message's state also holds after
			// reloading.
			DatabaseHelper.getInstance(context).updateHistory(info); // 更新数据库消息状态
		}
	}

	@Override
	public void finish() {
		// Closing the chat clears the list and resets "sessionName" to "NO". It also zeroes the
		// stored unread count, stops the timer through isRunTimer, empties sendMsgs and sends code
		// 3002 to the conversation screen.
		super.finish();
		adapter.clear();
		setResult(RESULT_OK);
		GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
		DatabaseHelper.getInstance(this).updateNearCount(selfInfo.getId(),
				receiveID, 0);
		isRunTimer = false;
		sendMsgs.clear();
		android.os.Message msg = android.os.Message.obtain();
		msg.what = 3002;
		GpApplication.getInstance().sendMessageToConversation(msg);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no click follows it.
		msgInfo = adapter.getItem(position);
		chat_list.showContextMenu();
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.clearHeader();
		// Text messages (subtype 0, or -128 with must-read) get Copy, plus Resend when the message
		// is not marked sent. Picture messages (subtype 2) get Save as. Item ids reuse the string
		// resource ids.
		if (msgInfo.getSubType() == 0 || msgInfo.getSubType() == -128) {
			menu.add(0, R.string.gp_menu_copy, 0, R.string.gp_menu_copy);
			if (!msgInfo.isIssend()) {
				menu.add(0, R.string.gp_menu_resend, 0, R.string.gp_menu_resend);
			}
		} else if (msgInfo.getSubType() == 2) {
			menu.add(0, R.string.gp_menu_saveas, 0, R.string.gp_menu_saveas);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.string.gp_menu_copy) {
			if (msgInfo != null) {
				// Stored text uses "<br>" for line breaks; it is turned back into newlines before
				// copying.
				String text = msgInfo.getMsg().replaceAll("<br>", "\n");
				ClipboardUtil.copy(text, context);
			}
		} else if (itemId == R.string.gp_menu_resend) {
			if (msgInfo != null) {
				resend(0, msgInfo);
			}
		} else if (itemId == R.string.gp_menu_saveas) {
			try {
				makeTextShort("图片已保存至sd卡/zssq/" + selfInfo.getId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return super.onContextItemSelected(item);
	}

	public void resend(final int position, final MessageInfo msg) {
		// Asks for confirmation, then deletes the old stored row and list item by random number
		// and sends the message again.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				R.style.gp_MyDialog2));
		builder.setTitle("重新发送");
		builder.setMessage("消息发送失败, 重新发送该条消息?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Tracker.onClick(dialog, which);
				try {
					MessageInfo newMsg = msg;

					// 更新本地消息
					GpApplication.getInstance().dbhelper.delByLocseq(selfInfo.getId(),
							newMsg.getRandomNum());
					// Local media, whose text holds no URL, is uploaded again from scratch. A
					// picture reuses its file without compressing it, and video ("pic|video") and
					// voice ("time|path") get new placeholders and uploads.
					adapter.delmsg(newMsg.getRandomNum());
					if (newMsg.getSubType() == 2 && !newMsg.getMsg().startsWith("http")) {
						matrixImage(newMsg.getMsg(), true);
						return;
					} else if (newMsg.getSubType() == 3 && !newMsg.getMsg().contains("http")) {
						String[] str = newMsg.getMsg().split("\\|", -1);
						String picPath = str[0];
						String videoID = str[1];
						int num = addSelfVideo(picPath, videoID);
						new UploadVedioPicTask(picPath, videoID, num).execute();
						return;
					} else if (newMsg.getSubType() == 1 && !newMsg.getMsg().contains("http")) {
						String[] str = newMsg.getMsg().split("\\|", -1);
						String filePath = str[1];
						String t = str[0];
						int num = addSelfVoice(t, filePath);
						new UploadVoiceTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/audio", t, filePath, num)
								.execute();
						return;
					}
					// A text-type message reuses the same MessageInfo and random number with a
					// fresh time, locseq and SENDING state, and is then stored, tracked and shown
					// again.
					newMsg.setIssend(true);
					newMsg.setSendState(MessageInfo.SENDSTATE.SENDING);
					newMsg.setTime(RtxBaseActivity.getTime());
					newMsg.setLocseq(adapter.getMaxseq());
					newMsg.setMstime(CommonUtil.getmsTime());
					GpApplication.getInstance().getMessageSaver().addPacket(newMsg);
					adapter.notifyDataSetChanged();
					sendMsgs.add(newMsg);
					adapter.addItem(newMsg);
					MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8, receiveID,
							newMsg.getRandomNum(), selfInfo.getName(),
							newMsg.getMsg(), (byte) newMsg.getSubType()) {
						@Override
						public void onOK() {
							adapter.updateSendState(random, true, updateSeq);
						}

						@Override
						public void onError() {
							adapter.updateSendState(random, false, updateSeq);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tracker.onItemClick(parent, view, position, id);
		KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
		pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any ongoing recording and voice playback when the screen loses focus.
		recoder.release();
		adapter.stopPlaying();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result is dropped for every request code. The codes are: 0 album picker, 1
		// camera, 2 friend page, 4 location, 11 file manager, 3022 link.
		if (resultCode == RESULT_CANCELED) {
			return;
		}

		switch (requestCode) {
			case 0:
				try {
					if (data != null) {
						// The picker returns its paths joined by "###". For example, three paths
						// give picCount 4 and a four-slot randomNum array.
						String[] paths = data.getStringExtra("path").split("###");
						picCount = paths.length + 1;
						addCount = 0;
						sendCount = 0;
						if (picCount > 1) {
							randomNum = new int[picCount];
						}
						if (paths != null) {
							for (String path : paths) {
								if (path != null && !path.isEmpty()) {
									try {
										matrixImage(path, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						} else {
							if (data.getExtras() != null) {
								Bitmap bitmap = (Bitmap) data.getExtras().get("data");
								String localUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null);
								Uri uri = Uri.parse(localUrl);
								String realPath = getRealPathFromURI(uri);
								if (realPath != null && !realPath.isEmpty()) {
									try {
										matrixImage(realPath, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else {
								makeTextLong("图片获取失败");
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			break;
			case 1:
				// Result code 9 from the camera screen means a video, with a thumbnail picture
				// name and a video name. Any other result is a photo path.
				if (resultCode == 9) { // 由viodeoshow界面跳转填写信息界面
					String pictureName = data.getStringExtra("pictureName");
					String videoName = data.getStringExtra("videoName");
					Log.i("Rtxchatactivity", pictureName + "******" + videoName);
					if (pictureName != null && videoName != null) {
						int num = addSelfVideo(pictureName, videoName);
						new UploadVedioPicTask(pictureName, videoName, num).execute();
					}
				} else {
					String picPath = data.getStringExtra("picture");
					matrixImage1(picPath);
				}
			break;
			case 4:

				// The location message is the first comma-separated part of loc_msg and the two
				// doubles, joined with "|", sent as subtype 4.
				double[] location = data.getDoubleArrayExtra("location");
				String[] loc_msg = data.getStringExtra("loc_msg").split(",");
				String loc = loc_msg[0] + "|" + Double.toString(location[0]) + "|"
						+ Double.toString(location[1]);

				UserInfo selfInfo = GpApplication.getInstance().selfInfo;

				MessageInfo locInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
						receiveID, target.getName(), loc, RtxBaseActivity.getTime(),
						selfInfo.getId(), true, 4);
				locInfo.setMsgType(msgType);
				locInfo.setSelfInfo(true);
				locInfo.setUin(receiveID);
				locInfo.setSendHeadid(this.selfInfo.getHeadID());
				locInfo.setSessionName(target.getSessionName());
				locInfo.setRandomNum(CommonUtil.createRandom());
				MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
						receiveID, locInfo.getRandomNum(), selfInfo.getName(), loc_msg[0] + "|"
								+ location[0] + "|" + location[1], (byte) 4) {
					@Override
					public void onOK() {
						adapter.updateSendState(random, true, updateSeq);
					}

					@Override
					public void onError() {
						adapter.updateSendState(random, false, updateSeq);
					}
				});

				adapter.addItem(locInfo);
				offsetNum++;
				GpApplication.getInstance().getMessageSaver().addPacket(locInfo);
				// 将消息放进发送消息列表
				sendMsgs.add(locInfo);
				adapter.notifyDataSetChanged();
			break;

			case 5:
				if (resultCode == 1) {
					adapter.notifyDataSetChanged();
				}
			break;

			case 2:
				// Result code 10 from the friend page clears the list.
				if (resultCode == 10) { // 清空聊天记录
					adapter.clear();
					adapter.notifyDataSetChanged();
				}
			break;
			case 3022:
				// The link returned by SendLinkActivity is sent as it stands, as subtype 9.
				String stringExtra = data.getStringExtra("link");
				Log.d("RtxChatActivity", "link:" + stringExtra);
				UserInfo info = GpApplication.getInstance().selfInfo;
				MessageInfo transmitMessage = new MessageInfo(info.getId(), info.getName(), receiveID, target.getName(), stringExtra, RtxBaseActivity.getTime(), info.getId(), true, 9);
				transmitMessage.setMsgType(msgType);
				transmitMessage.setSelfInfo(true);
				transmitMessage.setUin(receiveID);
				transmitMessage.setSendHeadid(this.selfInfo.getHeadID());
				transmitMessage.setSessionName(target.getSessionName());
				transmitMessage.setRandomNum(CommonUtil.createRandom());
				MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
						receiveID, transmitMessage.getRandomNum(), info.getName(), stringExtra, (byte) 9) {
					@Override
					public void onOK() {
						adapter.updateSendState(random, true, updateSeq);
					}

					@Override
					public void onError() {
						adapter.updateSendState(random, false, updateSeq);
					}
				});
				adapter.addItem(transmitMessage);
				offsetNum++;
				GpApplication.getInstance().getMessageSaver().addPacket(transmitMessage);
				sendMsgs.add(transmitMessage);
				adapter.notifyDataSetChanged();
				break;
			case 11:
				// A chosen file is sent as "name|size|fileId", subtype 8. Result code 2 instead
				// carries a single image path, which goes through the picture upload.
				if (resultCode == RESULT_OK) {

					String fileId = data.getStringExtra("filefileId");
					String fileSize = data.getStringExtra("turesize");
					String fileName = data.getStringExtra("fileName");
					String msg = fileName + "|" + fileSize + "|" + fileId;
					UserInfo fileInfo = GpApplication.getInstance().selfInfo;
					MessageInfo addMsgInfo = new MessageInfo(fileInfo.getId(),
							fileInfo.getName(), receiveID, target.getName(), msg, RtxBaseActivity.getTime(),
							fileInfo.getId(), true, 8);// 文件消息
					addMsgInfo.setMsgType(msgType);
					addMsgInfo.setSelfInfo(true);
					addMsgInfo.setUin(receiveID);
					addMsgInfo.setSendHeadid(this.selfInfo.getHeadID());
					addMsgInfo.setSessionName(target.getSessionName());
					addMsgInfo.setRandomNum(CommonUtil.createRandom());
					MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
							receiveID, addMsgInfo.getRandomNum(), this.selfInfo.getName(),
							msg, (byte) 8) {
						@Override
						public void onOK() {
							adapter.updateSendState(random, true, updateSeq);
						}

						@Override
						public void onError() {
							adapter.updateSendState(random, false, updateSeq);
						}
					});

					adapter.addItem(addMsgInfo);
					offsetNum++;
					GpApplication.getInstance().getMessageSaver().addPacket(addMsgInfo);
					// 将消息放进发送消息列表
					sendMsgs.add(addMsgInfo);
					adapter.notifyDataSetChanged();
				} else if (resultCode == 2) {
					// A single image, so picCount 1 makes sendSelfPicture take its random number
					// from "MesRandom".
					Log.i("RtxChatActivity", "IMAGE_REQUEST_CODE=====********************");
					String path = data.getStringExtra("path");
					picCount = 1;
					addCount = 0;
					sendCount = 0;
					if (path != null && !path.isEmpty()) {
						try {
							matrixImage(path, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the receipt timer when the screen is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}

	// 添加自己发送的语音消息
	public int addSelfVoice(String time, String voicePath) {
		// Adds the voice placeholder as "time|path" (subtype 1) and returns its random number.
		// UploadVoiceTask uses that number to update the same row and item once the upload
		// succeeds.
		String voice = time + "|" + voicePath;
		chat_input.setText("");
		if (!"".equals(voice)) {
			UserInfo selfInfo = GpApplication.getInstance().selfInfo;
			MessageInfo voiceInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
					receiveID, target.getName(), voice, RtxBaseActivity.getTime(), selfInfo.getId(), true, 1);
			voiceInfo.setMsgType(msgType);
			voiceInfo.setSelfInfo(true);
			voiceInfo.setUin(receiveID);
			voiceInfo.setSessionName(target.getSessionName());
			voiceInfo.setSendHeadid(this.selfInfo.getHeadID());
			voiceInfo.setRandomNum(CommonUtil.createRandom());
			voiceInfo.setLocseq(adapter.getMaxseq());
			voiceInfo.setMstime(CommonUtil.getmsTime());
			voiceInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
			adapter.addItem(voiceInfo);
			offsetNum++;
			GpApplication.getInstance().getMessageSaver().addPacket(voiceInfo);
			adapter.notifyDataSetChanged();
			return voiceInfo.getRandomNum();
		} else {
			makeTextShort("内容不能为空");
		}
		return 0;
	}

	// 添加自己需要发送的图片消息
	public void addSelfPicture(String picturePath) {
		// Adds a picture placeholder whose text is the local path, with progress 0, so upload
		// progress and the later sendSelfPicture can find it.
		UserInfo selfInfo = GpApplication.getInstance().selfInfo;
		MessageInfo pictureInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
				receiveID, target.getName(), picturePath, RtxBaseActivity.getTime(), selfInfo.getId(), true, 2);
		pictureInfo.setMsgType(msgType);
		pictureInfo.setSelfInfo(true);
		pictureInfo.setUin(receiveID);
		pictureInfo.setSessionName(target.getSessionName());
		pictureInfo.setSendHeadid(this.selfInfo.getHeadID());
		pictureInfo.setRandomNum(CommonUtil.createRandom());
		// With several pictures, each placeholder's random number goes into the next slot, in the
		// order the files were compressed.
		if (picCount > 1) {
			if (randomNum != null) {
				randomNum[addCount] = pictureInfo.getRandomNum();
				addCount++;
			} else {
				randomNum = new int[picCount];
				randomNum[addCount] = pictureInfo.getRandomNum();
				addCount++;
			}
		}
		pictureInfo.setProcess(0);
		pictureInfo.setLocseq(adapter.getMaxseq());
		pictureInfo.setMstime(CommonUtil.getmsTime());
		// The last placeholder's random number is also stored under "MesRandom". Single-picture
		// sends read it back from there.
		GpApplication.getInstance().dataHelper.putInt("MesRandom", pictureInfo.getRandomNum());
		GpApplication.getInstance().getMessageSaver().addPacket(pictureInfo);
		adapter.addItem(pictureInfo);
		offsetNum++;
	}

	// 展示上传文件后的图片信息
	public void sendSelfPicture(String thumbnail_id, String thumbnail_width,
			String thumbnail_height, String file_id) {
		// Runs after a successful upload and needs all four server values. The message text
		// becomes "thumbnail|width|height|fileId".
		if (!"".equals(thumbnail_id) && !"".equals(thumbnail_width)
				&& !"".equals(thumbnail_height) && !"".equals(file_id)) {
			String picture = thumbnail_id + "|" + thumbnail_width + "|" + thumbnail_height
					+ "|" + file_id;
			UserInfo selfInfo = GpApplication.getInstance().selfInfo;
			MessageInfo pictureInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
					receiveID, target.getName(), picture, RtxBaseActivity.getTime(), selfInfo.getId(), true, 2);
			pictureInfo.setMsgType(msgType);
			pictureInfo.setSelfInfo(true);
			pictureInfo.setUin(receiveID);
			pictureInfo.setSessionName(target.getSessionName());
			pictureInfo.setSendHeadid(this.selfInfo.getHeadID());
			pictureInfo.setRandomNum(GpApplication.getInstance().dataHelper.getInt("MesRandom", 0));
			// A single picture takes the stored "MesRandom". For several, the n-th finished upload
			// takes the n-th slot, and the counters and array reset once sendCount reaches
			// picCount.
			if (picCount <= 1) {
				pictureInfo.setRandomNum(DataHelper.getInstance(this).getInt("MesRandom", 0));
			} else if (picCount > 1 && sendCount < picCount) {
				pictureInfo.setRandomNum(randomNum[sendCount]);
				sendCount++;
				if (sendCount >= picCount) {
					picCount = 0;
					addCount = 0;
					sendCount = 0;
					randomNum = null;
				}
			}

			// The stored row with this random number gets the uploaded text, then
			// changeMessageInfo swaps the list item's content.
			GpApplication.getInstance().dbhelper.updataByLocres(this.selfInfo.getId(),
					pictureInfo.getRandomNum(), picture, pictureInfo.getSessionName());

			MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
					receiveID, pictureInfo.getRandomNum(), selfInfo.getName(), picture,
					(byte) 2) {
				@Override
				public void onOK() {
					adapter.updateSendState(random, true, updateSeq);
				}

				@Override
				public void onError() {
					adapter.updateSendState(random, false, updateSeq);
				}
			});
			adapter.changeMessageInfo(pictureInfo);
			adapter.notifyDataSetChanged();
			sendMsgs.add(pictureInfo);
		} else {
			makeTextShort("不能发送空内容");
		}
		chat_input.setText("");
	}

	// 添加自己发送的视频消息
	public int addSelfVideo(String picName, String videoName) {
		// Adds a video placeholder "picture|video" (subtype 3) in SENDING state and returns its
		// random number for sendSelfVideo.
		String videoInfo = picName + "|" + videoName;
		if (videoInfo != null) {
			UserInfo selfInfo = GpApplication.getInstance().selfInfo;
			MessageInfo pictureInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
					receiveID, target.getName(), videoInfo, RtxBaseActivity.getTime(), selfInfo.getId(),
					true, 3);
			pictureInfo.setMsgType(msgType);
			pictureInfo.setSelfInfo(true);
			pictureInfo.setUin(receiveID);
			pictureInfo.setSessionName(target.getSessionName());
			pictureInfo.setSendHeadid(this.selfInfo.getHeadID());
			pictureInfo.setRandomNum(CommonUtil.createRandom());
			pictureInfo.setLocseq(adapter.getMaxseq());
			pictureInfo.setMstime(CommonUtil.getmsTime());
			pictureInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
			GpApplication.getInstance().dataHelper.putInt("MesRandom", pictureInfo.getRandomNum());
			pictureInfo.setProcess(0);
			GpApplication.getInstance().getMessageSaver().addPacket(pictureInfo);
			adapter.addItem(pictureInfo);
			offsetNum++;
			return pictureInfo.getRandomNum();
		}
		return 0;
	}

	// 展示上传完毕后的视频信息
	public void sendSelfVideo(String thumbnail_id, String file_id, int num) {
		// After both uploads, sends "thumbnailId|fileId" with the placeholder's random number and
		// updates its stored row and list item.
		String picture = thumbnail_id + "|" + file_id;
		if (picture != null) {
			UserInfo selfInfo = GpApplication.getInstance().selfInfo;
			MessageInfo pictureInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
					receiveID, target.getName(), picture, RtxBaseActivity.getTime(), selfInfo.getId(),
					true, 3);
			pictureInfo.setMsgType(msgType);
			pictureInfo.setSelfInfo(true);
			pictureInfo.setUin(receiveID);
			pictureInfo.setSessionName(target.getSessionName());
			pictureInfo.setSendHeadid(this.selfInfo.getHeadID());
			pictureInfo.setRandomNum(num);
			GpApplication.getInstance().dbhelper.updataByLocres(this.selfInfo.getId(),
					pictureInfo.getRandomNum(), picture, pictureInfo.getSessionName());

			MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
					receiveID, pictureInfo.getRandomNum(), selfInfo.getName(), thumbnail_id + "|"
							+ file_id, (byte) 3) {
				@Override
				public void onOK() {
					adapter.updateSendState(random, true, updateSeq);
				}

				@Override
				public void onError() {
					adapter.updateSendState(random, false, updateSeq);
				}
			});
			sendMsgs.add(pictureInfo);
			adapter.changeMessageInfo(pictureInfo);
			adapter.notifyDataSetChanged();

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// 发送语音信息
	public void sendvoice(String voiceInfo, int num) {
		// Replaces the voice placeholder with "time|fileId" under the same random number, tracks
		// it for receipts and sends it as subtype 1.
		final UserInfo selfInfo = GpApplication.getInstance().selfInfo;
		MessageInfo voiceMsg = new MessageInfo(selfInfo.getId(), selfInfo.getName(),
				receiveID, target.getName(), voiceInfo, RtxBaseActivity.getTime(), selfInfo.getId(), true, 1);
		voiceMsg.setMsgType(msgType);
		voiceMsg.setSelfInfo(true);
		voiceMsg.setUin(receiveID);
		voiceMsg.setSessionName(target.getSessionName());
		voiceMsg.setSendHeadid(this.selfInfo.getHeadID());
		voiceMsg.setRandomNum(num);
		adapter.changeMessageInfo(voiceMsg);
		sendMsgs.add(voiceMsg);
		MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 8,
				receiveID, num, selfInfo.getName(), voiceInfo, (byte) 1) {
			@Override
			public void onOK() {
				adapter.updateSendState(random, true, updateSeq);
			}

			@Override
			public void onError() {
				adapter.updateSendState(random, false, updateSeq);
			}
		});
	}

	// 显示语音音量大小
	public void showVoiceView() {
		// The 150 by 150 popup is created on first use and centered over the list; later calls
		// only show it again if it is hidden.
		if (pw == null) {
			pw = new PopupWindow(speaklayout, 150, 150);
			pw.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
		} else {
			if (!pw.isShowing())
				pw.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
		}
	}

	// 取消显示声音音量
	public void dismisVoiceView() {
		if (pw != null && pw.isShowing())
			pw.dismiss();
	}

	// 显示展示图
	public void showListenView() {
		if (pw_listen == null) {
			pw_listen = new PopupWindow(listenLayout, 150, 150);
			pw_listen.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
		} else {
			if (!pw_listen.isShowing())
				pw_listen.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
		}
	}

	// 取消显示展示视图
	public void dismisListenView() {
		if (pw_listen != null && pw_listen.isShowing())
			pw_listen.dismiss();
	}

	// 创建当前图片保存的路径
	private void createDir() {
		// Creates "workgroup/picture" under the SD card root on first use and records it in
		// dirPath for matrixImage.
		dirPath = "workgroup" + File.separator + "picture";
		if (!FileUtils.isDirExist(dirPath)) {
			FileUtils.createSDDirs(dirPath);
		}
	}

	public void startPhotoZoom(Uri uri) {

		// Requests a 320 by 320 crop with the image data returned in the result, under request
		// code 6.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6);
	}

	public String getRealPathFromURI(Uri contentUri) {
		// Reads the file path from the DATA column of the first row the content URI returns.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		res = cursor.getString(column_index);

		return res;
	}

	private void matrixImage(String sourcePath1, boolean isResend) {
		// The copy is named from the current milliseconds and the MD5 name of the target id, so
		// two pictures taken in the same millisecond for the same target get the same name.
		send_face = "msg_p2g_" + System.currentTimeMillis() + "_"
				+ md5.getMD5Name(target.getId()) + ".jpeg";
		// A resend uploads the existing file as it is. A new picture is first compressed into the
		// picture folder, and the upload task deletes that copy after success.
		String securePath = isResend ? sourcePath1
				: FileUtils.SDCardRoot + dirPath + File.separator + send_face;
		if (!isResend) {
			try {
				BitmapCompressHelper.doCompress(sourcePath1, new File(securePath));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The placeholder is added before the upload starts, so upload progress has an item to
		// update. The copy is deleted after a successful upload; a resent file is kept.
		addSelfPicture(securePath);

		// 上传图片
		new UploadPicTask(securePath, !isResend).execute();
	}

	private Bitmap zoomImage(Bitmap bitmap, int screenWidth, int screenHeight, Matrix matrix) {

		// Scales the bitmap to exactly the given size, so the aspect ratio can change. For
		// example, 2000 by 1000 to 1000 by 500 gives factors 0.5 and 0.5. The scale is added to
		// any transform the passed matrix already holds.
		int saveWidth = bitmap.getWidth();
		int saveHeight = bitmap.getHeight();
		float saveWpercent, saveHpercent;
		saveWpercent = (float) screenWidth / saveWidth;
		saveHpercent = (float) screenHeight / saveHeight;

		matrix.postScale(saveWpercent, saveHpercent); // 长和宽放大缩小的比例

		return Bitmap.createBitmap(bitmap, 0, 0, saveWidth, saveHeight, matrix, true);
	}

	// 压缩拍摄的图片并上传，上传后保留原文件
	private void matrixImage1(String picPath) {
		try {
			// Source and target are the same path, so the photo is compressed in place.
			BitmapCompressHelper.doCompress(picPath, new File(picPath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		addSelfPicture(picPath);
		new UploadPicTask(picPath, false).execute();
	}

	// 加载图片
	public void openImg(String msgName) {
		// An empty name opens nothing.
		if (!"".equals(msgName)) {
			Intent intent = new Intent(context, ImageShowerActivity.class);
			intent.putExtra("imgName", msgName);
			startActivity(intent);
		}
	}

	// 视频上传
	public static String uploadVideo(String urlStr, String filePath) {
		// Posts the file as a multipart form field named "file" and returns the response body with
		// its lines joined without separators. After an exception it returns whatever had been
		// read, which can be empty.
		StringBuffer buffer = new StringBuffer();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoOutput(true); // 允许往服务器输出
			con.setDoInput(true); // 允许从服务器返回结果
			con.setUseCaches(false); // 不启用缓存
			con.setRequestMethod("POST"); // 发起post请求
			con.setRequestProperty("connection", "Keep-Alive");// 不断开连接
			con.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			con.setRequestProperty("Charsert", "UTF-8");
			String boundary = "---------" + "7d4a6d158c9";
			con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream out = new DataOutputStream(con.getOutputStream()); // 用于写数据到服务器

			// 确定边界
			String startBoundary = "--" + boundary;
			// The body is the opening boundary line, the part headers, a blank line, the file
			// bytes, CRLF, then the closing boundary with its trailing "--".
			String endBoundary = "\r\n--" + boundary + "--" + "\r\n";
			byte[] endData = endBoundary.getBytes();

			// 上传文件
			File file = new File(filePath);
			String contentDisposition = "Content-Disposition: form-data;name=\"file\";filename=\""
					+ file.getName() + "\"\r\n";
			String contentType = "Content-Type:application/octet-stream\r\n\r\n";

			StringBuilder head = new StringBuilder();
			head.append(startBoundary).append("\r\n")
					.append(contentDisposition)
					.append(contentType);

			out.write(head.toString().getBytes());

			// 写文件
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			int bytes = 0;
			// The file is copied in 1024-byte chunks.
			byte[] bufferOut = new byte[1024];
			while ((bytes = in.read(bufferOut)) != -1) {
				out.write(bufferOut, 0, bytes);
			}
			out.write("\r\n".getBytes());
			in.close();

			out.write(endData);
			out.flush();
			out.close();

			// 读取服务器返回信息
			BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}

	private void itemClickEventPicture() {
		// Without an SD card only a toast is shown.
		if (FileUtils.hasSdcard()) {
			createDir();
			Intent intent = new Intent(this, ImagePickerActivity.class);
			startActivityForResult(intent, 0);

		} else {
			Toast.makeText(this, "未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT).show();
		}
	}

	private void itemClickEventTakePhotos() {
		Intent intent = new Intent(this, CameraActivity.class);
		// The camera screen returns either a photo or a video under request code 1;
		// onActivityResult tells them apart by result code 9.
		intent.putExtra("userId", target.getId());
		startActivityForResult(intent, 1);
	}

	private void itemClickEventSmallVideo() {
		Intent intent = new Intent(this, CameraActivity.class);
		intent.putExtra("userId", target.getId());
		startActivityForResult(intent, 1);
	}

	private void itemClickEventLocation() {
		Intent intent = new Intent(this, LocationDemo.class);
		intent.putExtra("userId", target.getId());
		startActivityForResult(intent, 4);
	}

	private void itemClickEventVideoCall() {
		// On a mobile-only connection the call is placed only after the user confirms the data-use
		// warning.
		if (NetWorkUtil.isNetworkConnOnlyMobile(context)) {
			new cn.velnonia.tools.AlertDialog(context)
					.builder()
					.setTitle("提醒")
					.setMsg("在移动网络环境下会影响视频和音频质量，并产生手机流量")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Tracker.onClick(v);
							videoCall();
						}
					}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Tracker.onClick(v);
				}
			}).show();
		} else {
			videoCall();
		}
	}

	private void videoCall() {
		// The progress dialog stays up until the call task reports success or failure.
		progressDialog.setMessage("正在发起视频电话,请稍后...");
		progressDialog.show();
		MarsServiceProxy.send(new CMD_CreateVideoCall_TaskWrapper(target) {
			@Override
			public void onOK() {
				Log.d(TAG, "MSG_CMD_SYS_VIDEO_CALL_CREATE_SUCC");
				progressDialog.dismiss();
			}

			@Override
			public void onError() {
				progressDialog.dismiss();
				Toast.makeText(RtxChatActivity.this, "发起失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * State for the input bar's growth: the last line count, the base height read in addListener
	 * and the height last set.
	 */
	int lastlines = 1;
	int lastheight = 0;
	int newheight = 0;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// After the user answers, each branch checks again without prompting. If the permission is
		// now granted it runs the original action, otherwise it shows a toast. Empty grant
		// results, when the request was interrupted, do nothing.
		if (requestCode == PermissionUtils.PERMISSION_REQUEST_PICTURE) {
			if (grantResults.length > 0) {
				if (!PermissionUtils.shouldRequestPermissionPICTURE(this, false, PermissionUtils.PERMISSION_REQUEST_TASK)) {
					itemClickEventPicture();
				} else {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PermissionUtils.PERMISSION_REQUEST_TAKEPHOTOS) {
			if (grantResults.length > 0) {
				if (!PermissionUtils.shouldRequestPermissionTAKEPHOTOS(this, false)) {
					itemClickEventTakePhotos();
				} else {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PermissionUtils.PERMISSION_REQUEST_SMALLVIDEO) {
			if (grantResults.length > 0) {
				if (!PermissionUtils.shouldRequestPermissionSMALLVIDEO(this, false)) {
					itemClickEventSmallVideo();
				} else {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PermissionUtils.PERMISSION_REQUEST_LOCATION) {
			if (grantResults.length > 0) {
				if (!PermissionUtils.shouldRequestPermissionLOCATION(this, false, PermissionUtils.PERMISSION_REQUEST_LOCATION)) {
					itemClickEventLocation();
				} else {
					Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (requestCode == PermissionUtils.PERMISSION_REQUEST_RECORDAUDIO) {
			// Recording does not resume by itself. The user has to press the button again.
			if (grantResults.length > 0 && PermissionUtils.shouldRequestPermissionRECORDAUDIO(this, false)) {
				Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	// 上传视频文件
	public class UploadVideoTask extends AsyncTask<String, Integer, String> {
		/**
		 * Uploads the video file with progress and, on success, sends the message through
		 * sendSelfVideo using the thumbnail id from UploadVedioPicTask.
		 */
		private String url;
		private String thumbnailId;
		private String localPicPath;
		private String videoPath;
		private int num;

		public UploadVideoTask(String url, String localPicPath, String thumbnailId, String videoPath, int num) {
			this.url = url;
			this.thumbnailId = thumbnailId;
			this.localPicPath = localPicPath;
			this.videoPath = videoPath;
			this.num = num;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// A reported 99 is shown as 100.
			if (values[0].intValue() == 99) {
				values[0] = 100;
			}
			// The progress key "picture|video" is the same text addSelfVideo gave the placeholder,
			// so the adapter can find it.
			adapter.notifyUploadProcess(localPicPath + "|" + videoPath, values[0]);
		}

		@Override
		protected String doInBackground(String... params) {
			return new HttpUploader(new HttpUploader.ProgressListener() {
				@Override
				public void currentLength(long done, long length) {
					// Example: 512 of 2048 bytes gives 0.25 * 100 = 25. A length of 0 gives a
					// float division by zero rather than an exception.
					publishProgress((int) (done / (float) length * 100));
				}
			}).uploadVideo(url, videoPath);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && !"".equals(result)) {
					// The server reply must hold an "uploadFile_response" object whose "result" is
					// "success". Failures post code 110 with the reason or a fixed text.
					JSONObject jsonObject = new JSONObject(result)
							.getJSONObject("uploadFile_response");
					if (jsonObject.getString("result").equals("success")) {
						String file_id = jsonObject.optString("file_id");
						sendSelfVideo(thumbnailId, file_id, num);
					} else {
						String reason = jsonObject.optString("reason");
						Message msg = Message.obtain();
						msg.what = 110;
						msg.obj = "失败原因：" + reason;
						sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 110;
					msg.obj = "返回数据失败";
					sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 上传视频缩略图，成功后再上传视频文件
	public class UploadVedioPicTask extends AsyncTask<String, Integer, String> {
		/**
		 * First stage of a video send: uploads the thumbnail to "/picVideo", then starts
		 * UploadVideoTask with the returned file id.
		 */
		private String picpath;
		private String vediopath;
		private int num;

		public UploadVedioPicTask(String picpath, String vediopath, int num) {
			this.picpath = picpath;
			this.vediopath = vediopath;
			this.num = num;
		}

		@Override
		protected String doInBackground(String... params) {
			File file = new File(picpath);
			String data = "";
			// A missing thumbnail posts code 102 and returns an empty string, which onPostExecute
			// treats as an upload failure.
			if (file.exists()) {
				data = uploadVedioPic(picpath);
			} else {
				Message msg = Message.obtain();
				msg.what = 102;
				msg.obj = "文件不存在";
				sendMessage(msg);
			}
			return data;
		}

		@Override
		protected void onPostExecute(String data) {
			try {
				if (data != null && !"".equals(data)) {
					JSONObject jsonObject = new JSONObject(data)
							.getJSONObject("uploadFile_response");
					if (jsonObject.getString("result").equals("success")) {
						String file_id = jsonObject.optString("file_id");
						new UploadVideoTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/video", picpath, file_id,
								vediopath, num).execute();
					} else {
						String reason = jsonObject.optString("reason");
						Message msg = Message.obtain();
						msg.what = 106;
						msg.obj = "失败原因：" + reason;
						sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 106;
					msg.obj = picpath + "上传失败";
					sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Code 104 is posted after every attempt, whatever the outcome.
			Message msg = Message.obtain();
			msg.what = 104;
			sendMessage(msg);
		}

		// 上传视频缩略图
		public String uploadVedioPic(String picPath) {
			return new HttpUploader(new HttpUploader.ProgressListener() {
				@Override
				public void currentLength(long done, long length) {
					publishProgress((int) (done / (float) length * 100));
				}
			}).uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/picVideo", picPath);
		}
	}

	/**
	 * Uploads a picture to "/chatPic" with progress keyed by its local path, which is also the
	 * placeholder's text from addSelfPicture.
	 */
	public class UploadPicTask extends AsyncTask<String, Integer, String> {

		private String filePath;
		private boolean isDeleteFile;

		public UploadPicTask(String filePath, boolean isDelete) {
			this.filePath = filePath;
			this.isDeleteFile = isDelete;
		}

		@Override
		protected String doInBackground(String... params) {
			File file = new File(filePath);
			String data = "";
			if (file.exists()) {
				data = uploadFile(filePath);
			} else {
				Message msg = Message.obtain();
				msg.what = 102;
				msg.obj = "文件不存在";
				sendMessage(msg);
			}
			return data;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			adapter.notifyUploadProcess(filePath, values[0]);
		}

		@Override
		protected void onPostExecute(String data) {
			super.onPostExecute(data);
			try {
				if (data != null && !"".equals(data)) {
					JSONObject jsonObject = new JSONObject(data)
							.getJSONObject("uploadFile_response");// 这里要与后台返回的json串一致
					// On success the thumbnail id, width and height and the file id go to
					// sendSelfPicture, and code 105 carries the file id and local path.
					if (jsonObject.getString("result").equals("success")) {
						String file_id = jsonObject.optString("file_id");
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = file_id;
						Bundle bundle = new Bundle();
						bundle.putString("UploadPic", filePath);
						msg.setData(bundle);
						String thumnail_id = jsonObject.optString("thumbnail_id");
						String thumbnail_width = jsonObject
								.optString("thumbnail_width");
						String thumbnail_height = jsonObject
								.optString("thumbnail_height");

						sendSelfPicture(thumnail_id, thumbnail_width, thumbnail_height,
								file_id);
						sendMessage(msg);
						// Only the compressed copy made by matrixImage is deleted. Camera photos
						// and resent files are kept.
						if (isDeleteFile) {
							FileUtils.deleteFile(filePath);
						}

					} else {
						String reason = jsonObject.optString("reason");
						Message msg = Message.obtain();
						msg.what = 106;
						msg.obj = "失败原因：" + reason;
						sendMessage(msg);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 106;
					msg.obj = filePath + "上传失败";
					sendMessage(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Message msg = Message.obtain();
			msg.what = 104;
			sendMessage(msg);
		}

		// 上传图片
		public String uploadFile(String filePath) {
			return new HttpUploader(new HttpUploader.ProgressListener() {
				@Override
				public void currentLength(long done, long length) {
					publishProgress((int) (done / (float) length * 100));
				}
			}).uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/chatPic", filePath);
		}
	}

	public class UploadVoiceTask extends AsyncTask<String, Integer, String> {
		/**
		 * Uploads a recorded voice file with its duration text t. On success the row and item
		 * keyed by num become "t|fileId" and are sent; on failure the placeholder is marked failed
		 * with seq 0.
		 */
		private String url;
		private String t;
		private String filePath;
		private int num;

		public UploadVoiceTask(String url, String t, String filePath, int num) {
			this.url = url;
			this.t = t;
			this.filePath = filePath;
			this.num = num;
		}

		@Override
		protected String doInBackground(String... params) {
			return HttpUploader.uploadVoice(url, t, filePath);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (result != null && !"".equals(result)) {
					JSONObject jsonObject = new JSONObject(result)
							.getJSONObject("uploadFile_response");// 这里要与后台返回的json串一致
					if (jsonObject.getString("result").equals("success")) {
						String file_id = jsonObject.optString("file_id");
						// An empty file id still posts code 109 but sends nothing.
						if (!"".equals(file_id)) {// 执行发送语音消息操作
							String voiceInfo = t + "|" + file_id;
							GpApplication.getInstance().dbhelper.updataByLocres(selfInfo.getId(),
									num, voiceInfo, target.getSessionName());
							sendvoice(voiceInfo, num);
						}
						Message msg = Message.obtain();
						msg.what = 109;
						msg.obj = file_id;
						sendMessage(msg);
					} else {
						String reason = jsonObject.optString("reason");
						Message msg = Message.obtain();
						msg.what = 110;
						msg.obj = "失败原因：" + reason;
						sendMessage(msg);
						adapter.updateSendState(num, false, 0);
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 110;
					msg.obj = "返回数据失败";
					sendMessage(msg);
					adapter.updateSendState(num, false, 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				adapter.updateSendState(num, false, 0);
			}
		}
	}

	/**
	 * 监听输入框，改变输入状态的监听器
	 */
	class inputChangeListener implements TextWatcher {

		/**
		 * Resizes the bottom bar as the input wraps, switches between the send and plus buttons,
		 * and caps the text at 500 characters.
		 */
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example at 480 dpi (factor 3): going from 1 to 3 lines adds 2 * 20 * 3 = 120 pixels,
			// and shrinking back removes the same.
			int lines = chat_input.getLineCount();
			ViewGroup.LayoutParams params = bottom.getLayoutParams();
			if (lines <= 0) {

			} else if (lines > 0 && lines <= 5) {
				if (lines != lastlines) { // 行数变化

					if (lines > lastlines) { // 行数增加
						params.height += (lines - lastlines) * 20 * (dpi / 160); // 设置新的高度

						newheight = params.height; // 获取现在的高度
						lastlines = lines;
					} else if (lines < lastlines) { // 行数减少
						params.height -= (lastlines - lines) * 20 * (dpi / 160);

						lastlines = lines;
						newheight = params.height; // 获取现在的高度
					}
				}
			} else if (lines > 5) {
				// From the sixth line on, the height stays at the base plus 80 * factor, which is
				// four extra lines, and lastlines is held at 5 so later shrinking counts from
				// there.
				if (params.height != lastheight + (dpi / 160) * 80) { // 当高度不为5行的高度
					params.height = lastheight + (dpi / 160) * 80;

				}
				lastlines = 5;
				newheight = params.height;
			}

			// Any inserted text shows the send button, and an empty input shows the plus button
			// again.
			if (count != 0) {
				ViewGroup.LayoutParams param = newInputGroup.getLayoutParams();
				param.width = newInputGroup.getWidth();

				chat_send.setVisibility(View.VISIBLE);

				pop_btn.setVisibility(View.GONE);
			} else if (chat_input.length() == 0) {
				pop_btn.setVisibility(View.VISIBLE);
				chat_send.setVisibility(View.GONE);
			}
			// Text past 500 characters is cut back to the first 500 and the cursor goes to the
			// end. Setting the text fires this listener again with a length of exactly 500.
			if (s.length() > 500) {
				chat_input.setText(chat_input.getText().toString().substring(0, 500));
				chat_input.setSelection(500);
				makeTextShort("输入字数已达上限");
			}
		}

	}

	/**
	 * @ClassName: VoiceButtonListener
	 * @Description: 录制语音
	 */
	public class VoiceButtonListener implements View.OnTouchListener {

		/**
		 * Drives hold-to-talk: pressing starts recording with a dialog, sliding above the button
		 * arms cancel, and releasing sends or discards. Two worker threads show the volume and the
		 * final countdown.
		 */
		private Recorder recorder; // 录音
		private static final int MAX_INTERVAL_TIME = 59000; // 录音聊天最大时长
		private static final int MIN_INTERVAL_TIME = 1000; // 录音聊天最小时长
		private boolean mIsCancel = false; // 是否取消
		private long startTime; // 录音开始时间
		private long endTime; // 录音结束时间
		private ObtainDecibelThread mThread; // 音量检测线程
		private numThread numThread; // 倒计时线程
		private Handler mVolumeHandler = new ShowVolumeHandler(); // 动态显示音量

		// 对话框关闭时停止录音
		private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
			// Dismissing the dialog in any way, including with the back key, stops the threads and
			// the recorder.
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopRecording();
			}
		};

		/**
		 * 初始化对话框，提示语
		 */
		private void initDialogAndStartRecord() {
			// The dialog and its views are built once and reused for later recordings.
			if (mRecordDialog == null) {
				mRecordDialog = new Dialog(RtxChatActivity.this, R.style.gp_dialog);
				View view = LayoutInflater.from(RtxChatActivity.this).inflate(
						R.layout.gp_record_voice_dialog, null);
				tvNum = (TextView) view.findViewById(R.id.tv_num);
				volumeTxt = (TextView) view.findViewById(R.id.volume_txt);
				mVolumeLay = (RelativeLayout) view.findViewById(R.id.volume_lay);
				mExitLay = (RelativeLayout) view.findViewById(R.id.exit_lay);
				mVolumeViewer = (VolumeViewer) view.findViewById(R.id.volume);
				volumeImg = (ImageView) view.findViewById(R.id.volume_img);

				mRecordDialog.setContentView(view);
				mRecordDialog.setOnDismissListener(onDismiss);
				mRecordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			}
			// If the last recording ended in countdown mode, the volume view is restored and the
			// countdown is hidden.
			if (mVolumeViewer.getVisibility() == View.GONE) {
				volumeTxt.setText(getResources().getString(R.string.gp_cancel_voice1));
				tvNum.setVisibility(View.GONE);
				mVolumeViewer.setVisibility(View.VISIBLE);
				volumeImg.setVisibility(View.VISIBLE);
				tvNum.setText("10");
			}
			mRecordDialog.show();
		}

		public VoiceButtonListener(Recorder recorder) {
			this.recorder = recorder;
		}

		/**
		 * 停止录音
		 */
		private void stopRecording() {
			// Stopping the threads only sets their flags, so each thread may finish a sleep before
			// it exits.
			if (mThread != null) {
				mThread.exit();
				mThread = null;
			}
			if (numThread != null) {
				numThread.exit();
				numThread = null;
			}
			if (recorder != null) {
				recorder.onRecord(false);
			}
		}

		/**
		 * 结束聊天录音
		 */
		private void finishRecord() {
			// Recordings under 1000 ms are deleted with a toast. Longer ones get a placeholder and
			// start a voice upload to "/audio".
			isRecording = false;
			stopRecording();
			mRecordDialog.dismiss();
			if (System.currentTimeMillis() - startTime < MIN_INTERVAL_TIME) {
				Toast.makeText(RtxChatActivity.this, "时间太短！", Toast.LENGTH_SHORT).show();
				if (recorder.getmFileName() != null && !"".equals(recorder.getmFileName())) {
					FileUtils.deleteFile(recorder.getmFileName());
				}
			} else {
				recorder.onRecord(false);
				endTime = System.currentTimeMillis();
				// The duration is whole seconds, truncated: 3.7 seconds is sent as "3''".
				int msgtime = (int) ((endTime - startTime) / 1000);
				record_time = msgtime + "''";
				int num = addSelfVoice(record_time, recorder.getmFileName());
				new UploadVoiceTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/audio", record_time,
						recorder.getmFileName(), num).execute();
			}
		}

		/**
		 * 取消聊天录音
		 */
		private void cancelRecord() {
			// 取消录音
			stopRecording();
			// Cancelling deletes the recorded file and sends nothing.
			mRecordDialog.dismiss();
			if (recorder.getmFileName() != null && !"".equals(recorder.getmFileName())) {
				FileUtils.deleteFile(recorder.getmFileName());
			}
		}

		/**
		 * Returning false for every event leaves the button's own touch handling in place.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Button btn = (Button) v;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Recording starts only when the audio permission is already granted.
					// Otherwise the permission request is shown and this press records nothing.
					if (!PermissionUtils.shouldRequestPermissionRECORDAUDIO(RtxChatActivity.this, true)) {
						try {
							initDialogAndStartRecord();
							isRecording = true;
							btn.setText(R.string.gp_voice_send);
							// The file name is the current milliseconds and the MD5 name of the
							// target id, with an .amr extension.
							record_name = "msg_p2g_" + System.currentTimeMillis() + "_"
									+ md5.getMD5Name(target.getId()) + ".amr";
							recorder.setFile(record_name);
							recorder.onRecord(true);
							startTime = System.currentTimeMillis();
							mVolumeLay.setVisibility(View.VISIBLE);
							mExitLay.setVisibility(View.GONE);
							mThread = new ObtainDecibelThread();
							mThread.start();
							numThread = new numThread();
							numThread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				break;
				case MotionEvent.ACTION_MOVE:
					if (isRecording) {
						// The touch Y is measured from the button's top, so a negative value means
						// the finger is above the button.
						if (event.getY() < mYpositon) {
							mIsCancel = true;
							mExitLay.setVisibility(View.VISIBLE);
							mVolumeLay.setVisibility(View.GONE);
							btn.setText(R.string.gp_cancel_voice2);
						} else {
							mIsCancel = false;
							mExitLay.setVisibility(View.GONE);
							mVolumeLay.setVisibility(View.VISIBLE);
							btn.setText(R.string.gp_voice_send);
						}
					}

				break;
				case MotionEvent.ACTION_UP:
					if (isRecording) {
						btn.setText(R.string.gp_voice_speak);
						if (!mIsCancel) {
							finishRecord();
						} else {
							cancelRecord();
						}
						// The cancel flag is reset so the next press starts in send mode.
						mIsCancel = false;
					}

				break;
				case MotionEvent.ACTION_CANCEL:
					if (isRecording) {
						btn.setText(R.string.gp_voice_speak);
						// A cancelled gesture, such as when a parent view takes the touch, always
						// discards the recording.
						cancelRecord();
					}

				break;
			}

			return false;
		}

		/**
		 * Counts down once per second from 59. It switches the dialog to a numeric countdown at 10
		 * (about 49 seconds in), and at 0 shows "!" with a too-long notice.
		 */
		class numThread extends Thread {
			int num = 59;
			private volatile boolean running = true;

			public void exit() {
				running = false;
			}

			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					num--;
					// Values above 10 and below 0 make no UI change, so the countdown shows only
					// during the last ten seconds.
					if(num > 10 || num < 0){
						
					}else{
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(mVolumeViewer.getVisibility() == View.VISIBLE){
									mVolumeViewer.setVisibility(View.GONE);
									volumeImg.setVisibility(View.GONE);
									tvNum.setText("10");
									tvNum.setVisibility(View.VISIBLE);
								}else{
									tvNum.setText(String.valueOf(num));
								}
								if(num == 0){		
									tvNum.setText("!");
									volumeTxt.setText("说话时间超长");
								}
							}
						});
					}	
				}
			}
		}

		/**
		 * Every 200 ms it passes the recorder's volume to the dialog and, after 59000 ms, finishes
		 * and sends the recording once.
		 */
		class ObtainDecibelThread extends Thread {

			private volatile boolean running = true;

			public void exit() {
				running = false;
			}

			boolean hasfinished = false;

			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 录音时长超过最大时长时自动发送录音
					if (System.currentTimeMillis() - startTime > MAX_INTERVAL_TIME && !hasfinished) {
						// hasfinished makes the automatic finish run only once, even though the
						// loop keeps going until stopRecording ends it.
						hasfinished = true;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								chat_sendvoice.setText(R.string.gp_voice_speak);
								finishRecord();
							}
						});
					}

					if (recorder == null || !running) {
						break;
					}
					int x = recorder.getVolumn();
					// A volume of 0 is not sent, so silence leaves the last shown level in place.
					if (x != 0) {
						mVolumeHandler.sendEmptyMessage(x);
					}
				}
			}
		}

		/**
		 * Built with no looper argument, so it uses the looper of the thread that creates the
		 * listener, the UI thread in addListener, and applies the volume there.
		 */
		class ShowVolumeHandler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				mVolumeViewer.setVolumeValue(msg.what);
			}
		}

	}
}
