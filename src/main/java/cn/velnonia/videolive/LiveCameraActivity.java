/*
 * Runs a live camera stream for a group and attaches a chat panel to the stream's discussion. The
 * start button first takes a screenshot of the preview. The screenshot is saved to storage, scaled
 * to at most 480 pixels wide, written again as a JPEG and uploaded by UploadPicTask. Streaming to
 * url starts only when the upload returns a file id in thumbnailId. The first successful
 * connection then sends the group a notice message built from url, that id, discussionId and the
 * current coordinates. finish() stops the stream, reports the end through a command and a database
 * update, and returns state and the notice message to the caller with result code 9.
 */
package cn.velnonia.videolive;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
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
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.KeyBoardUtil;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.ToastUtils;
import cn.velnonia.webrtc.MyCaptureSelectActionSheetDialog;
import cn.velnonia.webrtc.MyWebRtcChatAdapter;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import me.lake.librestreaming.ws.StreamLiveCameraView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频直播
 */
public class LiveCameraActivity extends RtxBaseActivity implements View.OnClickListener, ReceiveInfoListener {
    private String TAG = "LiveCameraActivity";
    private StreamLiveCameraView mLiveCameraView;// 摄像头自定义控件
    private View mRootView;
    protected Button mShutterButton;
    private Button mEncoderBtn, mEncodingOrientationSwitcherBtn, mCaptureFrameBtn;
    private Button  mTorchBtn,mCameraSwitchBtn,mPublishBtn;
    private RotateLayout mRotateLayout;
    protected TextView mSatusTextView;
    private TextView mStreamStatus;
    protected boolean mShutterButtonPressed = false;//标记预览状态，是否在预览
    private View dot;//动画点

    /**
     * Shows the two quality choices; its clicks go to myActionSheetClickListener.
     */
    private MyCaptureSelectActionSheetDialog myCaptureSelectActionSheetDialog;

    private Intent intent;
    private Group group;//群组对象
    private UserInfo selfInfo;
    /**
     * Stays null until sendSelfPicture runs; finish() returns it to the caller whatever its value.
     */
    private MessageInfo videiLiveMessage;

    private boolean isTimeStarted = false;//标记是否开始直播
    private boolean hasRestartStreaming = true;//标记是否有重播
    private boolean hasFinished = false;//标记是否停止直播

    /**
     * Last path segment of url; it names the per-stream log file written in saveInfo2File.
     */
    private String urlId;
    private String url = null;//记录直播地址，取urlId，消息通知中需要
    private String discussionId = null;
    /**
     * Set only when an upload succeeds, and read both by the connection callback and by the end
     * command sent in finish().
     */
    private String thumbnailId = null;//接收图片上传结果
    private int state = 0;//标记直播状态，0为未开始，2为已发送直播消息
    private Chronometer chronometer;

    private LinearLayout llChat;//聊天ll
    private EditText etChat;//聊天输入框
    private Button btChat, btBack, btSend;//聊天，后退，发送
    private ListView lvChat;//聊天列表
    private MyWebRtcChatAdapter adapter;//聊天适配器

    private LocationClient locationClient;//定位
    /**
     * Used as the live coordinates until the location listener delivers its first fix.
     */
    private double Longitude = 118.738803;//直播经度
    private double Latitude = 32.010038;//直播纬度
    private BDLocationListener bdLocationListener;

    private me.lake.librestreaming.ws.a_2 streamAVOption;//推流参数

    private int timesOfReady = 0;
    /**
     * Appended to the log file by finish() through saveInfo2File.
     */
    private String myVideoLiveInfo = "";
    /**
     * Empty until createDir sets it, so createDir must run before any path is built from it.
     */
    private String dirPath = "";

    /**
     * Tracks the torch locally; the camera view is only toggled, so this flag decides which icon
     * is shown.
     */
    private boolean mIsTorchOn = false;//标记闪光灯状态

