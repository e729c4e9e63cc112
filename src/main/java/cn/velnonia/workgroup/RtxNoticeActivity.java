/*
 * Shows a group notice conversation for the session in the "Bean" extra. onCreate loads the
 * locally stored seq range into a ChatContentAdapter and may also ask the server through
 * MarsServiceProxy for history. Pull-to-refresh pages older messages, first from the local
 * database and otherwise from the server, and getMsgBySeq merges, de-duplicates and sorts them
 * into the adapter. Events from elsewhere arrive as numeric Message codes in processMessage, which
 * appends, recalls, updates send state or closes the screen. Entries in sendMsgs are checked by a
 * Timer task every six seconds, stale ones go to a Handler, and receiveReceipt removes
 * acknowledged ones.
 */
package cn.velnonia.workgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatContentAdapter;
import cn.velnonia.custom.adapter.MyViewPagerAdapter;
import cn.velnonia.custom.interfaces.ReceiveInfoListener;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.VolumeViewer;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.ShareLinked;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageInfoReceipt;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_QuerySessionMessages_TaskWrapper;
import cn.velnonia.media.Recorder;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.ClipboardUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.videolive.InviteInfo;
import cn.velnonia.webrtc.SelectWebRtcMemberActivity;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import com.bytedance.applog.tracker.Tracker;

import java.io.File;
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

import org.json.JSONObject;

public class RtxNoticeActivity extends RtxBaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        ReceiveInfoListener {
    private static final String TAG = "RtxNoticeActivity";
    private SwipeHelper mSwipeHelper;
    protected ImageView backIcon;
    protected ImageView rightIv;
    protected ChatContentAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout mExitLay;
    private GroupDao groupDao;
    private ProgressBar progress;
    private View listenLayout;
    protected ListView chat_list;
    private View textfucos;
    protected Button mShutterButton;
    private Recorder recoder;
    private HashMap<String, String> users;
    private boolean shouldUpdate;
    private View speaklayout;
    private MediaPlayer mp;
    private int end;
    private int start;
    /**
     * Retry counter for getMsgBySeq's query loop; reset to 0 after each call so the next call
     * starts with a fresh budget.
     */
    private int selectflag = 0;
    private AES aes;
    private MD5 md5;
    private List<Map<String, Object>> data_list;
    private SimpleAdapter gvAdapter;
    private int[] randomNum;
    private PopupWindow pw_listen;
    private TextView volumeTxt;
    protected ImageView volumeImg;
    private int delAtBefore;

    private String tempUrl;

    /**
     * Set by addMessageToUI when a message with subType -128 arrives.
     */
    private boolean hasUnRead = false;
    /**
     * Cleared in finish; on its next tick the receipt task then cancels its own timer instead of
     * scanning sendMsgs.
     */
    private boolean isRunTimer = true;
    private String delAtMsg;
    private String delAtMsg_;

    private ArrayList<View> pageViews;
    private ArrayList<GridView> gridViewList;
    private ViewPager viewPager;

    private RelativeLayout mVolumeLay;
    protected String receiveID;

    private MyProgressDialog progressDialog;

    private final int TOTOP = 0;
    private boolean mpIsPlaying = false;
    private String send_face;
    private String record_name = "";
    private String record_time = "";
    String dirPath = "";
    private ArrayList<View> dots;
    private ImageView imageView;
    private ImageView[] imageViews;
    private SeqNumberDao seqNumberDao;

    protected TextView mSatusTextView;
    private TextView tvNum;

    private TextView rightTv;

    /**
     * Type filter for every database query here; onCreate takes it from the target's type, or uses
     * 28 when that type is 0.
     */
    private int msgType = 0;
    private int scount = 0;
    private ShareLinked share;
    private Bean target;
    private int limitNum = 20;

    private UserInfo selfInfo;
    /**
     * Incremented for each live message in addMessageToUI and recomputed from the database
     * position in setOffsetNum.
     */
    private int offsetNum = 0;

    private UserInfoDao userInfoDao;

    private ReceiptTimerTask task;
    private Timer timer;
    /**
     * A Vector because the Timer thread and the main thread both use it; multi-step scans also
     * lock the receipt task.
     */
    private Vector<MessageInfo> sendMsgs;
    private Handler handler;

