/*
 * Plays a video path full-screen in a player view. A path containing "play" is treated as a
 * recorded video: chat is hidden and a time label starts from a timestamp parsed out of the path.
 * Any other path is treated as a live stream with a discussion chat; a video-live command with
 * flag "0" goes to the service proxy on create, and one with flag "1" goes out when the screen
 * finishes. Sent chat text goes out through the proxy and into the local list at once. Incoming
 * messages arrive through receive(), are posted with what 401, and processMessage() adds them to
 * the list; processMessage() also drives the time label and the end of a live broadcast.
 */
package cn.velnonia.videoliveplayer;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.interfaces.ReceiveInfoListener;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmotion;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageInfoReceipt;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_VideoLive_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.webrtc.MyWebRtcChatAdapter;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;
import cn.velnonia.workgroup.VideoLiveFileActivity;

import com.bytedance.applog.tracker.Tracker;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Vector;

public class VideoPlayerActivity extends RtxBaseActivity implements View.OnClickListener, ReceiveInfoListener {

    private static final String TAG = "VideoPlayerActivity";
    private static final int REQ_DELAY_MILLS = 3000;
    private MyWebRtcChatAdapter adapter;

    private boolean mIsLiveStream = false;
    private ImageView mBackBtn;
    private PLVideoView mVideoView;
    private Toast mToast = null;
    /**
     * Comes from the "videoPath" extra, or from saved state after recreation; whether it contains
     * "play" picks the recorded or live mode here and in finish().
     */
    private String mVideoPath = null;
    private int mDisplayAspectRatio = 1;
    private View mBufferingIndicator;
    private MediaController mMediaController;
    private boolean mIsActivityPaused = true;

    private UserInfo selfInfo;
    private String discussionId;
    /**
     * Every message this screen sends is kept here after it is added to the list and the message
     * saver.
     */
    private Vector<MessageInfo> sendMsgs;
    private Group group;

    private EditText etChat; //聊天信息
    private Button btSend; //发送
    private LinearLayout llChat;
    private ListView lvChat; //聊天列表

    private TextView tvCurrentTime;

