/*
 * Runs a one-to-one video call screen. It reads the remote user and a combined room string from
 * the launching intent, joins a Kurento room over a WebSocket, and renders a local and a remote
 * WebRTC peer into two SurfaceViewRenderers. Opening the room makes the handler join and queue the
 * local peer, and room notifications queue the remote one. A background loop started in initRoom
 * wakes every 500 ms and starts at most one queued peer at a time, and the room's SDP answer
 * completes that peer and frees the queue. The participants list and several volatile flags are
 * shared by that loop, the room callbacks and the main-thread handler, and finish() releases the
 * timer, room, peers, factory and renderers.
 */
package cn.velnonia.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_VideoCallOper_TaskWrapper;
import cn.velnonia.service.VideoMeetingMusicService;
import cn.velnonia.tools.BlurImage;
import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mars.xlog.Log;

import fi.torrarex.nubomedia.kurentoroomclientandroid.KurentoRoomAPI;
import fi.torrarex.nubomedia.kurentoroomclientandroid.RoomError;
import fi.torrarex.nubomedia.kurentoroomclientandroid.RoomListener;
import fi.torrarex.nubomedia.kurentoroomclientandroid.RoomNotification;
import fi.torrarex.nubomedia.kurentoroomclientandroid.RoomResponse;
import fi.torrarex.nubomedia.utilitiesandroid.LooperExecutor;
import fi.torrarex.nubomedia.webrtcpeerandroid.ExisitedUsers;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * Also handles the in-call button popup, drag and tap gestures on the small self view,
 * speakerphone routing and headset plug events. The activity itself is the click listener for both
 * renderers.
 */
public class VideoCallActivity extends RtxBaseActivity implements View.OnClickListener, View.OnTouchListener {

    private static String TAG = "VideoCallActivity";
    private MyVideoCallPopupWindow myVideoCallPopupWindow;
    /**
     * Created in initRoom with the room listener. finish() sends a leave request and disconnects
     * through it only while its WebSocket reports connected.
     */
    private KurentoRoomAPI roomApi;
    private RoomListener myRoomListener;
    /**
     * Runs the 500 ms peer-start polling loop. It is started in initRoom and stopped in finish()
     * together with threadShouldStop.
     */
    private LooperExecutor myExecutor;

    /**
     * Running request counter shared by the join request and the leave request. Each send
     * post-increments it, so the first request sent goes out with index 0.
     */
    public int requestIndex = 0;
    private String roomId, wsRoomUri, callRoomId;
    /**
     * Executor handed to KurentoRoomAPI for its WebSocket work. It is started in initRoom before
     * the API object is built.
     */
    private final LooperExecutor executor = new LooperExecutor();
    /**
     * threadShouldStop ends the polling loop's while condition once finish() sets it. It is
     * volatile because the loop reads it on another thread.
     */
    private volatile boolean threadShouldStop = false, threadHasStarted = false;
    /**
     * FIFO queue of members waiting for a peer connection. createPeer appends without duplicates,
     * the polling loop starts the head, and an SDP answer removes the head. Every access except
     * contains() in MSG_RECONNECT is inside synchronized (participants).
     */
    private LinkedList<WebRtcLvMember2> participants = new LinkedList<WebRtcLvMember2>();
    private UserInfo self, other;
    /**
     * Whether the remote side is currently sending video. It starts from the intent's "isVideoOn"
     * extra, is then updated by the PUBVIDEO and UNPUBVIDEO operations, and decides whether the
     * layout switches to the small self window.
     */
    private boolean isOtherVideoOn;

    /** 音视频分享屏幕呈现区 */
    private SurfaceViewRenderer gl_self, gl_other;
    /**
     * These flags are volatile because the polling thread, timer threads and the main handler all
     * touch them. glSelfIsLarge is true while the self view fills the screen. peerCreating is true
     * from the moment a queued peer is started until its SDP answer arrives, and the loop starts
     * no other peer while it is set. isOtherHintShouldShow defers the remote-side hint while the
     * self hint is visible.
     */
    private volatile boolean glSelfIsLarge = true, isSelfPeerFirstCreated = true, peerCreating = false,
            isSpeakerOn = true, isSlientOn = false, isVideoOn = true, isOtherHintShouldShow = false;
    /**
     * activityHeight is the screen height minus the status bar when that dimension resource
     * exists. All layout clamping and snapping use these values.
     */
    private int screenWith, screenHeight, activityHeight;