    private TextView titleName;
    private String userId;
    private String userName;
    private ViewPager myviewPager;
    private MyViewPagerAdapter vadapter;
    private static boolean ifvpisCliked;
    private int mYpositon;
    private VolumeViewer mVolumeViewer;
    private Dialog mRecordDialog;
    private PopupWindow pw;
    private WebRtcDao webrtcdao;
    private int dpi;

    protected boolean mShutterButtonPressed;
    private boolean mIsNeedMute;
    protected String mLogContent = "\n";
    protected boolean mIsReady;
    protected boolean isEncOrientationPort = true;
    private ArrayList<InviteInfo> inviteInfos = new ArrayList<>();
    protected JSONObject mJSONObject;
    private ArrayList<WebRtcRecordData> webRtcRecordList = new ArrayList<>();
    protected static final int MSG_START_STREAMING = 0;
    protected static final int MSG_STOP_STREAMING = 1;
    private static final int MSG_SET_ZOOM = 2;
    private static final int ZOOM_MINIMUM_WAIT_MILLIS = 33;
    private static final int MSG_MUTE = 3;
    /**
     * Set to 1 when the stored seq range is exactly 1..1, so addMessageToUI drops an incoming
     * message with seq 1; 0 disables that check.
     */
    private int flagseq = 0;

    private ViewGroup main;
    protected MessageInfo msgInfo;
    protected String mStatusMsgContent;

    private int picCount = 0;
    private int addCount = 0;
    private int sendCount = 0;

    private boolean hadAt = false;
    private boolean hadDelAtBlock = false;
    private int del = 1;
    private boolean isRecording = false;
    int lastlines = 1;
    int lastheight = 0;
    int newheight = 0;

    /**
     * Order matters: findView must run before addListener and before selfInfo is read below, since
     * it binds the views the listeners attach to and assigns selfInfo. The adapter is created
     * before findView and attached to chat_list only after its settings are made.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_companynotice);
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        webrtcdao = WebRtcDao.getDBProxy(this);
        seqNumberDao = SeqNumberDao.getInstance(mContext);
        groupDao = GroupDao.getDBProxy(mContext);
        users = new HashMap<String, String>();
        adapter = new ChatContentAdapter(this);
        findView();
        addListener();
        Intent intent = getIntent();
        // A "needzhuan" value of "no" hides the spinner now and skips the server history query at
        // the end.
        String str = intent.getStringExtra("needzhuan");
        if ("no".equals(str)) {
            progress.setVisibility(View.GONE);
        }
        target = (Bean) intent.getSerializableExtra("Bean");
        share = (ShareLinked) intent.getSerializableExtra("share");

        // The adapter gets its mode, parent list, refresh layout and group id before it is
        // attached to the list.
        adapter.setChatMode(ChatContentAdapter.CHATEMODE.GROUP);
        adapter.setMyParentListView(chat_list);
        adapter.setSwipeRefreshLayout(swipeRefreshLayout);
        adapter.setId(target.getId());
        // Built on the main thread, so the no-argument Handler constructor binds it to the main
        // looper and timed-out messages handed over from the Timer thread are processed on the UI
        // thread.
        handler = new AdapterHandler(adapter);

        chat_list.setAdapter(adapter);
        chat_list.requestFocus();


        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        dpi = metrics.densityDpi;


        initSpeak();

        if (target != null) {
            titleName.setText(target.getName());
            // receiveID is kept for finish, which resets this target's near count.
            receiveID = target.getId();
            if (target.getType() != 0) {
                msgType = target.getType();
            } else {
                msgType = 28;
            }
            // max is the highest stored seq for this session and min comes from the DAO given that
            // max. A max of 0 means nothing is stored, so no local load happens and the spinner
            // stays until the server replies or hideProgressbar hides it.
            int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
            int min = seqNumberDao.selectmin(selfInfo.getId(), target.getSessionName(), max);
            if (max == 1 && min == 1) {
                flagseq = 1;
            }
            if (max != 0) {
                progress.setVisibility(View.GONE);
                getMsgWithSeq(min, max);

            }
            boolean flag = getIntent().getBooleanExtra("hideProgressbar", false);
            if (flag) {
                progress.setVisibility(View.GONE);
            }
            sendMsgs = new Vector<MessageInfo>();
            timer = new Timer();
            task = new ReceiptTimerTask();
            // First check runs at once, then every 6000 ms. A message is marked once it is older
            // than 3000 ms at a check, so it can wait almost 9 s: 2.9 s old at one check, 8.9 s at
            // the next.
            timer.schedule(task, 0, 6000);
        }
        aes = new AES();
        if (!"no".equals(str)) {
            // The task gets the session, Integer.MAX_VALUE and the intent's seq, 0 if absent. On
            // success the stored range from 0 to the new max is reloaded and merged. On failure
            // only the spinner is hidden and a toast is shown.
            int seq = intent.getIntExtra("seq", 0);
            MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(target.getSessionName(), Integer.MAX_VALUE, seq) {
                public void onOK() {
                    progress.setVisibility(View.GONE);
                    int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
                    getMsgBySeq(0, max);
                }

                public void onError() {
                    progress.setVisibility(View.GONE);
                    makeTextLong("获取聊天记录失败");
                }
            });
        }
    }

    /**
     * Forwards to the swipe-back helper set up in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    /**
     * Besides binding views, sets the refresh colours, hides the right text button in favour of
     * the menu icon and loads selfInfo from the application; most methods here dereference
     * selfInfo.
     */
    @SuppressWarnings("deprecation")
    private void findView() {

        progressDialog = new MyProgressDialog(this);
        progress = findViewById(R.id.progress);
        backIcon = findViewById(R.id.backIcon);
        titleName = findViewById(R.id.titleName);
        rightTv = findViewById(R.id.rightTv);
        rightIv = findViewById(R.id.rightIv);
        chat_list = findViewById(R.id.chat_list);
        textfucos = findViewById(R.id.id_text_fucosed);

        myviewPager = findViewById(R.id.myviewpager);


        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.chat_swipe_layout);
        swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        rightTv.setVisibility(View.GONE);
        rightIv.setBackgroundResource(R.drawable.gp_menu);
        rightIv.setVisibility(View.VISIBLE);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        selfInfo = GpApplication.getInstance().selfInfo;