    /**
     * Dispatches the clicks for back, chat toggle, send and quality select. The torch button is
     * also registered here, but initUIs later replaces its listener.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.bt_back) { //后退
            finish();
        } else if (id == R.id.bt_chat) {//聊天按钮
            // Each press flips the chat panel between GONE and VISIBLE. Any state other than GONE,
            // including INVISIBLE, is treated as shown.
            if (llChat.getVisibility() == View.GONE) {
                llChat.setVisibility(View.VISIBLE);
            } else {
                llChat.setVisibility(View.GONE);
            }
        } else if (id == R.id.bt_send) {// 发送
            sendText();
        } else if (id == R.id.tv_capture_select) {
            myCaptureSelectActionSheetDialog.show();
        }
    }

    /**
     * Lets the dialog handle the click first, then updates the label and the bitrate to match. For
     * example rl_high sets 1500 * 1024 = 1536000, and rl_media sets 1000 * 1024 = 1024000, which
     * matches the initial value set in initLiveConfig.
     */
    private View.OnClickListener myActionSheetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            myCaptureSelectActionSheetDialog.onClick(view);
            int id = view.getId();
            if (id == R.id.rl_media) {
                tvCaptureSlect.setText("标准");
                mLiveCameraView.reSetVideoBitrate(1000 * 1024);
            } else if (id == R.id.rl_high) {
                tvCaptureSlect.setText("清晰");
                mLiveCameraView.reSetVideoBitrate(1500 * 1024);
            }
        }
    };

    private TextView tvCaptureSlect;

    /**
     * Window features are requested before setContentView, as Android requires. Location tracking
     * starts next, then the intent extras are read. The views and the stream configuration are set
     * up last, because both depend on url.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        myCaptureSelectActionSheetDialog = new MyCaptureSelectActionSheetDialog(this, myActionSheetClickListener);

        // Location tracking begins before streaming so that the coordinates are as fresh as
        // possible when the notice message is built.
        locationClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        locationClient.setLocOption(option);

        bdLocationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null fix is ignored, so the previous or default coordinates stay in place.
                if (bdLocation == null) {
                    return;
                }

                Latitude = bdLocation.getLatitude();
                Longitude = bdLocation.getLongitude();
            }
        };
        locationClient.registerLocationListener(bdLocationListener);
        locationClient.start();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        setContentView(R.layout.gp_activity_live_camera);

        // The videoUrl extra is required. The substring call below fails if url is still null.
        intent = getIntent();
        if (getIntent().getStringExtra("videoUrl") != null) {
            url = getIntent().getStringExtra("videoUrl");
        }
        urlId = url.substring(7).split("/")[2];
        selfInfo = (UserInfo) getIntent().getSerializableExtra("selfInfo");
        Log.e("rtmpUrl:", url);
        group = (Group) getIntent().getSerializableExtra("group");
        if (getIntent().getStringExtra("discussionId") != null) {
            discussionId = getIntent().getStringExtra("discussionId");
            Log.i(TAG, "discussionId:" + discussionId);
        }

        // initLiveConfig needs mLiveCameraView, which initUIs looks up, so this order must be
        // kept.
        initUIs();
        initLiveConfig();
    }

    private void initUIs() {
        dot = findViewById(R.id.dot);
        chronometer = findViewById(R.id.chronometer);
        mLiveCameraView =  findViewById(R.id.stream_previewView);
        btBack = findViewById(R.id.bt_back);
        btBack.setOnClickListener(this);
        btChat = findViewById(R.id.bt_chat);
        btChat.setOnClickListener(this);
        mRootView = findViewById(R.id.content);
        mShutterButton =  findViewById(R.id.toggleRecording_button);
        mTorchBtn =  findViewById(R.id.torch_btn);
        mTorchBtn.setOnClickListener(this);
        mCameraSwitchBtn =  findViewById(R.id.camera_switch_btn);
        mCaptureFrameBtn =  findViewById(R.id.capture_btn);
        mSatusTextView = (TextView) findViewById(R.id.streamingStatus);
        mStreamStatus =  findViewById(R.id.stream_status);
        tvCaptureSlect = findViewById(R.id.tv_capture_select);
        tvCaptureSlect.setOnClickListener(this);

        // Replaces the listener set on mTorchBtn a few lines above. Both branches call the same
        // toggle and differ only in the flag and the icon.
        mTorchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (!mIsTorchOn) {
                    mIsTorchOn = true;
                    mTorchBtn.setBackground(getResources().getDrawable(R.drawable.gp_videolive_torch_on));//闪光灯打开
                    mLiveCameraView.toggleFlashLight();
                } else {
                    mIsTorchOn = false;
                    mTorchBtn.setBackground(getResources().getDrawable(R.drawable.gp_videolive_torch_off));//闪光灯关闭
                    mLiveCameraView.toggleFlashLight();
                }
            }
        });

        // The first press starts the screenshot, upload and streaming chain. Once the connection
        // succeeds, setShutterButtonPressed(true) turns the next press into finish().
        mShutterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                if (mShutterButtonPressed) {
                    finish();
                } else {
                    // Locks the quality selector, so the bitrate cannot change once starting has
                    // been requested.
                    tvCaptureSlect.setEnabled(false);
                    tvCaptureSlect.setClickable(false);
                    tvCaptureSlect.setTextColor(getResources().getColor(R.color.gp_gray));
                    mLiveCameraView.takeScreenShot(new me.lake.librestreaming.core.a.b_2() {
                        @Override
                        public void onScreenShotResult(Bitmap bitmap) {//截屏作为直播缩略图
                            // The file name is made unique by the current milliseconds, so
                            // repeated starts do not overwrite each other.
                            String thumbNailPath = "PLStreaming_" + System.currentTimeMillis() + ".jpg";
                            try {
                                if (bitmap != null) {
                                    saveToSDCard(thumbNailPath, bitmap);
                                }else{
                                    ToastUtils.makeTextShort(LiveCameraActivity.this,"截图出错");
                                }

                            } catch (IOException e) {
                                ToastUtils.makeTextShort(LiveCameraActivity.this,"发生异常");
                                e.printStackTrace();
                            } finally {
                                // Recycles the screenshot after saveToSDCard has already
                                // compressed it. An IOException only shows a toast and leaves the
                                // button disabled.
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                            }
                        }
                    });
                    // Disables the button until the connection callback enables it again, so a
                    // second screenshot and upload cannot start meanwhile.
                    setShutterButtonEnabled(false);
                    mShutterButton.setBackground(getResources().getDrawable(R.drawable.gp_video_recorder_start_btn_pressed));//点击按钮瞬间效果
                }
            }
        });

        mCameraSwitchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//切换摄像头
                Tracker.onClick(view);
                mLiveCameraView.swapCamera();
            }
        });

        llChat = (LinearLayout) findViewById(R.id.ll_vp_chat);
        etChat = (EditText) findViewById(R.id.et_chat);
        btSend = (Button) findViewById(R.id.bt_send);
        btSend.setOnClickListener(this);
        lvChat = (ListView) findViewById(R.id.lv_chat);
        // Touching the chat list hides the keyboard. It returns false so the list still scrolls
        // and handles the touch itself.
        lvChat.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    KeyBoardUtil.closeKeyboard(etChat, LiveCameraActivity.this);// 关闭软键盘
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
        // Passing false to setTextColor sets the adapter's text color mode before any message is
        // added.
        adapter = new MyWebRtcChatAdapter(this);
        lvChat.setAdapter(adapter);
        adapter.setTextColor(false);
    }

    /**
     * 相关直播参数配置 初始化
     */
    public void initLiveConfig() {
        // Copies url and the rate settings into the option object before init, then registers the
        // connection listener. The filter list is assembled from two wrapped filter objects and
        // given to the view as one hard filter.
        streamAVOption = new me.lake.librestreaming.ws.a_2();
        streamAVOption.i = url;
        streamAVOption.f = 1000 * 1024;//视频码率1000K
        streamAVOption.g = 30;
        mLiveCameraView.init(this, streamAVOption);
        mLiveCameraView.addStreamStateListener(resConnectionListener);
        //硬编码滤镜组
        LinkedList<me.lake.librestreaming.c.a.a_2> files = new LinkedList<>();
        files.add(new me.lake.librestreaming.ws.a.b.a.a_2(new me.lake.librestreaming.ws.a.b.a_2()));
        files.add(new me.lake.librestreaming.ws.a.b.a.a_2(new jp.co.cyberagent.android.gpuimage.a_2()));
        mLiveCameraView.setHardVideoFilter(new me.lake.librestreaming.c.a.b_2(files));
    }

    /**
     * Posts to the UI thread, so it can be called from the connection callback as well as from
     * click handlers.
     */
    protected void setShutterButtonEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShutterButton.setFocusable(enabled);//     设置View是否可以获得焦点。
                mShutterButton.setClickable(enabled);//     设置View是否可点击。
                mShutterButton.setEnabled(enabled);//     若Enable为false，是不响应事件的。
            }
        });
    }

    /**
     * The flag is also set inside the posted runnable. A click arriving before that runnable runs
     * still sees the old value.
     */
    protected void setShutterButtonPressed(final boolean pressed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mShutterButtonPressed = pressed;
                if (pressed) {
                    mShutterButton.setBackground(getResources().getDrawable(R.drawable.gp_video_recorder_stop_btn));//预览中的效果
                } else {
                    mShutterButton.setBackground(getResources().getDrawable(R.drawable.gp_video_recorder_start_btn));
                }
                mShutterButton.setPressed(pressed);
            }
        });
    }

    /**
     * Reacts to the result of opening, writing to and closing the stream connection. An open
     * result of 0 counts as success.
     */
    me.lake.librestreaming.core.a.a_2 resConnectionListener = new me.lake.librestreaming.core.a.a_2() {
        @Override
        public void onOpenConnectionResult(int result) {
            if (result == 0) {//连接成功,开启状态，OnGoing的动态效果，发送图片消息,设为预览状态
                // The guard makes the notice message, timer and blinking dot happen only on the
                // first successful open, even if the connection opens again later.
                if (!isTimeStarted) {
                    isTimeStarted = true;
                    sendSelfPicture(thumbnailId);//上传图片后，设置视频直播消息提醒对话
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chronometer.setBase(SystemClock.elapsedRealtime());
                            // Fades the dot from opaque to transparent over one second, then
                            // reverses, and repeats forever, so it blinks with a two-second cycle.
                            Animation anim = new AlphaAnimation(1, 0);
                            anim.setDuration(1000); // You can manage the blinking time with this parameter
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setRepeatCount(Animation.INFINITE);
                            anim.setRepeatMode(Animation.REVERSE);
                            dot.setVisibility(View.VISIBLE);
                            dot.startAnimation(anim);
                            chronometer.start();// 开始计时
                        }
                    });
                }
                // Runs on every successful open, so after a reconnect the button again works as
                // the stop button.
                setShutterButtonEnabled(true);
                setShutterButtonPressed(true);

            } else {//连接不成功,提示
                ToastUtils.makeTextShort(LiveCameraActivity.this,"创建推流失败");
            }
        }

        @Override
        public void onWriteError(int i) {//推流出错,请尝试重连
            Toast.makeText(LiveCameraActivity.this, "推流出错,请尝试重连", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCloseConnectionResult(int i) {
            // Only a close result of 1 is reported; other values are silent.
            if (i == 1)
                Toast.makeText(LiveCameraActivity.this, "关闭推流连接失败", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Handles codes 401 and 402, which receive() and the notice send callback produce. It adds to
     * the list only messages of type 14 whose receive id equals discussionId.
     */
    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            case 401:
            case 402:
                Log.i(TAG, "CMD_UPDATE_RECEIVE_INFO");
                MessageInfo messageInfo = (MessageInfo) msg.obj;
                if (messageInfo.getMsgType() == 14 && discussionId != null
                        && discussionId.equals(messageInfo.getReceiveID())) {
                    adapter.addItem(messageInfo);
                    adapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Writes the screenshot with PNG compression under the external storage root. It then reopens
     * that file on the UI thread for scaling and upload. If storage is not mounted it does
     * nothing, and the start button stays disabled.
     */
    private void saveToSDCard(String p_filePath, Bitmap p_image) throws IOException {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final File l_file = new File(Environment.getExternalStorageDirectory(), p_filePath);
            BufferedOutputStream l_bufferedOutputStream = null;
            try {
                l_bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(l_file));
                // The image is recycled right after compressing; the caller's finally block
                // recycles the same bitmap again.
                p_image.compress(Bitmap.CompressFormat.PNG, 90, l_bufferedOutputStream);

                p_image.recycle();
            } finally {
                if (l_bufferedOutputStream != null) {
                    l_bufferedOutputStream.close();
                }
            }
            // Rebuilds the same path as l_file, so matrixImage reads exactly the file just
            // written.
            final String uri = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + p_filePath;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG,"uri"+uri);
                    try {
                        if (uri != null) {
                            // The uri is never null at this point, so the guard always passes. A
                            // missing file only prints a stack trace.
                            matrixImage(p_filePath, new FileInputStream(uri));
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    //对以stream流的方式输入的图片修改质量
    private void matrixImage(String picPath, InputStream is) {
        // Picks a decode sample size from the byte count the stream reports as available, decodes
        // the image and scales it down if it is wider than 480. The result is handed to
        // outStreamToSDCard, and then the PNG is deleted by name. For example a 100 KB file is at
        // least 50 KB but under 2.5 MB, so inSampleSize is 2 and width and height are halved while
        // decoding.
        try {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();
            int imageMB = is.available();
            // The upper thresholds are compared as doubles. For example 2.5 * 1024 * 1024 is
            // 2621440 bytes.
            if (imageMB < 50 * 1024) {
                options.inSampleSize = 1;
            } else if (imageMB < 2.5 * 1024 * 1024) {
                options.inSampleSize = 2;
            } else if (imageMB < 4 * 1024 * 1024) {
                options.inSampleSize = 4;
            } else if (imageMB < 8 * 1024 * 1024) {
                options.inSampleSize = 8;
            } else {
                options.inSampleSize = 16;
            }
            BufferedInputStream bis = new BufferedInputStream(is, 16 * 1024);

            bitmap = BitmapFactory.decodeStream(bis, null, options);

            // Caps the width and keeps the aspect ratio. A 720 x 1280 bitmap gives th = 1280 * 480
            // / 720 = 853.33, truncated to 853, so the output is 480 x 853.
            int oppositeSnapShotSide = 480;

            // Images that are 480 pixels wide or less are passed through unscaled.
            if (bitmap.getWidth() > oppositeSnapShotSide) {
                Matrix matrix = new Matrix();
                // 1.缩放图片
                int msize = oppositeSnapShotSide;
                int tw = msize;
                float sh = (float) (bitmap.getHeight() * tw) / bitmap.getWidth();
                int th = (int) sh;
                bitmap = zoomImage(bitmap, tw, th, matrix);
            }
            outStreamToSDCard(bitmap);//耗时
            // Deletes by file name relative to FileUtils.SDCardRoot, while saveToSDCard wrote
            // relative to the external storage directory.
            delFile(picPath);
        } catch (OutOfMemoryError oome) {
            oome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The input stream is closed here in every case, including when decoding fails.
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The matrix scales each axis separately, so any target size can be reached. For example width
     * 720 to 480 gives 0.6667, and height 1280 to 853 gives about 0.6664. Filtering is enabled for
     * a smoother result.
     */
    private Bitmap zoomImage(Bitmap bitmap, int msize, int mheight, Matrix matrix) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) msize) / width;
        float scaleHeight = ((float) mheight) / height;
        // 取得想要缩放的matrix参数
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        return bitmap;
    }

    //输出流到SD卡
    private void outStreamToSDCard(Bitmap bitmap) {
        // Encodes the bitmap as a JPEG at quality 100 and writes it into the videolive directory.
        // If the file is then found on disk, it starts the upload. The stream is flushed before
        // the check so the file holds all of its bytes when the upload task reads it.
        ByteArrayOutputStream bos = null;
        OutputStream outputStream = null;
        createDir();
        try {
            bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] bt = bos.toByteArray();
            MD5 md5 = new MD5();
            // The name combines the time in milliseconds and the MD5 name of the group id, so
            // uploads from different groups and times get distinct names.
            String fileName = "msg_p2g_" + System.currentTimeMillis() + "_" + md5.getMD5Name(group.getId()) + ".jpeg";
            File file = new File(FileUtils.SDCardRoot + dirPath + File.separator + fileName);
            outputStream = new FileOutputStream(file);
            outputStream.write(bt);
            outputStream.flush();
            //如果文件存在则上传图片
            if (FileUtils.isFileExist(fileName, dirPath)) {
                UploadPicTask pictask = new UploadPicTask(FileUtils.SDCardRoot + dirPath + File.separator + fileName);
                pictask.execute();
            } else {
                Toast.makeText(this, "上传图片到服务器失败", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建文件目录
     */
    private void createDir() {
        // Sets dirPath on every call and creates the directory only when it is missing.
        dirPath = "workgroup" + File.separator + "videolive";
        if (!FileUtils.isDirExist(dirPath)) {
            FileUtils.createSDDirs(dirPath);
        }
    }

    /**
     * 删除文件
     *
     * @param fileName 文件名
     */
    public static void delFile(String fileName) {
        // Only deletes when the path is a regular file; a missing file or a directory is left
        // alone without error.
        File file = new File(FileUtils.SDCardRoot + File.separator + fileName);
        if (file.isFile())
            file.delete();
        file.exists();
    }

    /**
     * Uploads one image file in the background and reports progress and the outcome as handler
     * messages. On a successful reply it stores the file id and starts streaming.
     */
    public class UploadPicTask extends AsyncTask<String, Integer, String> {

        private String fileList;// 文件路径

        public UploadPicTask(String fileList) {
            this.fileList = fileList;
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when the file is missing, which onPostExecute treats as a failed upload.
            String resultStr = "";
            File files = new File(fileList);
            if (files.exists())
                resultStr = uploadFile(fileList);//实际的文件上传动作
            else {//文件不存在，推送消息
                Message message = Message.obtain();
                message.what = 102;
                message.obj = "文件不存在";
                sendMessage(message);
            }
            return resultStr;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Sends the percentage in arg2 with code 103, so a progress display can be driven from
            // the handler.
            Message message = Message.obtain();
            message.arg2 = values[0];
            message.what = 103;
            sendMessage(message);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // An empty or null reply sends code 106 with the file path in the text. Streaming
                // does not start, so the start button stays disabled.
                if (result == null || "".equals(result)) {
                    Message message = Message.obtain();
                    message.what = 106;
                    message.obj = fileList + "上传失败";
                    sendMessage(message);
                } else {
                    // Expects a JSON object with an uploadFile_response member holding result,
                    // plus file_id or reason. A missing key throws JSONException, which is only
                    // printed.
                    JSONObject resutlJson = new JSONObject(result).getJSONObject("uploadFile_response");
                    boolean isResult = resutlJson.getString("result").equals("success");
                    if (isResult) {//如果上传图片服务器，获取路径
                        // Must be set before streaming starts, because the connection callback
                        // passes thumbnailId to sendSelfPicture.
                        thumbnailId = resutlJson.optString("file_id");
                        Log.i("yuanzh+++++++++++++++++++++++++++++", "thumbnail_id+++++++++++++=======" + thumbnailId);

                        if (TextUtils.isEmpty(url)) {
                            Toast.makeText(getApplicationContext(), "地址不能为空！", Toast.LENGTH_SHORT).show();
                        } else {
                            // The isStreaming check avoids starting the stream a second time if an
                            // upload somehow finishes twice.
                            if (!mLiveCameraView.isStreaming()) {
                                mLiveCameraView.startStreaming(url);//开始启动流
                            }
                        }

                    } else {
                        String reason = resutlJson.optString("reason");
                        Log.i(TAG, reason);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Code 104 is sent after every outcome, including a JSON failure, so any waiting
            // indicator can close.
            Message messageDissmiss = Message.obtain();
            messageDissmiss.what = 104;
            sendMessage(messageDissmiss);
        }

        /**
         * Blocks until the server replies, so it must run inside doInBackground. It returns the
         * raw response body for onPostExecute to parse.
         */
        public String uploadFile(String path) {
            HttpUploader uploader = new HttpUploader(new HttpUploader.ProgressListener() {

                @Override
                public void currentLength(long length, long totalLength) {
                    // Divides as floats before scaling to a percentage. For example 512 of 2048
                    // bytes gives 25.
                    publishProgress((int) ((float) length / totalLength * 100));
                }
            });
            String urlpath = getString(R.string.gp_http_base) + "/picLive";
            String ret = uploader.uploadPic(urlpath, path);
            return ret;
        }
    }

    /**
     * Every way out goes through here: the back button and the stop press both call finish(). It
     * stops the stream, sends the end command, updates the stored live record, hands the results
     * back, writes the log, and finally stops location tracking.
     */
    @Override
    public void finish() {
        hasFinished = true;
        // Stops streaming only if it is running, so leaving before the upload finishes skips the
        // stop call.
        if (mLiveCameraView.isStreaming()) {
            mLiveCameraView.stopStreaming();
        }
        dot.clearAnimation();
        // The end command is sent with thumbnailId even when it is still null because no upload
        // finished. Its result is ignored.
        MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper("F", group.getId(), url, thumbnailId) {

            @Override
            public void onOK() {
            }

            @Override
            public void onError() {
            }
        });

        // Updates the record only if a row for this url exists. The second select only logs the
        // record after the update.
        String sqlUrl = GpApplication.getInstance().dbhelper.selectVideoLive(url);
        if (sqlUrl != null) {
            Log.i(TAG + ": sqlUrl1:", sqlUrl);
            GpApplication.getInstance().dbhelper.updateVideoLive(sqlUrl);
            String sqlUrl2 = GpApplication.getInstance().dbhelper.selectVideoLive(url);
            if (sqlUrl2 != null) {
                Log.i(TAG + ": sqlUrl2:", sqlUrl2);
            }
        }

        chronometer.stop();
        // Reuses the starting intent as the result, so the caller receives the original extras
        // together with the state and message added here.
        intent.putExtra("videoLiveMessageState", state);
        intent.putExtra("videoLiveMessage", videiLiveMessage);

        setResult(9, intent);
        // Must run before super.finish only in the sense that it uses urlId and myVideoLiveInfo;
        // it writes synchronously on the UI thread.
        saveInfo2File(myVideoLiveInfo);
        super.finish();
        // Stops location updates and drops the client, so a later finish() call skips this step.
        if (locationClient != null && locationClient.isStarted()) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * Appends info to a per-stream log file named after urlId. It returns the file name, even when
     * storage is unmounted and nothing was written, or null if writing throws.
     */
    private String saveInfo2File(String info) {
        String time = "";
        try {
            long timeStamp = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            time = sdf.format(new Date());
            // 判断存储卡是否可用，存储Log日志
            String fileName = "videoliveinfo-"+urlId+".log";
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                File dir = new File("/" + "sdcard" + "/" + "crash" + "/");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileOutputStream fos = null;
                // The second argument true opens the file for appending, so finishing the same
                // stream again adds to the file instead of replacing it.
                fos = new FileOutputStream("/" + "sdcard" + "/" + "crash" + "/" + fileName, true);
                fos.write(info.getBytes());

                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }

    /**
     * Builds the notice text, sends it to the group as a command, and saves it locally. It also
     * records the message and sets state to 2 whatever the send result turns out to be.
     */
    public void sendSelfPicture(String picId) {// url|picId|discussionId|0|经度|纬度
        // Only the empty string is rejected. A null picId passes and becomes the text null inside
        // the message.
        if (!"".equals(picId)) {
            // Coordinates are written with default double formatting. For example a value of
            // 32.010038 appears exactly as 32.010038.
            final String msg = url + "|" + picId + "|" + discussionId + "|" + "0" + "|" + Longitude + "|" + Latitude;
            Log.d(TAG + "Longitude Latitude", Longitude + " " + Latitude);
            UserInfo self = GpApplication.getInstance().selfInfo;
            final MessageInfo msgnotice = new MessageInfo(self.getId(), self.getName(),
                    group.getId(), group.getName(), msg, getTime(), self.getId(),
                    true, 6);
            msgnotice.setMsgType(10);
            msgnotice.setSelfInfo(true);
            msgnotice.setUin(group.getId());
            msgnotice.setSessionName("G" + group.getId());
            msgnotice.setSendHeadid(selfInfo.getHeadID());
            // The random number is read from stored data with a default of 0. It is not generated
            // here, unlike sendText, which calls createRandom.
            int messRandom = GpApplication.getInstance().dataHelper.getInt("MesRandom", 0);
            msgnotice.setRandomNum(messRandom);

            // On success the message is posted to the application with code 402. Errors are
            // ignored, so no retry happens.
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, group.getId(), msgnotice.getRandomNum(), self.getName(), msg, (byte) 6) {
                @Override
                public void onOK() {
                    Message msgsend;
                    msgsend = Message.obtain();
                    msgsend.obj = msgnotice;
                    msgsend.what = 402;
                    GpApplication.getInstance().sendMessage(msgsend);
                }

                @Override
                public void onError() {
                }
            });
            GpApplication.getInstance().getMessageSaver().addPacket(msgnotice);
            videiLiveMessage = msgnotice;
            state = 2;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera view after the base class cleanup; this is the only place destroy is
        // called.
        mLiveCameraView.destroy();
    }


    @Override
    public boolean receiveReceipt(MessageInfoReceipt messageReceipt) {
        return false;
    }

    /**
     * Sends the chat input to the discussion as a type-14 message and adds it to the list straight
     * away, without waiting for the send result. When discussionId is null it returns before
     * touching the input, so the typed text is kept.
     */
    private void sendText() {
        if (discussionId == null) {
            return;
        }
        final String sendMsg = etChat.getText().toString().trim();
        // Sends the input converted to HTML and filtered, not the trimmed plain text. Only the
        // filtered result decides whether the message is empty.
        String html = Html.toHtml(etChat.getText());
        final String str = ChatEmotion.FilterHtml2(html);

        if (!"".equals(str)) {
            final MessageInfo msgnotice = new MessageInfo(selfInfo.getId(), selfInfo.getName(), discussionId, null,
                    str, getTime(), selfInfo.getId(), true, 0);
            msgnotice.setMsgType(14);
            msgnotice.setSelfInfo(true);
            // The uin drops the first character of the discussion id. For example "x42" becomes
            // "42".
            msgnotice.setUin(discussionId.substring(1));
            msgnotice.setSendHeadid(selfInfo.getHeadID());
            msgnotice.setRandomNum(CommonUtil.createRandom());
            // Line breaks written as <br> in the filtered HTML are turned back into newlines for
            // the command.
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, discussionId, msgnotice.getRandomNum(),
                    selfInfo.getName(), msgnotice.getMsg().replaceAll("<br>", "\n"), (byte) 0) {

                @Override
                public void onError() {

                }

                @Override
                public void onOK() {

                }
            });

            adapter.addItem(msgnotice);
            GpApplication.getInstance().getMessageSaver().addPacket(msgnotice);
            Group g = new Group();
            g.setId(discussionId);
            g.setName(discussionId);
            g.setType(14);
            g.setLast_msg(str);
            g.setTime(msgnotice.getTime());
            g.setTemp(false);
            g.setReceiveMsgNo(0);
            g.setMsgSubType((byte) 0);
        } else {
            makeTextShort("内容不能为空");
        }
        // Runs in both branches, so even an empty message clears the input and refreshes the list.
        etChat.setText("");
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean receive(MessageInfo element) {
        // Claims only type-14 messages for the current discussion and hands them to processMessage
        // through code 401. Returning false lets other listeners handle everything else.
        if (element.getMsgType() == 14 && discussionId != null && discussionId.equals(element.getReceiveID())) {
            Log.i(TAG, "receive");
            Message message = Message.obtain();
            message.obj = element;
            message.what = 401;
            sendMessage(message);
            return true;
        } else {
            return false;
        }
    }


}