    /**
     * what codes for mHandler. Only MSG_WSCONNECTED, MSG_PEER_CONNECTED, MSG_GL_TOUCH,
     * MSG_RECONNECT and MSG_NEVER_SUCCESS have cases there, and codes other than MSG_WSCONNECTED
     * are expected from WebRtcLvMember2 and the popup, which receive mHandler.
     */
    private static final int MSG_WSCONNECTED = 1;
    private static final int MSG_UPDATEUI = 2;
    private static final int MSG_SHOW_HEADIMAGE = 3;
    private static final int MSG_HIDE_HEADIMAGE = 4;
    private static final int MSG_CREATE_PEER = 5;
    private static final int MSG_REMOVE_PEER = 6;
    private static final int MSG_SHOW_PROGRESSBAR = 7;
    private static final int MSG_HIDE_PROGRESSBAR = 8;
    private static final int MSG_RECONNECT = 9;
    private static final int MSG_PEER_CONNECTED = 10;
    private static final int MSG_GL_TOUCH = 11;
    private static final int MSG_NEVER_SUCCESS = 12;
    /**
     * peerConnection
     */
    private final static int REMOTE_X = 0;
    private final static int REMOTE_Y = 0;
    private final static int REMOTE_WIDTH = 100;
    private final static int REMOTE_HEIGHT = 100;
    /**
     * Shared EGL context. Both renderers are initialised with it and both members receive it. It
     * is released last, after the renderers, in finish().
     */
    private EglBase rootEglBase;
    private PeerConnectionFactory factory;
    private PeerConnectionFactory.Options options;
    /**
     * others
     */
    private static final String STATE_FAILED = "gp_failed", STATE_NOTINROOM = "not in room",
            STATE_CONNCTED = "connected", STATE_LEFT = "left", STATE_DISCONNCTED = "disconnected",
            STATE_CONNECTING = "connecting", STATE_PUBLISHED = "published", STATE_UNPUBLISHED = "unpublished";
    /**
     * Created asynchronously on executor1 in initRoom, so they stay null until that task runs.
     * Code that dereferences them assumes it already has.
     */
    private WebRtcLvMember2 webRtcLvMemberSelf, webRtcLvMemberOther;
    /**
     * Looked up in finish() by self id and call room id to update the stored call record's state.
     */
    private WebRtcDao webrtcDao;
    private ImageView ivHead, ivBackground;
    private TextView tvOtherName, tvCallHint, tvHint, tvHintSelf, tvHintOther;
    /**
     * lastX and lastY hold the raw pointer position at the previous touch event and give per-move
     * deltas. lastx and lasty keep the ACTION_DOWN position as floats, to measure the total drag
     * distance on release.
     */
    private int lastX, lastY;
    private float lastx, lasty;
    private ViewGroup.LayoutParams mParams;
    /**
     * shouldSendEnd is cleared only when the remote side ends the call, so finish() does not echo
     * END back. hasEnter decides the stored record state for self-created calls. isSelfSmallWindow
     * tracks whether the renderers are swapped. isAnswer, read from the intent, is true for an
     * answered call, which skips the ringing service and no-answer timers.
     */
    private boolean shouldSendEnd = true, hasEnter = false, gl_self_mirror = true, gl_other_mirror = false, isSelfSmallWindow = true, isAnswer = false;
    private Long lastTime;
    /**
     * Single thread, so tasks run in submission order. The factory built in onCreate therefore
     * exists before the members built in initRoom use it, and the dispose task in finish() still
     * runs after shutdown().
     */
    private final ScheduledExecutorService executor1 = Executors.newSingleThreadScheduledExecutor();

    /**
     * Intent for the ringing music service. It is created and started only when the call is not an
     * answer, and stopService is likewise called only in that case.
     */
    private Intent musictIntent;

    // 声明计时器
    private Timer timer = new Timer();