        // Returning false lets the list still scroll and receive item clicks.
        chat_list.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:

                        break;
                }
                return false;
            }
        });
    }

    /**
     * The recorder is created here, before any onPause, because onPause releases it without a null
     * check.
     */
    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        chat_list.setOnItemClickListener(this);

        recoder = new Recorder();

        swipeRefreshLayout.setOnRefreshListener(this);

    }

    /**
     * Back sets result 1 for type 0 targets before finishing; the try block keeps an exception
     * from the target lookup from stopping the finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (target.getType() == 0) {
                    setResult(1, new Intent());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void initSpeak() {

        // itemClickEventTakePhotos uses md5 to name photo files, so this must run before it.
        md5 = new MD5();

    }

    /**
     * Rebuilds the list from the local database for seqs str..end. Each row is followed by the
     * rows sharing its seq from selectByLocseq. Null bodies become empty strings so the adapter
     * never gets null text. Afterwards the target's unread and urgent counts are zeroed.
     */
    private void getMsgWithSeq(int str, int end) {
        adapter.clear();
        List<MessageInfo> list = DatabaseHelper.getInstance(this).selectBySection(
                selfInfo.getId(), target.getSessionName(), msgType, str, end);
        for (MessageInfo info : list) {
            if (info.getMsg() == null)
                info.setMsg("");
            adapter.addHisItem(info);
            List<MessageInfo> infos = DatabaseHelper.getInstance(this).selectByLocseq(selfInfo.getId(), target.getSessionName(), msgType, info.getSeq());
            for (MessageInfo _info : infos) {
                if (_info.getMsg() == null)
                    _info.setMsg("");
                adapter.addHisItem(_info);
            }
        }

        adapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        target.setReceiveMsgNo(0);
        target.setUrgencyMsgNo(0);
    }

    /**
     * Loads seqs from str up to a bound, merges them with the adapter's rows and redisplays. If
     * the adapter's lowest seq is above end, this is an older page and end is the bound; otherwise
     * the bound is the session's stored max. Example: str 21, end 40, adapter lowest 41 gives
     * bound 40 and expects 20 rows.
     */
    private void getMsgBySeq(final int str, int end) {
        int min;
        List<MessageInfo> list;
        while (true) {
            min = adapter.getMinseq();
            int max;
            if (min > end) {
                max = end;
            } else {
                max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
            }
            list = DatabaseHelper.getInstance(this).selectBySection(selfInfo.getId(), target.getSessionName(), msgType, str, max);
            // A full result has one row per seq in str..max. selectflag >= 3 caps the retries, so
            // at most four queries run.
            if (list.size() == max - str + 1 || selectflag >= 3) {
                break;
            }
            selectflag += 1;
            end = max;
        }
        selectflag = 0;
        List<MessageInfo> allList = new ArrayList<>();
        allList.addAll(list);
        allList.addAll(adapter.getMessageInfos());
        adapter.clear();
        // De-duplication uses MessageInfo's own equality. The first occurrence wins, so a freshly
        // loaded row beats the adapter's copy. Rows of type 2 are dropped here.
        Set<MessageInfo> set = new HashSet<>();
        List<MessageInfo> newList = new ArrayList<>();
        for (int i = 0; i < allList.size(); i++) {
            MessageInfo info = allList.get(i);
            if (set.add(info)) {
                if (info.getType() != 2) {
                    newList.add(info);
                }
            }
        }
        allList.clear();
        allList.addAll(newList);
        try {
            // Ascending by seq; if sorting throws, the unsorted merge is shown instead.
            Collections.sort(allList, new Comparator<MessageInfo>() {
                @Override
                public int compare(MessageInfo o1, MessageInfo o2) {
                    return o1.getSeq() - o2.getSeq();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MessageInfo info : allList) {
            info.getType();
            info.getTime();
            info.getMsg();
            adapter.addHisItem(info);
        }
        adapter.notifyDataSetChanged();
        target.setReceiveMsgNo(0);
        target.setUrgencyMsgNo(0);
        swipeRefreshLayout.setRefreshing(false);
        // For an older page, finds the row that was on top before, the one with seq min, and sends
        // TOTOP with its index. processMessage then selects that row, keeping it in view. Example:
        // 20 older rows prepended put the old top at index 20, so row 20 is selected.
        if (min > end) {
            List<MessageInfo> tempList = adapter.getInfos();
            int size = tempList.size();
            for (int i = 0; i < size; i++) {
                if (tempList.get(i).getSeq() == min) {
                    Message msg = Message.obtain();
                    msg.what = TOTOP;
                    msg.arg1 = i;
                    sendMessage(msg);
                }
            }
        }
    }

    /**
     * Sets offsetNum to the 1-based position of msgs' first message in the descending query for
     * this target and type. If several rows match, the last one counts; if none match, offsetNum
     * is unchanged. msgs must not be empty, as get(0) would throw.
     */
    private void setOffsetNum(List<MessageInfo> msgs) {
        List<MessageInfo> msgsAll = DatabaseHelper.getInstance(this)
                .selectDesc(selfInfo.getId(), target.getId(),
                        String.valueOf(msgType));
        for (int i = 0; i < msgsAll.size(); i++) {
            if (msgsAll.get(i).getMsgId() == msgs.get(0).getMsgId())
                offsetNum = i + 1;
        }

    }

    /**
     * Appends a live message. With flagseq set, a message whose seq equals flagseq is skipped;
     * subType -128 records that unread content arrived.
     */
    public void addMessageToUI(MessageInfo info) {
        if (flagseq != 0) {
            if (info.getSeq() == flagseq) {
                return;
            }
        }
        int seq = info.getSeq();
        adapter.addItem(info);
        offsetNum++;
        if (info.getSubType() == -128) {
            hasUnRead = true;
        }
    }

    /**
     * Both header buttons open the notice card with request code 2, whose result onActivityResult
     * handles. Back stores "NO" as the current session, the value processMessage's 402 case
     * compares against, and finishes.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.rightTv) {
            Intent intent = new Intent(this, RtxNoticeCardActivity.class);
            intent.putExtra("GROUP_CARD", target);
            startActivityForResult(intent, 2);
        } else if (id == R.id.rightIv) {
            Intent intent1 = new Intent(this, RtxNoticeCardActivity.class);
            intent1.putExtra("GROUP_CARD", target);
            startActivityForResult(intent1, 2);

        } else if (id == R.id.backIcon) {
            GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
            if (target.getType() == 0) {
                setResult(1, new Intent());
            }
            finish();
        }

    }

    //图片
    private void itemClickEventPicture() {
        // The picker returns on request code 0, the same code itemClickEventVideoMeeting uses.
        if (FileUtils.hasSdcard()) {
            createDir();
            Intent intent = new Intent(RtxNoticeActivity.this,
                    ImagePickerActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(RtxNoticeActivity.this, "未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT).show();
        }
    }

    //拍照
    private void itemClickEventTakePhotos() {
        // createDir must run first because it sets dirPath, from which the output path is built.
        // The name joins a timestamp and the MD5 of "T" plus the target id, as
        // msg_p2g_<millis>_<hash>.jpeg. It is kept in send_face for when the camera returns on
        // request code 1.
        if (FileUtils.hasSdcard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            createDir();
            send_face = "msg_p2g_" + System.currentTimeMillis() + "_"
                    + md5.getMD5Name("T" + target.getId()) + ".jpeg";
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtils.SDCardRoot + dirPath + File.separator + send_face)));
            startActivityForResult(intent, 1);

        } else {
            Toast.makeText(RtxNoticeActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
        }
    }

    //视频
    private void itemClickEventSmallVideo() {
        Intent intent = new Intent(RtxNoticeActivity.this,
                RecordVideoActivity.class);
        // The recorder screen gets the group id and returns on request code 3.
        intent.putExtra("userId", target.getId());
        startActivityForResult(intent, 3);
    }

    //位置
    private void itemClickEventLocation() {
        Intent intent = new Intent(RtxNoticeActivity.this, LocationDemo.class);
        // The location screen gets the group id and returns on request code 4.
        intent.putExtra("userId", target.getId());
        startActivityForResult(intent, 4);
    }

    private void itemClickEventVideoMeeting() {
        Intent intent = new Intent(this, SelectWebRtcMemberActivity.class);
        // The groupId extra scopes member selection to this group.
        intent.putExtra("groupId", target.getId());
        startActivityForResult(intent, 0);
    }

    private void itemClickEventVideoLive() {

    }

    /**
     * Each branch rechecks its permission with a shouldRequest call passing false. A false result
     * means nothing is missing, so the pending action runs. A true result shows a toast. Empty
     * grantResults, as after an interrupted request, are ignored. Audio recording has no follow-up
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_PICTURE) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionPICTURE(this, false, PermissionUtils.PERMISSION_REQUEST_PICTURE);
                if (!b) {
                    itemClickEventPicture();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_TAKEPHOTOS) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionTAKEPHOTOS(this, false);
                if (!b) {
                    itemClickEventTakePhotos();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_SMALLVIDEO) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionSMALLVIDEO(this, false);
                if (!b) {
                    itemClickEventSmallVideo();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_LOCATION) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionLOCATION(this, false, PermissionUtils.PERMISSION_REQUEST_LOCATION);
                if (!b) {
                    itemClickEventLocation();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_VIDEOMEETING) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, false);
                if (!b) {
                    itemClickEventVideoMeeting();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_VIDEOLIVE) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionVIDEOLIVE(this, false);
                if (!b) {
                    itemClickEventVideoLive();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_RECORDAUDIO) {
            if (grantResults.length > 0) {
                boolean b = PermissionUtils.shouldRequestPermissionRECORDAUDIO(this, false);
                if (b) {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Pulls one older page. It stops if this target has no session row, or if the lowest shown seq
     * is 1. When the DAO reports a nonzero local minimum different from minseq, the page
     * min..minseq-1 comes from the database. Otherwise the server is asked with minseq and min1,
     * and the page is read locally once it answers. Example: minseq 41 and local min 21 give
     * getMsgBySeq(21, 40).
     */
    @Override
    public void onRefresh() {
        String sessionName = GpApplication.getInstance().dbhelper.selectMsg(selfInfo.getId(), target.getId());
        if (sessionName != null && sessionName.length() != 0) {
            final int minseq = adapter.getMinseq();
            int min = seqNumberDao.selSeccMin(selfInfo.getId(), target.getSessionName(), minseq);
            if (minseq == 1) {
                swipeRefreshLayout.setRefreshing(false);
                makeTextLong("没有更多聊天记录");
                return;
            }
            if (min != 0 && minseq != min) {
                getMsgBySeq(min, minseq - 1);
            } else {
                int min1 = seqNumberDao.selSecMaxLessThanSeq(selfInfo.getId(), target.getSessionName(), minseq);
                MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(target.getSessionName(), minseq, min1) {
                    public void onOK() {
                        // Recomputed after the reply, since newly stored rows can lower the local
                        // minimum.
                        int min = seqNumberDao.selSeccMin(selfInfo.getId(), target.getSessionName(), minseq);
                        getMsgBySeq(min, minseq - 1);
                    }

                    public void onError() {
                        swipeRefreshLayout.setRefreshing(false);
                        makeTextLong("获取聊天记录失败");
                    }
                });
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean receive(MessageInfo msgInfo) {
        return false;
    }

    @Override
    public boolean receiveReceipt(MessageInfoReceipt registeredRec) {
        // The matching pending message is removed, so the timer never marks it.
        task.delete(registeredRec);
        return false;
    }

    /**
     * Dispatches codes sent to this screen. 402 appends a message only when the stored current
     * session equals the message's session. 824 and 825 replace a recalled message, with fixed
     * text for one's own and the supplied text otherwise. 623 updates send state by random number.
     * 2017 closes the screen when this session is named.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case TOTOP:
                int position = msg.arg1;
                chat_list.setSelection(position);
                break;
            case 402:
                progress.setVisibility(View.GONE);
                String name = GpApplication.getInstance().dataHelper.getString(
                        "sessionName", "NO");
                MessageInfo info0 = (MessageInfo) msg.obj;
                if (name.equals(info0.getSessionName())) {
                    addMessageToUI(info0);
                }
                break;
            case 3001:
                // obj is a "min,max" string: "5,24" loads seqs 5 to 24. A missing comma or a
                // non-number throws here.
                String[] cc = ((String) msg.obj).split(",");
                String temp1 = cc[0];
                String temp2 = cc[1];
                int min = Integer.parseInt(temp1);
                int max = Integer.parseInt(temp2);
                progress.setVisibility(View.GONE);
                getMsgBySeq(min, max);
                break;
            case 1324:
                if (msg.obj.equals(target.getId())) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 824:
                int seq_ = msg.getData().getInt("seq");
                String sesName_ = msg.getData().getString("sesName");
                if (sesName_.equals(target.getSessionName())) {
                    adapter.updateUNDO("你撤回了一条消息", seq_);
                }
                break;
            case 825:
                int seq__ = msg.getData().getInt("seq");
                String sesName__ = msg.getData().getString("sesName");
                String UNDOmsg = msg.getData().getString("UNDOmsg");
                if (sesName__.equals(target.getSessionName())) {
                    adapter.updateUNDO(UNDOmsg, seq__);
                }
                break;
            case 410:
                UserInfo user = (UserInfo) msg.obj;
                Intent intent = new Intent(this, RtxPersonCardsActivity.class);
                intent.putExtra("isFromChat", true);
                intent.putExtra("info", user);
                startActivity(intent);
                break;
            case 578:
                progress.setVisibility(View.GONE);
                List<String> type = (List<String>) msg.obj;
                // A first element of "S" means no older messages; anything else is reported as
                // lacking permission.
                String ty = type.get(0);
                if (ty.equals("S")) {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(RtxNoticeActivity.this, "没有更多消息了", Toast.LENGTH_SHORT).show();
                } else {
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(RtxNoticeActivity.this, "没有权限查看", Toast.LENGTH_SHORT).show();
                }
                break;
            // 666 falls through to 667; both only hide the spinner.
            case 666:
                Object obj = msg.obj;
                progress.setVisibility(View.GONE);
                // falls through
            case 667:
                progress.setVisibility(View.GONE);
                break;
            case 1319:
            case 1320:
            case 1321:
            case 1322:
                break;
            case 2017:
                if (msg.obj.toString().equals(target.getSessionName())) {
                    finish();
                }
                break;
            case 623:
                int randomn = msg.getData().getInt("randomNum");
                boolean isSucc = msg.getData().getBoolean("isSucc");
                int seq_g = msg.getData().getInt("seq");
                adapter.updateSendState(randomn, isSucc, seq_g);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        DatabaseHelper.getInstance(this).updateAtself(
                selfInfo.getId(), target.getSessionName(), "0");
        DatabaseHelper.getInstance(this).updateHasActivity(
                selfInfo.getId(), target.getSessionName(), "0");
        DatabaseHelper.getInstance(this).updateHasCard(
                selfInfo.getId(), target.getSessionName(), "0");
        setResult(RESULT_OK);
        GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
        DatabaseHelper.getInstance(this).updateNearCount(
                selfInfo.getId(), receiveID, 0);
        isRunTimer = false;
        sendMsgs.clear();

        Message msg = new Message();
        msg.what = 3002;

        GpApplication.getInstance().sendMessageToConversation(msg);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Copy turns "<br>" breaks back into newlines; nothing is copied while msgInfo is null.
        if (itemId == R.string.gp_menu_copy) {
            if (msgInfo != null)
                ClipboardUtil.copy(msgInfo.getMsg().replaceAll("<br>", "\n"), mContext);
        } else if (itemId == R.string.gp_menu_saveas) {
            try {
                makeTextShort("图片已保存至sd卡/zssq/" + selfInfo.getId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs on the Timer thread. Each tick hands messages older than 3000 ms, comparing their time
     * field with the current time, to the handler and removes them from sendMsgs. run and delete
     * both lock the task object, so a receipt and a timeout cannot process the list at the same
     * moment.
     */
    class ReceiptTimerTask extends TimerTask {
        private ReceiptTimerTask() {
        }

        @Override
        public void run() {
            if (isRunTimer) {
                synchronized (this) {
                    for (int i = 0; i < sendMsgs.size(); i++) {
                        if (CommonUtil.getTimeInMillis(RtxBaseActivity.getTime())
                                - CommonUtil.getTimeInMillis(sendMsgs.get(i).getTime()) > 3000L) {
                            Message message = handler.obtainMessage();
                            message.obj = sendMsgs.get(i);
                            handler.sendMessage(message);
                            sendMsgs.remove(i);
                        }
                    }
                }
            } else {
                timer.cancel();
            }
        }

        /**
         * A receipt matches only when random number, sender id and target id all agree.
         */
        public void delete(MessageInfoReceipt mirp) {
            synchronized (this) {
                for (int i = 0; i < sendMsgs.size(); i++) {
                    MessageInfo msgInfo = sendMsgs.get(i);
                    if (msgInfo.getRandomNum() == mirp.getRandomNum()
                            && msgInfo.getSendId().equals(mirp.getOriginId())
                            && msgInfo.getReceiveID().equals(mirp.getTargetId())) {
                        sendMsgs.remove(i);
                    }
                }
            }
        }

    }

    /**
     * Static and holding only the adapter, so it keeps no reference to the activity. For each
     * timed-out message it updates the adapter row, then writes the same change through
     * updateHistory.
     */
    static class AdapterHandler extends Handler {
        private ChatContentAdapter adapter;

        public AdapterHandler(ChatContentAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            MessageInfo info = (MessageInfo) msg.obj;
            adapter.update(info);
            DatabaseHelper.getInstance(GpApplication.getInstance().context)
                    .updateHistory(info);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        recoder.release();
        adapter.stopPlaying();
        mIsReady = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == 10) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        } else if (requestCode == 2 && resultCode == 9) {
            int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
            int min = seqNumberDao.selectmin(selfInfo.getId(), target.getSessionName(), max);

            if (max != 0) {
                getMsgWithSeq(min, max);

            }
            updateSessionName();
        } else if (requestCode == 2 && resultCode == 1) {
            setResult(1, data);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Sets dirPath to workgroup/<own id> and creates it on the SD card when missing; callers build
     * file paths from dirPath afterwards.
     */
    private void createDir() {
        dirPath = "workgroup" + File.separator + selfInfo.getId();
        if (!FileUtils.isDirExist(dirPath)) {
            FileUtils.createSDDirs(dirPath);
        }
    }

    /**
     * The title changes only when a session name is found.
     */
    private void updateSessionName() {
        String sesName = GpApplication.getInstance().dbhelper
                .findSesName(selfInfo.getId(), target.getSessionName());
        if (sesName != null) {
            titleName.setText(sesName);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Cancels the timer when it exists, including when the screen is destroyed without finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Single-method callback receiving a UserInfo.
     */
    public interface headLongClick {
        public void at(UserInfo info);
    }

    /**
     * Moves the focused dot from the previous page to the selected one and remembers the position;
     * dots must hold an entry for every page index.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        private GuidePageChangeListener() {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            dots.get(oldPosition).setBackgroundResource(R.drawable.gp_dot_normal);

            dots.get(position).setBackgroundResource(R.drawable.gp_dot_focused);

            oldPosition = position;
        }
    }
}