    private Runnable mVideoReconnect;
    /**
     * Set on the first error code -1 so the "vod" fallback is tried once at most.
     */
    private boolean mVodRetried = false;
    /**
     * Parsed timestamp of a recorded video; it stays 0 for live streams, and processMessage()
     * skips all time-label work while it is 0.
     */
    private int startTime = 0;
    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.gp_activity_player);
        selfInfo = GpApplication.getInstance().selfInfo;
        sendMsgs = new Vector<>();
        // Left null when the extra is missing, but sendText() and receive() call methods on it, so
        // the chat needs this extra.
        if (getIntent().getStringExtra("discussionId") != null) {
            discussionId = getIntent().getStringExtra("discussionId");
        }
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Restores the path that onSaveInstanceState() stored when the intent does not carry one.
        if (mVideoPath == null) {
            if (savedInstanceState != null) {
                mVideoPath = savedInstanceState.getString("mVideoPath");
            }
        }
        llChat = (LinearLayout) findViewById(R.id.ll_vp_chat);

        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(this);

        tvCurrentTime = (TextView) findViewById(R.id.tv_currentTime);

        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        mBufferingIndicator.setVisibility(View.VISIBLE);

        lvChat = (ListView) findViewById(R.id.lv_chat);
        // Touching the chat list hides the keyboard; returning false leaves the event unconsumed,
        // so the list still scrolls.
        lvChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    KeyBoardUtil.closeKeyboard(etChat, VideoPlayerActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        adapter = new MyWebRtcChatAdapter(VideoPlayerActivity.this); //UI适配器
        lvChat.setAdapter(adapter);
        adapter.setTextColor(false);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        etChat = (EditText) findViewById(R.id.et_chat);

        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        // Playback is stopped before leaving so the player does not keep running while the screen
        // closes.
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mVideoView.stopPlayback();
                onBackPressed();
                finish();
            }
        });
        int isLiveStreaming;
        // Mode choice: a path containing "play" is recorded, anything else is live.
        if (mVideoPath.contains("play")) {
            isLiveStreaming = 0;
            llChat.setVisibility(View.GONE);
            lvChat.setVisibility(View.GONE);
            // the start timestamp follows the last '_' of a recorded video path
            startTime = Integer.valueOf(mVideoPath.substring(mVideoPath.lastIndexOf("_") + 1));
            // The pattern yields text like "24-05-01 10:00:00", and substring(3) drops the leading
            // "yy-" to show only "MM-dd HH:mm:ss"; the suffix after the last '_' must be a plain
            // integer, or Integer.valueOf throws.
            String currentTime = VideoLiveFileActivity.TimeStamp2Date(String.valueOf(startTime), "yy-MM-dd HH:mm:ss").substring(3);
            tvCurrentTime.setText(currentTime);
        } else {
            isLiveStreaming = 1;
            tvCurrentTime.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            // Live mode needs a "group" extra, since its id goes into both the start command here
            // and the end command in finish().
            group = (Group) getIntent().getSerializableExtra("group");
            MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper("V", group.getId(), "0", mVideoPath) {
                @Override
                public void onOK() {

                }

                @Override
                public void onError() {

                }

            });
        }


        // The player view is sized to the full display width and height in pixels.
        mVideoView = (PLVideoView) findViewById(R.id.plvideo_view);
        ViewGroup.LayoutParams lp = mVideoView.getLayoutParams();
        lp.width = ScreenDisplayMetrics.getDisplayMetrics(VideoPlayerActivity.this).widthPixels;
        lp.height = ScreenDisplayMetrics.getDisplayMetrics(VideoPlayerActivity.this).heightPixels;
        mVideoView.setLayoutParams(lp);

        AVOptions options = new AVOptions();
        // Both timeouts are 10 * 1000 = 10000 ms.
        options.setInteger("timeout", 10 * 1000);

        options.setInteger("get-av-frame-timeout", 10 * 1000);

        // 1 for live, 0 for recorded, matching the mode picked from the path; delay optimization
        // is enabled only in live mode.
        options.setInteger("live-streaming", isLiveStreaming);
        boolean isLiveStream;
        if (isLiveStreaming == 1) {
            options.setInteger("delay-optimization", 1);
            isLiveStream = true;
        } else {
            isLiveStream = false;
        }
        options.setInteger("mediacodec", getIntent().getIntExtra("mediaCodec", 0));
        // With start-on-prepared off, playback begins through the start() call in onResume().
        options.setInteger("start-on-prepared", 0);
        mVideoView.setAVOptions(options);

        // 设置防止屏幕休眠
        mVideoView.setScreenOnWhilePlaying(true);

        // 设置视频显示的宽高比
        mVideoView.setDisplayAspectRatio(2);

        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnSeekCompleteListener(mOnSeekCompleteListener);
        mVideoView.setOnErrorListener(mOnErrorListener);

        mVideoView.setVideoPath(mVideoPath);
        // The controller gets two opposite flags: the first is true for recorded videos, the
        // second is true for live streams.
        mMediaController = new MediaController(this, !isLiveStream, isLiveStream);
        mVideoView.setMediaController(mMediaController);

    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActivityPaused = false;
        // Resumes or starts playback each time the screen comes to the front; onPause() pauses it
        // again.
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void finish() {
        super.finish();
        // Only live streams send the closing command, with flag "1" in place of the "0" sent in
        // onCreate; finish() is reached from the back buttons, the error and completion listeners,
        // and the end-of-broadcast message.
        if (!mVideoPath.contains("play")) {
            MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper("V", group.getId(), "1", mVideoPath) {
                @Override
                public void onOK() {

                }

                @Override
                public void onError() {

                }

            });
        }
    }

    @Override
    public void onPause() {
        mToast = null;
        mIsActivityPaused = true;
        // Playback is paused and the keep-screen-on flag set in onCreate is cleared while the
        // screen is in the background.
        mVideoView.pause();
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private PLMediaPlayer.OnInfoListener mOnInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
            // Any of the info codes 3, 701 or 10002 hides the buffering indicator shown in
            // onCreate; returning false leaves the event for other handlers.
            if (what == 3 || what == 701 || what == 10002) {
                mBufferingIndicator.setVisibility(View.GONE);
            }
            return false;
        }
    };

    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            // Only the first error code -1 gets a retry, with every "play" in the path replaced by "vod".
            // mVideoPath itself is not changed, so finish() still tests the original path.
            // Returning true marks the error as handled.
            if (errorCode == -1 && !mVodRetried) {
                mVodRetried = true;
                // retry the stream as a recorded video
                mVideoView.setVideoPath(mVideoPath.replaceAll("play", "vod"));
                mVideoView.start();
            } else {
                // Reached on any error after the retry, or on any code other than -1, so the user
                // sees the message and the screen closes.
                Toast.makeText(VideoPlayerActivity.this, "连接错误，请稍后重试", Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
            return true;
        }
    };

    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            // The end of playback closes the screen; for live paths this also sends the closing
            // command through finish().
            finish();
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {

        }
    };

    private PLMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(PLMediaPlayer mp) {

        }
    };

    private PLMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new PLMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(PLMediaPlayer plMediaPlayer, int width, int height, int sarNumerator, int sarDenominator) {
        }
    };

    @Override
    public void onClick(View view) {
        // Every click is reported to the tracker before it is routed by view id.
        Tracker.onClick(view);
        switch (view.getId()) {
            case R.id.bt_send:
                sendText();
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void sendText() {
        String sendmsg = etChat.getText().toString().trim();
        String msg = ChatEmotion.FilterHtml2(Html.toHtml(etChat.getText()));
        // The emptiness check runs on the HTML-converted, filtered text, not on the trimmed plain
        // text.
        if (!"".equals(msg)) {
            MessageInfo info = new MessageInfo(selfInfo.getId(), selfInfo.getName(), discussionId,
                    null, msg, getTime(), selfInfo.getId(), true, 0);
            info.setMsgType(14);
            info.setSelfInfo(true);
            // The uin is the discussion id without its first character, e.g. "X123" gives "123".
            info.setUin(discussionId.substring(1)); //groupId
            info.setSendHeadid(selfInfo.getHeadID());
            info.setRandomNum(CommonUtil.createRandom());
            // The wire text turns each "<br>" back into a newline, while the local copy keeps the
            // HTML form.
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12,
                    discussionId, info.getRandomNum(),
                    selfInfo.getName(), info.getMsg().replaceAll("<br>", "\n"), (byte) 0) {
                @Override
                public void onOK() {
                }

                @Override
                public void onError() {
                }
            });
            // The message is shown, saved and remembered right away, without waiting for the send
            // callbacks, which do nothing.
            adapter.addItem(info);
            GpApplication.getInstance().getMessageSaver().addPacket(info);
            sendMsgs.add(info);

            // Builds a group summary with the discussion id as both id and name, the last message
            // text and the send time.
            Group grp = new Group();
            grp.setId( discussionId);
            grp.setName(discussionId);
            grp.setType(14);
            grp.setLast_msg(msg);
            grp.setTime(info.getTime());
            grp.setTemp(false);
            grp.setReceiveMsgNo(0);
            grp.setMsgSubType((byte) 0);
        } else {
            makeTextShort("内容不能为空");
        }
        // The input is cleared and the list refreshed in both branches, including after the
        // empty-content toast.
        etChat.setText("");
        adapter.notifyDataSetChanged();
    }


    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // msg.obj is an int offset added to startTime, e.g. 120 + 30 formats timestamp 150 for
            // the label.
            case 3004:
                if (startTime != 0) {
                    tvCurrentTime.setText(VideoLiveFileActivity.TimeStamp2Date(String.valueOf(startTime + (int) msg.obj), "yy-MM-dd HH:mm:ss").substring(3));
                }
                break;
            // The time label is shown or hidden only for recorded videos, where startTime is
            // non-zero.
            case 3005:
                if (startTime != 0) {
                    tvCurrentTime.setVisibility(View.VISIBLE);
                }
                break;
            case 3006:
                if (startTime != 0) {
                    tvCurrentTime.setVisibility(View.GONE);
                }
                break;
            case 401:
            case 402:
                // 401 and 402 are handled alike: only type 14 messages addressed to this
                // discussion reach the list.
                MessageInfo info = (MessageInfo) msg.obj;
                if (info.getMsgType() == 14 &&
                        discussionId.equals(info.getReceiveID())) {
                    adapter.addItem(info);
                    adapter.notifyDataSetChanged();
                }
                break;
            case 1324:
                // The broadcast-ended message closes the screen only when its "videoUrl" equals
                // this path, returning result code 1 to the caller.
                if (msg.getData().getString("videoUrl").equals(mVideoPath)) {
                    setResult(1);
                    finish();
                    Toast.makeText(getApplicationContext(), "视频直播已结束", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean receive(MessageInfo mi) {
        // 讨论组 消息的接收
        if (mi.getMsgType() == 14 && discussionId.equals(mi.getReceiveID())) {
            // The message is posted with what 401 instead of touching the adapter here, so the
            // list update happens in processMessage().
            Message msg = Message.obtain();
            msg.obj = mi;
            msg.what = 401;
            sendMessage(msg);
            // Returning true claims the message; any other type or discussion is left for other
            // listeners.
            return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Paired with the fallback in onCreate so a recreated screen can reopen the same path.
        outState.putString("mVideoPath", mVideoPath);
    }


    @Override
    public boolean receiveReceipt(MessageInfoReceipt mi) {
        // Read receipts are never claimed here.
        return false;
    }
}