    /**
     * Order matters. rootEglBase must exist before initViews initialises the renderers, initViews
     * must find the views initDatas fills, and initDatas must set self and other before initRoom
     * uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_activity_video_call);
        myExecutor = new LooperExecutor();
        rootEglBase = EglBase.create();
        // WebRTC global setup and factory creation run on executor1, not the main thread. The
        // field factory is later read by tasks queued on the same executor.
        executor1.execute(new Runnable() {
            @Override
            public void run() {
                // Initialize field trials.
                PeerConnectionFactory.initializeInternalTracer();
                PeerConnectionFactory.initializeFieldTrials("");
                PeerConnectionFactory.initializeAndroidGlobals(VideoCallActivity.this, true);
                options = new PeerConnectionFactory.Options();
                // A zero mask tells the factory to ignore no network adapter types.
                options.networkIgnoreMask = 0;
                factory = new PeerConnectionFactory(options);
                Log.d(TAG, "Peer connection factory created.");
                Logging.enableTracing("logcat:", EnumSet.of(Logging.TraceLevel.TRACE_NONE));
                Logging.enableLogToDebugOutput(Logging.Severity.LS_ERROR);
            }
        });
        initViews();
        initDatas();
        initRoom();
    }

    /**
     * Keeps the screen on while visible and restarts both peers' camera sources stopped in
     * onPause. Each member and its peer may still be null during setup, hence the nested checks.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // 保持屏幕无需不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (webRtcLvMemberSelf != null)
            if (webRtcLvMemberSelf.getPeer() != null)
                webRtcLvMemberSelf.getPeer().startVideoSource();
        if (webRtcLvMemberOther != null)
            if (webRtcLvMemberOther.getPeer() != null)
                webRtcLvMemberOther.getPeer().startVideoSource();
    }

    /**
     * Stops camera capture while the activity is not in the foreground. Exceptions are only
     * printed, so pausing never fails because of a peer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // 取消设置不锁屏
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            if (webRtcLvMemberSelf != null)
                if (webRtcLvMemberSelf.getPeer() != null)
                    webRtcLvMemberSelf.getPeer().stopVideoSource();
            if (webRtcLvMemberOther != null)
                if (webRtcLvMemberOther.getPeer() != null)
                    webRtcLvMemberOther.getPeer().stopVideoSource();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (myVideoCallPopupWindow != null)
            myVideoCallPopupWindow.dismiss();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Central teardown for every exit path: hang-up button, back key, remote END, no-answer
     * timeout and the network-failure dialog. It stops ringing and timers, notifies the server,
     * updates the call record, leaves the room, closes peers, disposes the factory, releases
     * renderers and EGL, and restores audio routing.
     */
    @Override
    public void finish() {
        if (!isAnswer){
            stopService(musictIntent);
        }
        // Cancelling the Timer drops both pending no-answer tasks, so a closed call does not later
        // show a hint or call finish() again.
        timer.cancel();
        myExecutor.requestStop();

        if (webRtcLvMemberSelf != null)
            webRtcLvMemberSelf.releaseProxyRenderer();
        if (webRtcLvMemberOther != null)
            webRtcLvMemberOther.releaseProxyRenderer();
        // Clears the application-wide in-meeting flag that initDatas set.
        GpApplication.isInMeeting = false;
        // Sends END for this call room unless the remote side already ended it (the 3012 branch
        // clears shouldSendEnd). Both callbacks are empty, so the result is ignored.
        if (shouldSendEnd) {
            MarsServiceProxy.send(new CMD_VideoCallOper_TaskWrapper("END", callRoomId) {

                @Override
                public void onOK() {
                }

                @Override
                public void onError() {
                }
            });
        }

        // Record state rule: a record whose isSelfCreated is "0" always becomes "1". One with
        // isSelfCreated "1" becomes "1" only if hasEnter was set by a 3012 or 3013 message, else
        // "0". No record leaves the database untouched.
        WebRtcRecordData webRtcRecordData = webrtcDao.findData(self.getId(), callRoomId);

        if (webRtcRecordData != null) {
            if (webRtcRecordData.getIsSelfCreated().equals("0")) {
                webRtcRecordData.setState("1");
            } else if (webRtcRecordData.getIsSelfCreated().equals("1")) {
                if (hasEnter) {
                    webRtcRecordData.setState("1");
                } else {
                    webRtcRecordData.setState("0");
                }
            }
            webrtcDao.updateData(webRtcRecordData);
        }

        // Leave and disconnect only while the socket is up. The leave request consumes the next
        // requestIndex.
        if (roomApi.isWebSocketConnected()) {
            roomApi.sendLeaveRoom(requestIndex++);
            roomApi.disconnectWebSocket();
        }
        // Closes only peers that were actually created. The catch also absorbs a
        // NullPointerException if executor1 never built the members.
        try {
            if (webRtcLvMemberSelf.isPeerCreated())
                webRtcLvMemberSelf.close();
            if (webRtcLvMemberOther.isPeerCreated())
                webRtcLvMemberOther.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Factory disposal and tracer shutdown are queued on executor1, the thread that created
        // the factory. shutdown() right after lets this queued task finish but accepts no new
        // ones.
        executor1.execute(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Closing peer connection factory.");
                if (factory != null) {
                    factory.dispose();
                    factory = null;
                }
                PeerConnectionFactory.stopInternalTracingCapture();
                PeerConnectionFactory.shutdownInternalTracer();
            }
        });
        executor1.shutdown();
        gl_self.release();
        gl_other.release();
        rootEglBase.release();
        options = null;
        // Ends the polling loop on its next wake-up, within about 500 ms.
        threadShouldStop = true;
        // Pairs with the registration in initDatas.
        unregisterReceiver(mHeadSetReceiver);
        // Turns the speakerphone off if the call left it on.
        if (isSpeakerOn) {
            CloseSpeaker();
        }
        // Clears the process-wide default handler for uncaught exceptions.
        Thread.setDefaultUncaughtExceptionHandler(null);
        super.finish();
    }

    /**
     * Handles messages delivered through the base activity. Each call-specific case compares the
     * message's room id with callRoomId, so messages for other calls are ignored.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // Shows a dismissible dialog saying a video meeting invitation arrived and the user
            // must leave this room first. Both buttons only dismiss it, so the call continues.
            case 1304: {
                final DialogWebRtc mDialog = new DialogWebRtc(VideoCallActivity.this, "您有视频会议邀请，请退出房间后加入。", false, false);
                mDialog.setCanceledOnTouchOutside(true);
                mDialog.setCancelable(true);
                mDialog.show();
                mDialog.setClickListener(new DialogWebRtc.ClickListenerInterface() {
                    @Override
                    public void Ensure() {
                        mDialog.dismiss();
                    }

                    @Override
                    public void Cancel() {
                        mDialog.dismiss();
                    }
                });
            }
            break;
            // For this room, marks the call as entered, suppresses the outgoing END, shows a toast
            // that the other party hung up, and closes the screen.
            case 3012: {
                if (msg.obj.equals(callRoomId)) {
                    shouldSendEnd = false;
                    hasEnter = true;
                    Toast.makeText(VideoCallActivity.this, "对方挂断了电话", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            // For this room, only records that the call was entered, which later makes finish()
            // store state "1" for self-created calls.
            case 3013: {
                if (msg.obj.equals(callRoomId)) {
                    hasEnter = true;
                }
                break;
            }
            // Remote media operations for this room arrive in the Bundle as "uri" and "operate".
            // Audio operations only toggle the microphone-off hint. Video operations switch
            // between the small self view and the full-screen self view.
            case 3014: {
                if (msg.getData().getString("uri").equals(callRoomId)) {
                    String operate = msg.getData().getString("operate");
                    if (operate.equals("PUBAUDIO")) {
                        tvHint.setVisibility(View.INVISIBLE);
                    } else if (operate.equals("UNPUBAUDIO")) {
                        tvHint.setText("对方关闭了麦克风");
                        tvHint.setVisibility(View.VISIBLE);
                    } else if (operate.equals("PUBVIDEO")) {
                        // Guarded by glSelfIsLarge so a repeated PUBVIDEO does nothing. The self
                        // view becomes a draggable quarter-size window. For example, 1080 by 1776
                        // gives 270 by 444 px at a 15 px offset from the top-left.
                        if (glSelfIsLarge) {
                            isOtherVideoOn = true;
                            glSelfIsLarge = false;
                            gl_other.setVisibility(View.VISIBLE);

                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                    screenWith / 4, activityHeight / 4);
                            lp.setMargins(15, 15, 0, 0);
                            gl_self.setLayoutParams(lp);
                            gl_self.setOnClickListener(null);
                            gl_self.setOnTouchListener(new myTouchListener());
                        }
                    } else if (operate.equals("UNPUBVIDEO")) {
                        // Reverses the PUBVIDEO layout. The self view fills the activity again,
                        // dragging is replaced by the click listener, the popup is shown if
                        // hidden, and the remote view is hidden.
                        if (!glSelfIsLarge) {
                            isOtherVideoOn = false;
                            glSelfIsLarge = true;

                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWith, activityHeight);
                            lp.setMargins(0, 0, 0, 0);
                            gl_self.setLayoutParams(lp);
                            gl_self.setOnTouchListener(null);
                            gl_self.setOnClickListener(this);
                            if (!myVideoCallPopupWindow.isShowing())
                                myVideoCallPopupWindow.showAtLocation((View) findViewById(R.id.gp_activity_video_call),
                                        Gravity.BOTTOM, 0, 0);
                            gl_other.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Measures the screen, sets the default speaker routing, and initialises both renderers with
     * the shared EGL context. The self view is mirrored and placed on top in Z order so it stays
     * above the remote view.
     */
    private void initViews() {
        myVideoCallPopupWindow = new MyVideoCallPopupWindow(this, new myClickListener(), mHandler);
        screenWith = ScreenDisplayMetrics.getScreenWidth(this);
        screenHeight = ScreenDisplayMetrics.getScreenHeight(this);
        // The status bar height is looked up by resource name. If it is missing, statusBarHeight
        // stays -1 and the full screen height is used. For example, 1920 minus a 72 px bar gives
        // an activityHeight of 1848.
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = -1;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        activityHeight = statusBarHeight == -1 ? screenHeight : screenHeight - statusBarHeight;

        myVideoCallPopupWindow.setVideoDrawable(false);
        // 判断是否插入有线耳机
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Routes audio to the speakerphone only when no wired headset is plugged in. Otherwise the
        // speaker stays in its current state.
        if (!audioManager.isWiredHeadsetOn()) {
            myVideoCallPopupWindow.setSpeakerDrawable(false);
            isSpeakerOn = true;
            OpenSpeaker();// 默认开启放音
        }

        gl_self = (SurfaceViewRenderer) findViewById(R.id.glSurface_self);
        gl_self.init(rootEglBase.getEglBaseContext(), null);
        gl_self.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        gl_self.setEnableHardwareScaler(false /* enabled */);
        gl_self.setMirror(gl_self_mirror);
        // Z-order on top keeps the local preview surface drawn above the remote surface when the
        // two overlap.
        gl_self.setZOrderOnTop(true);
        gl_self.setZOrderMediaOverlay(true);
        gl_self.setOnClickListener(this);

        gl_other = (SurfaceViewRenderer) findViewById(R.id.glSurface_other);
        gl_other.init(rootEglBase.getEglBaseContext(), null);
        gl_other.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        gl_other.setEnableHardwareScaler(false /* enabled */);
        gl_other.setMirror(gl_other_mirror);
        gl_other.setOnClickListener(this);

        tvHint = (TextView) findViewById(R.id.tv_hint);
        tvHintSelf = (TextView) findViewById(R.id.tv_hint_self);
        tvHintOther = (TextView) findViewById(R.id.tv_hint_other);

        ivBackground = (ImageView) findViewById(R.id.iv_background);
        ivHead = (ImageView) findViewById(R.id.iv_head);
        tvOtherName = (TextView) findViewById(R.id.tv_name_other);
        tvCallHint = (TextView) findViewById(R.id.tv_call_hit);
    }

    /**
     * Reads call parameters from the intent, registers the headset receiver, fills the caller card
     * with the remote avatar and name, and starts ringing for outgoing calls.
     */
    private void initDatas() {
        GpApplication.isInMeeting = true;
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadSetReceiver, mFilter);
        self = GpApplication.getInstance().selfInfo;
        // The remote user must be passed as the serializable "other" extra. Later code
        // dereferences it without null checks.
        other = (UserInfo) getIntent().getSerializableExtra("other");
        webrtcDao = WebRtcDao.getDBProxy(this);
        isAnswer = getIntent().getBooleanExtra("isAnswer", false);

        DisplayImageOptions options2 = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();

        Bitmap defaultBitmap = ((BitmapDrawable) getResources().getDrawable(
                R.drawable.gp_default_useravatar)).getBitmap();

        ivHead.setImageBitmap(defaultBitmap);
        ivHead.setVisibility(View.VISIBLE);
        // The default avatar shows at once. When the remote head image loads, the same bitmap
        // becomes the avatar and a blurred copy at radius 10 becomes the background. A failed or
        // null load leaves the defaults.
        ImageLoader.getInstance().displayImage(
                other.getHeadID(),
                ivBackground, options2,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri,
                                                  View view,
                                                  Bitmap loadedImage) {
                        if (loadedImage != null) {
                            try {
                                ivBackground.setImageBitmap(BlurImage.blurImage(loadedImage, 10));
                                ivBackground.setVisibility(View.VISIBLE);
                                ivHead.setImageBitmap(loadedImage);
                                ivHead.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        tvOtherName.setText(other.getName());
        tvOtherName.setVisibility(View.VISIBLE);
        tvCallHint.setText("正在连接...");
        tvCallHint.setVisibility(View.VISIBLE);

        // Ringing plays only for the outgoing side. The intent is kept so finish() and the
        // peer-ready step can stop the same service.
        if (!isAnswer){
            try{
                musictIntent = new Intent();
                musictIntent.putExtra("play",true);
                musictIntent.setClass(this,VideoMeetingMusicService.class);
                startService(musictIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Both media extras default to true when absent, so only an explicit false shows the
        // microphone-off hint or keeps the self view full screen.
        if (!getIntent().getBooleanExtra("isAudioOn", true)) {
            tvHint.setText("对方关闭了麦克风");
            tvHint.setVisibility(View.VISIBLE);
        }
        isOtherVideoOn = getIntent().getBooleanExtra("isVideoOn", true);
        Log.d(TAG, "isAudioOn isOtherVideoOn" + getIntent().getBooleanExtra("isAudioOn", true) + " " + isOtherVideoOn);
    }

    /**
     * Splits the room extra into the Kurento room name and server address, builds the room
     * listener, queues creation of both members on executor1, starts the peer polling loop, and
     * finally opens the WebSocket so callbacks arrive only after everything is wired.
     */
    private void initRoom() {
        callRoomId = getIntent().getStringExtra("roomId");
        roomId = callRoomId.substring(0, callRoomId.lastIndexOf("_"));
        wsRoomUri = callRoomId.substring(callRoomId.lastIndexOf("_") + 1);
        Log.i(TAG, "wsRoomUri:" + wsRoomUri);
        if (wsRoomUri.contains(":")) {
            wsRoomUri = "https://" + wsRoomUri + "/room";
        } else if (wsRoomUri.equals("203.0.113.10")) {
            wsRoomUri = getString(R.string.gp_webrtc_room_url);
        } else {
            wsRoomUri = "https://" + wsRoomUri + ":8443" + "/room";
        }
        Log.i(TAG, "wsRoomUri:" + wsRoomUri);

        // The executor must be running before the KurentoRoomAPI is built with it and the socket
        // is connected.
        executor.requestStart();
        myRoomListener = new RoomListener() {
            @Override
            public void onRoomOpen() {
                // Hands the socket-open event to the main handler, which sends the join request
                // and queues the local peer.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_WSCONNECTED));
            }

            @Override
            public void onRoomResponse(RoomResponse response) {
                // An SDP answer always belongs to the peer at the head of the queue, because the
                // polling loop starts only that one. Applying it, clearing peerCreating and
                // removing the head lets the loop start the next queued peer.
                try {
                    String sdpAnswer = (String) response.getObj().get("sdpAnswer");
                    if (sdpAnswer != null) {
                        SessionDescription sdp = new SessionDescription(
                                SessionDescription.Type.ANSWER,
                                (String) response.getObj().get("sdpAnswer"));
                        synchronized (participants) {
                            participants.getFirst().getPeer().setRemoteDescription(sdp);
                            peerCreating = false;
                            participants.removeFirst();
                        }
                    }
                } catch (Exception e) {
                    Log.i("WebRtcActivity: Error:", e.toString());
                }
                // The response with id "0" is treated as the join reply. It matches the join being
                // the first request sent. Its existing-users list queues a peer for the remote
                // user only if that user is already publishing. Responses without that list throw
                // and are only logged.
                try {
                    int roomUserCount = response.getExisitedUsers().size();
                    if (response.getId().equals("0") && roomUserCount > 0) {
                        for (ExisitedUsers existedUser : response.getExisitedUsers()) {
                            if (existedUser.getState().equals(STATE_PUBLISHED)) {
                                if (other.getId()
                                        .equals(existedUser.getName())) {
                                    createPeer(webRtcLvMemberOther);
                                }
                            }
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            // Reacts to room events by method name. Publishing by the remote user queues its peer,
            // and unpublishing or leaving closes it. ICE candidates are routed to the self or
            // remote peer by endpointName. All other methods are only logged.
            @Override
            public void onRoomNotification(RoomNotification notification) {
                try {
                    String method = notification.getMethod();
                    if (method.equals("participantJoined")) {

                        LogCat.i(notification.toString());

                    } else if (method.equals("participantPublished")) {

                        // The published participant is matched by its "id" parameter, while
                        // unpublish and leave notifications are matched by "name".
                        LogCat.i(notification.getParam("id").toString());
                        try {
                            if (other.getId().equals(
                                    notification.getParam("id").toString())) {
                                createPeer(webRtcLvMemberOther);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (method.equals("participantUnpublished")) {

                        LogCat.i(notification.toString());

                        try {
                            if (other.getId().equals(
                                    notification.getParam("name").toString())) {
                                removePeer(webRtcLvMemberOther);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (method.equals("iceCandidate")) {
                        LogCat.i("1METHOD_ICE_CANDIDATE:" + notification.toString());
                        LogCat.i("11METHOD_ICE_CANDIDATE:sdpMid:"
                                + notification.getParam("sdpMid"));
                        LogCat.i("12METHOD_ICE_CANDIDATE:sdpMLineIndex:"
                                + Integer.parseInt(String.valueOf(notification
                                .getParam("sdpMLineIndex"))));
                        LogCat.i("13METHOD_ICE_CANDIDATE:candidate:"
                                + notification.getParam("candidate"));

                        // sdpMLineIndex may arrive as any type, so it goes through String.valueOf
                        // before parseInt. A non-numeric value throws and is swallowed by the
                        // outer catch.
                        IceCandidate candidate = new IceCandidate(
                                (String) notification.getParam("sdpMid"),
                                Integer.parseInt(String
                                        .valueOf(notification
                                                .getParam("sdpMLineIndex"))),
                                (String) notification.getParam("candidate"));

                        LogCat.i("2METHOD_ICE_CANDIDATE:" + candidate.toString());

                        // Candidates for any endpoint other than the two known users are dropped.
                        // The target peer must already exist, otherwise the outer catch swallows
                        // the resulting exception.
                        if (notification.getParam("endpointName")
                                .equals(self.getId())) {
                            webRtcLvMemberSelf.getPeer().addRemoteIceCandidate(candidate);
                            LogCat.i("3 self METHOD_ICE_CANDIDATE:" + candidate.toString());
                        } else if (notification.getParam("endpointName")
                                .equals(other.getId())) {
                            webRtcLvMemberOther.getPeer().addRemoteIceCandidate(candidate);
                            LogCat.i("3 other METHOD_ICE_CANDIDATE:" + candidate.toString());
                        }

                    } else if (method.equals("participantLeft")) {
                        LogCat.i(notification.toString());

                        try {
                            if (other.getId().equals(
                                    notification.getParam("name")
                                            .toString())) {
                                removePeer(webRtcLvMemberOther);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (method.equals("sendMessage")) {

                        LogCat.i(notification.toString());

                    } else if (method.equals("mediaError")) {

                        LogCat.i(notification.toString());

                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onRoomError(RoomError error) {
            }
        };
        // Built only after the listener exists, because every callback of the API goes to it.
        roomApi = new KurentoRoomAPI(executor, wsRoomUri, myRoomListener);

        // Both members are built on executor1 after the factory task from onCreate. Each gets the
        // room API, the main handler for status messages, the EGL context, its own renderer and
        // the shared factory.
        executor1.execute(new Runnable() {
            @Override
            public void run() {
                webRtcLvMemberSelf = new WebRtcLvMember2(VideoCallActivity.this, self.getId(), false,
                        self.getName(), true, true, "-1", false, false, roomApi, mHandler,
                        rootEglBase, gl_self, factory, other.isBJM());
                webRtcLvMemberOther = new WebRtcLvMember2(VideoCallActivity.this, other.getId(), false,
                        other.getName(), true, true, "-1", false, false, roomApi, mHandler,
                        rootEglBase, gl_other, factory, other.isBJM());
            }
        });

        // The polling loop below is the only place a queued peer is started. Combined with
        // peerCreating, it guarantees at most one peer negotiation is in flight.
        myExecutor.requestStart();
        myExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Wakes every 500 ms. An InterruptedException or any other exception escapes
                    // the while and ends the loop for good.
                    while (!threadShouldStop) {
                        Thread.sleep(500);

                        synchronized (participants) {
                        // Waits while a negotiation is pending or the queue is empty. The head is
                        // not removed here, only when its SDP answer arrives.
                        if (!peerCreating && participants.size() > 0) {
                            Log.i("WebRtcActivity",
                                    "participants name:" + participants.get(0).getName() + ",id:"
                                            + participants.get(0).getId() + ",other id:" + other.getId()
                                            + ",glSelfIsLarge:" + glSelfIsLarge + ",isOtherVideoOn:"
                                            + isOtherVideoOn);
                            peerCreating = true;
                            if (participants.get(0).getId().equals(other.getId())) {
                                // If the remote peer is starting and the remote side has video,
                                // the main thread switches to the call layout after 500 ms. The
                                // self view shrinks and becomes draggable, the caller card and
                                // hints are hidden, the remote view is shown, and ringing and
                                // no-answer timers stop for outgoing calls.
                                if (isOtherVideoOn){
                                    gl_self.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            glSelfIsLarge = false;
                                            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                                                    screenWith / 4, activityHeight / 4);
                                            lp.setMargins(15, 15, 0, 0);
                                            gl_self.setLayoutParams(lp);
                                            gl_self.setOnClickListener(null);
                                            gl_self.setOnTouchListener(new myTouchListener());

                                            gl_other.setVisibility(View.VISIBLE);
                                            myVideoCallPopupWindow.setOperateButtonVisivle();
                                            ivHead.setVisibility(View.GONE);
                                            tvOtherName.setVisibility(View.GONE);
                                            tvCallHint.setVisibility(View.GONE);
                                            tvHint.setVisibility(View.INVISIBLE);

                                            // Cancelling the Timer here also drops the pending 15
                                            // s and 60 s no-answer tasks.
                                            if (!isAnswer){
                                                stopService(musictIntent);
                                                timer.cancel();
                                            }
                                            tvHintOther.setText("等待对方连接");
                                            // The remote wait hint is shown only if the self hint
                                            // is not visible. Otherwise it is deferred through
                                            // isOtherHintShouldShow until the local peer reports
                                            // connected.
                                            if (tvHintSelf.getVisibility() != View.VISIBLE) {
                                                isOtherHintShouldShow = false;
                                                tvHintOther.setVisibility(View.VISIBLE);
                                            } else {
                                                isOtherHintShouldShow = true;
                                            }
                                        }
                                    }, 500);
                                }
                            }
                            // Starts negotiation for the head member on executor1. The SDP answer
                            // handled in onRoomResponse later completes it.
                            participants.get(0).initPeer(executor1);
                        }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Connecting last ensures onRoomOpen cannot arrive before the listener, the executors and
        // the queued member creation exist.
        roomApi.connectWebSocket();
    }

    /**
     * Drag and tap handler for the small self view. authForce is true, so every touch is processed
     * without the bounds check in touchOnGlSelf.
     */
    private class myTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            touchOnGlSelf(e, true);
            return true;
        }
    }

    /**
     * Consumes every touch it receives without reacting.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Runs on the main looper, so room and peer callbacks from other threads touch views only
     * through it.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Socket open: joins the room as the local user with the next request index and
                // queues the local peer for publishing.
                case MSG_WSCONNECTED:
                    // join_room
                    roomApi.sendJoinRoom(self.getId(), roomId, requestIndex++);
                    createPeer(webRtcLvMemberSelf);
                    break;

                // msg.obj carries the id of the member whose peer connected. For the remote peer
                // it hides the remote wait hint. For the local peer it shows the self view the
                // first time, changes the caller text to waiting for acceptance, and starts the
                // no-answer timers on outgoing calls.
                case MSG_PEER_CONNECTED:
                    if (msg.obj.equals(other.getId())) {
                        isOtherHintShouldShow = false;
                        tvHintOther.setVisibility(View.INVISIBLE);
                    } else if (msg.obj.equals(self.getId())) {
                        // Shows the self view only on the first connection, so a later reconnect
                        // does not undo a user's video-off choice.
                        if (isSelfPeerFirstCreated) {
                            isSelfPeerFirstCreated = false;
                            gl_self.setVisibility(View.VISIBLE);
                        }
                        tvCallHint.setText("正在等待对方接受邀请...");
                        tvHintSelf.setVisibility(View.INVISIBLE);
                        if (isOtherHintShouldShow){
                            isOtherHintShouldShow = false;
                            tvHintOther.setVisibility(View.VISIBLE);
                        }
                        if (!isAnswer){
                            try {
                                // After 15 s, shows a hint that the remote side is busy (BJM
                                // users) or probably away from the phone. The call stays open.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (other.isBJM()) {
                                                    tvHint.setText("窗口人员正忙，请稍后再试");
                                                } else {
                                                    tvHint.setText("对方手机可能不在身边，建议稍后再试");
                                                }
                                                tvHint.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                },15000);
                                // After 60 s with no cancellation, shows a toast that nobody
                                // answered and closes the call. Both tasks run on the Timer thread
                                // and move to the UI thread with runOnUiThread.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mContext, "对方无人接听", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        });
                                    }
                                },60000);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                    break;

                // Forwards a touch event from the popup to the self view logic with the bounds
                // check active.
                case MSG_GL_TOUCH:
                    touchOnGlSelf((MotionEvent) msg.obj, false);
                    break;
                // For each member whose state is failed and which is not queued, moves it to
                // connecting and shows a hint telling the user to hang up and retry. A remote-side
                // hint is deferred while the self hint is visible.
                case MSG_RECONNECT:
                    if (webRtcLvMemberSelf.getState().equals(STATE_FAILED)) {
                        if (!participants.contains(webRtcLvMemberSelf)) {
                            webRtcLvMemberSelf.setState(STATE_CONNECTING);
                            tvHintSelf.setText("您的网络不稳定,请挂断重试");
                            tvHintOther.setVisibility(View.INVISIBLE);
                            tvHintSelf.setVisibility(View.VISIBLE);
                        }
                    }
                    if (webRtcLvMemberOther.getState().equals(STATE_FAILED)) {
                        if (!participants.contains(webRtcLvMemberOther)) {
                            webRtcLvMemberOther.setState(STATE_CONNECTING);
                            if (tvHintSelf.getVisibility() != View.VISIBLE) {
                                isOtherHintShouldShow = false;
                                tvHintOther.setText("对方网络状态不佳,请挂断重试");
                                tvHintOther.setVisibility(View.VISIBLE);
                            } else {
                                isOtherHintShouldShow = true;
                            }
                        }
                    }
                    break;
                // Shows a non-cancelable dialog about poor network only when the local member
                // gives up. Confirming closes the call, and cancelling does nothing.
                case MSG_NEVER_SUCCESS:
                    Log.d(TAG, "MSG_NEVER_SUCCESS");
                    if (msg.obj.toString().equals(self.getId())) {
                        DialogWebRtc mDialog = new DialogWebRtc(
                                VideoCallActivity.this,
                                "由于网络状态不佳，无法进行视频会议，建议切换网络或稍后重试。",
                                false, false);
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.setCancelable(false);
                        mDialog.show();
                        mDialog.setClickListener(new DialogWebRtc.ClickListenerInterface() {

                            @Override
                            public void Ensure() {
                                finish();
                            }

                            @Override
                            public void Cancel() {

                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Sets the member to reconnecting and appends it to the queue unless already present, so
     * repeated publish notifications cannot queue the same peer twice. The polling loop does the
     * actual start.
     */
    private void createPeer(final WebRtcLvMember2 peer) {
        try {
            peer.setReconnecting(true);
            synchronized (participants) {
                if (!participants.contains(peer))
                    participants.add(peer);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the member's peer connection without removing it from the queue. Any exception,
     * including a null peer, is printed and ignored.
     */
    private void removePeer(final WebRtcLvMember2 peer) {
        try {
            peer.getPeer().close();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps on the self view are ignored. Taps on the remote view toggle the bottom control popup.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.glSurface_self) {
            // 自己的画面点击不做处理
        } else if (viewId == R.id.glSurface_other) {
            if (myVideoCallPopupWindow.isShowing())
                myVideoCallPopupWindow.dismiss();
            else
                myVideoCallPopupWindow.showAtLocation((View) findViewById(R.id.gp_activity_video_call),
                        Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 通话操作菜单按钮点击处理
     *
     */
    private class myClickListener implements View.OnClickListener {

        /**
         * Each popup button toggles one state and updates its icon. The icon is set from the value
         * before the toggle, and the flag flips afterwards.
         */
        public void onClick(View v) {
            int viewId = v.getId();
            // This button switches the camera. Mirroring is flipped with it, and the camera icon
            // shows the non-mirrored state.
            if (viewId == R.id.iv_silent) {
                if (webRtcLvMemberSelf.getPeer() != null) {
                    webRtcLvMemberSelf.getPeer().switchCamera();
                    gl_self_mirror = !gl_self_mirror;
                    gl_self.setMirror(gl_self_mirror);
                    myVideoCallPopupWindow.setCameraDrawable(gl_self_mirror ? false : true);
                }
            } else if (viewId == R.id.iv_video) {
                // Turning video off hides the self view, disables the local video and sends
                // UNPUBVIDEO to the server. Turning it on reverses all three with PUBVIDEO. Server
                // results are ignored.
                myVideoCallPopupWindow.setVideoDrawable(isVideoOn);
                if (isVideoOn) {
                    gl_self.setVisibility(View.INVISIBLE);
                    webRtcLvMemberSelf.setVideoOn(false);
                    MarsServiceProxy.send(new CMD_VideoCallOper_TaskWrapper(
                            "UNPUBVIDEO", callRoomId) {
                        @Override
                        public void onOK() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                } else {
                    gl_self.setVisibility(View.VISIBLE);
                    webRtcLvMemberSelf.setVideoOn(true);
                    MarsServiceProxy.send(new CMD_VideoCallOper_TaskWrapper(
                            "PUBVIDEO", callRoomId) {
                        @Override
                        public void onOK() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
                }
                isVideoOn = isVideoOn ? false : true;
            } else if (viewId == R.id.iv_speaker) {
                // Toggles speakerphone routing against isSpeakerOn, which finish() also checks
                // before restoring the speaker.
                myVideoCallPopupWindow.setSpeakerDrawable(isSpeakerOn);
                if (isSpeakerOn) {
                    CloseSpeaker();
                } else {
                    OpenSpeaker();
                }
                isSpeakerOn = isSpeakerOn ? false : true;
            } else if (viewId == R.id.iv_mirror) {
                // Flips mirroring of the remote view, only after the remote peer exists.
                if (webRtcLvMemberOther.getPeer() != null) {
                    gl_other_mirror = gl_other_mirror ? false : true;
                    gl_other.setMirror(gl_other_mirror);
                    myVideoCallPopupWindow.setMirrorDrawable(gl_other_mirror);
                }
            } else if (viewId == R.id.iv_leave) {
                VideoCallActivity.this.finish();
            }
        }
    }

    /**
     * Sets the speakerphone only when it is not already on. Exceptions from the audio service are
     * printed and ignored.
     */
    public void OpenSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (!audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the speakerphone off only when it is currently on.
     */
    public void CloseSpeaker() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first back press ends the call through finish(). Auto-repeat events fall through to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        if (keyCoder == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCoder, event);
    }

    /**
     * Moves the self view with the finger and keeps it inside the screen. On release, a drag snaps
     * it to the nearest edges and a short tap swaps the two renderers. Without authForce, events
     * outside the view's window rectangle are ignored.
     */
    private void touchOnGlSelf(MotionEvent e, boolean authForce) {
        // Window coordinates of the self view give the rectangle for the bounds check.
        int[] location = new int[2];
        gl_self.getLocationInWindow(location); // 获取在窗口内的坐标
        int l = location[0], t = location[1],
                r = l + gl_self.getMeasuredWidth(),
                b = t + gl_self.getMeasuredHeight();
        Log.d(TAG, "l t r b:" + l + " " + t + " " + r + " " + b);
        Log.d(TAG, "event.getX() event.getY():" + e.getX() + " " + e.getY());
        if (e.getX() >= l && e.getX() <= r
                && e.getY() >= t && e.getY() <= b || authForce) {
            switch (e.getAction()) {
                // Records the press position twice: as ints for per-move deltas and as floats for
                // the total distance checked on release.
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) e.getRawX();
                    lastY = (int) e.getRawY();
                    lastx = e.getRawX();
                    lasty = e.getRawY();
                    break;
                // Moves the view by the delta since the previous event, keeping its size.
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) e.getRawX() - lastX;
                    int dy = (int) e.getRawY() - lastY;

                    int left = gl_self.getLeft() + dx;
                    int bottom = gl_self.getBottom() + dy;
                    int right = gl_self.getRight() + dx;
                    int top = gl_self.getTop() + dy;

                    // Each clamp pins one edge and recomputes the opposite edge from the view
                    // size. For example, a 270 px wide view dragged to left -30 is placed at
                    // 0..270.
                    if (left < 0) {
                        left = 0;
                        right = left + gl_self.getWidth();
                    }
                    if (top < 0) {
                        top = 0;
                        bottom = top + gl_self.getHeight();
                    }
                    if (right > screenWith) {
                        right = screenWith;
                        left = right - gl_self.getWidth();
                    }
                    if (bottom > activityHeight) {
                        bottom = activityHeight;
                        top = bottom - gl_self.getHeight();
                    }
                    gl_self.layout(left, top, right, bottom);
                    lastX = (int) e.getRawX();
                    lastY = (int) e.getRawY();
                    gl_self.postInvalidate();
                    break;
                // Release decides between a drag and a tap by the total distance from the press
                // point.
                case MotionEvent.ACTION_UP:
                    dx = (int) e.getRawX() - lastX;
                    dy = (int) e.getRawY() - lastY;
                    float[] results = new float[1];
                    results[0] = (float) Math.hypot(e.getRawX() - lastx, e.getRawY() - lasty);
                    // The threshold is 20 dp. At density 3.0 that is 60 px, so a 50 px finger
                    // travel counts as a tap.
                    if (results[0] > 20
                            * ScreenDisplayMetrics.getDisplayMetrics(VideoCallActivity.this).density) {
                        left = gl_self.getLeft() + dx;
                        bottom = gl_self.getBottom() + dy;
                        right = gl_self.getRight() + dx;
                        top = gl_self.getTop() + dy;
                        // Snapping uses fifths of the width and tenths of the height. On a 1080 px
                        // wide screen, a left edge under 216 px snaps to 0, and a right edge over
                        // 864 px snaps to 1080.
                        if (left < screenWith * 1.0 / 5) {
                            left = 0;
                            right = left + gl_self.getWidth();
                        }
                        if (top < screenHeight * 1.0 / 10) {
                            top = 0;
                            bottom = top + gl_self.getHeight();
                        }
                        if (right > screenWith * 0.8) {
                            right = screenWith;
                            left = right - gl_self.getWidth();
                        }
                        if (bottom > activityHeight * 0.9) {
                            bottom = activityHeight;
                            top = bottom - gl_self.getHeight();
                        }
                        gl_self.layout(left, top, right, bottom);
                        lastX = (int) e.getRawX();
                        lastY = (int) e.getRawY();
                        gl_self.postInvalidate();
                    } else if (webRtcLvMemberSelf.getPeer() != null
                            && webRtcLvMemberOther.getPeer() != null) {
                        // A tap swaps which renderer each member draws into. It works only when
                        // both peers exist, and isSelfSmallWindow records the current assignment.
                        if (isSelfSmallWindow) {
                            webRtcLvMemberSelf.updateRender(gl_other);
                            webRtcLvMemberOther.updateRender(gl_self);
                            isSelfSmallWindow = false;
                        } else {
                            webRtcLvMemberSelf.updateRender(gl_self);
                            webRtcLvMemberOther.updateRender(gl_other);
                            isSelfSmallWindow = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ensures the control popup is shown only on the first window focus, since a popup needs an
     * attached window and focus changes repeat.
     */
    private  boolean isCreated = false;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && !isCreated) {
            isCreated = true;
            myVideoCallPopupWindow.showAtLocation((View) findViewById(R.id.gp_activity_video_call),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Reacts to wired headset plug events. Plugging in turns the speakerphone off and updates its
     * icon. Unplugging leaves routing as it is.
     */
    private BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing "state" extra yields -1 and takes the default branch, which only logs.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:// 拔出
                        break;
                    case 1:// 插入
                        myVideoCallPopupWindow.setSpeakerDrawable(true);
                        CloseSpeaker();
                        isSpeakerOn = false;
                        break;
                    default:
                        Log.d(TAG, "未知状态");
                        break;
                }

            }
        }
    };

}
