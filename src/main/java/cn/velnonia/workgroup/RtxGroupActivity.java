/*
 * Runs a group chat screen. It shows history loaded from the local database by ranges of sequence
 * numbers, fills gaps by asking the server through MarsServiceProxy command tasks, and sends text,
 * voice, picture, video, location, file and link messages. Each outgoing message becomes a
 * ChatContentAdapter row carrying a random number from CommonUtil.createRandom, and that number
 * later matches the row to updateSendState or changeMessageInfo. Media goes through AsyncTask
 * uploaders that post to HTTP endpoints and only then send a message carrying the returned file
 * ids. Pending sends wait in sendMsgs, which a Timer task drains as they age and which receipts
 * prune, and a collapsible strip above the chat shows group notices kept in gn_list and the
 * database. onCreate must resolve target before findView, because findView builds the function
 * grid from target and selfInfo.
 */
package cn.velnonia.workgroup;

import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.Spanned;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import cn.velnonia.custom.ui.MyEditText;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.custom.ui.VolumeViewer;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.dao.SeqNumberDao;
import cn.velnonia.data.dao.UserInfoDao;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.GroupData;
import cn.velnonia.data.infos.GroupNoticeData;
import cn.velnonia.data.infos.ShareLinked;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmotion;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.MessageInfoReceipt;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryGroupNotice_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_QuerySessionMessages_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_VideoConfOper_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_VideoLive_TaskWrapper;
import cn.velnonia.media.Recorder;
import cn.velnonia.scroll.layout.XListView;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AES;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.BitmapCompressHelper;
import cn.velnonia.tools.ClipboardUtil;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DataHelper;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.GroupNoticeDialog;
import cn.velnonia.tools.HiddenAnimUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.MD5;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.tools.ScreenDisplayMetrics;
import cn.velnonia.videolive.InviteInfo;
import cn.velnonia.videolive.LiveCameraActivity;
import cn.velnonia.webrtc.ItemLvWebRtcAdapter;
import cn.velnonia.webrtc.SelectWebRtcMemberActivity;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;
import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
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
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the refresh, click, item-click and long-click interfaces itself, so one instance
 * serves as listener for many views; receive and receiveReceipt come from ReceiveInfoListener, and
 * numbered messages arrive in processMessage.
 */
public class RtxGroupActivity extends RtxBaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, ReceiveInfoListener, AdapterView.OnItemLongClickListener {
    private static final int MSG_MUTE = 3;
    private static final int MSG_SET_ZOOM = 2;
    protected static final int MSG_START_STREAMING = 0;
    protected static final int MSG_STOP_STREAMING = 1;
    private static final String TAG = "RtxGroupActivity";
    private static final int ZOOM_MINIMUM_WAIT_MILLIS = 33;
    private static boolean ifvpisCliked;
    /**
     * Rows of the chat list. Every sent message is found again in it by its random number, and
     * getMinseq/getMaxseq report the lowest and highest sequence shown, which the loading code
     * uses as bounds.
     */
    protected ChatContentAdapter adapter;
    private AES aes;
    protected ImageView backIcon;
    private RelativeLayout bottom;
    private LinearLayout bottom_emotion;
    protected LinearLayout bottom_voice;
    private LinearLayout bottom_vp;
    private Button btWebrtc;
    protected LinearLayout buttom;
    private LinearLayout chat;
    protected MyEditText chat_input;
    protected Button chat_keyboard;
    protected ListView chat_list;
    protected Button chat_send;
    protected Button chat_sendvoice;
    protected Button chat_voice;
    /**
     * Cell maps, with keys "image" and "text", that back the function grid built by initGridView;
     * their order is the position order the grid's click switch relies on.
     */
    private List<Map<String, Object>> data_list;
    private List<Map<String, Object>> data_list2;
    /**
     * Start index of the mention block to erase, worked out in onTextChanged from the last '@' in
     * delAtMsg_.
     */
    private int delAtBefore;
    /**
     * Whole input text captured just before each edit.
     */
    private String delAtMsg;
    /**
     * Input text up to the cursor, saved only when that prefix ends with "@" plus a mentioned
     * name.
     */
    private String delAtMsg_;
    private ArrayList<View> dots;
    /**
     * Cursor position after the latest edit. Mention names from the member picker and from avatar
     * long presses are inserted here, not at the current selection.
     */
    private int end;
    private ArrayList<GridView> gridViewList;
    private GroupDao groupDao;
    private GroupNoticeAdapter groupNoticeAdapter;
    private SimpleAdapter gvAdapter;
    private Handler handler;
    private ImageView imageView;
    private ImageView[] imageViews;
    private LinearLayout.LayoutParams linearParams;
    private View listenLayout;
    private LinearLayout ll_notice;
    private ListView lvWebrtc;
    private XListView lv_notice_list;
    private RelativeLayout mExitLay;
    private mHeadLongClick mHeadLongClick;
    protected JSONObject mJSONObject;
    private KPSwitchPanelLinearLayout mPanelRoot;
    private Dialog mRecordDialog;
    protected TextView mSatusTextView;
    protected Button mShutterButton;
    protected String mStatusMsgContent;
    private SwipeHelper mSwipeHelper;
    private RelativeLayout mVolumeLay;
    private VolumeViewer mVolumeViewer;
    private ViewGroup main;
    private MD5 md5;
    private MediaPlayer mp;
    protected MessageInfo msgInfo;
    protected CheckBox must_read;
    private ItemLvWebRtcAdapter mylvAdapter;
    private ViewPager myviewPager;
    private RelativeLayout newInputGroup;
    private ArrayList<View> pageViews;
    protected Button pop_btn;
    private Button pop_emotion;
    private ProgressBar progress;
    private MyProgressDialog progressDialog;
    private PopupWindow pw;
    private PopupWindow pw_listen;
    /**
     * Random numbers of the picture rows added in one multi-picture batch: addSelfPicture fills
     * slot addCount, and sendSelfPicture gives the next finished upload slot sendCount, so uploads
     * are paired with rows in the order the rows were added.
     */
    private int[] randomNum;
    protected String receiveID;
    private Recorder recoder;
    protected ImageView rightIv;
    private TextView rightTv;
    private RelativeLayout rlWebrtc;
    private RelativeLayout rl_toggle;
    private UserInfo selfInfo;
    /**
     * Messages sent but not yet acknowledged by a receipt. The Timer thread, receiveReceipt and
     * the UI thread all touch it, which is why it is a Vector.
     */
    private Vector<MessageInfo> sendMsgs;
    private String send_face;
    private SeqNumberDao seqNumberDao;
    private ShareLinked share;
    private boolean shouldUpdate;
    private View speaklayout;
    /**
     * Cursor position just before the edit in progress, written by beforeTextChanged and read by
     * onTextChanged.
     */
    private int start;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Group target;
    private ReceiptTimerTask task;
    private String tempUrl;
    private View textfucos;
    private Timer timer;
    private TextView titleName;
    private TextView tvNum;
    private TextView tvWebrtc;
    private TextView tv_toggle_button;
    private String userId;
    private UserInfoDao userInfoDao;
    private String userName;
    private HashMap<String, String> users;
    private MyViewPagerAdapter vadapter;
    private ViewPager viewPager;//emotion viewpager
    protected ImageView volumeImg;
    private TextView volumeTxt;
    private WebRtcDao webrtcdao;
    /**
     * Counts repeated database reads inside getMsgBySeq; reset to 0 after each call.
     */
    private int selectflag = 0;
    private boolean hasUnRead = false;
    /**
     * Cleared by finish; the next timer tick then cancels the Timer instead of scanning.
     */
    private boolean isRunTimer = true;
    private boolean mpIsPlaying = false;
    private String record_name = "";
    private String record_time = "";
    String dirPath = "";
    /**
     * Message type used for database queries and new messages: the group's type, or 10 when that
     * type is 0.
     */
    private int msgType = 0;
    private int scount = 0;
    private int limitNum = 20;
    // 加载新一屏数据的偏移量
    private int offsetNum = 0;
    private final int TOTOP = 0;
    /**
     * Vertical threshold for cancelling a recording. With 0, sliding the finger above the top edge
     * of the voice button (negative getY) switches to cancel mode.
     */
    private int mYpositon = 0;
    /**
     * Screen density in dpi. The input-height code divides it by 160 in integer arithmetic, so 480
     * gives a factor of 3 and 240 gives 1.
     */
    private int dpi = 0;
    protected boolean mShutterButtonPressed = false;
    private boolean mIsNeedMute = false;
    protected String mLogContent = "\n";
    protected boolean mIsReady = false;
    protected boolean isEncOrientationPort = true;
    private ArrayList<InviteInfo> inviteInfos = new ArrayList<InviteInfo>();
    private ArrayList<WebRtcRecordData> webRtcRecords = new ArrayList<WebRtcRecordData>();
    /**
     * Set to 1 when the database holds only seq 1 for this session, so addMessageToUI ignores a
     * pushed message with that same seq instead of showing it twice.
     */
    private int flagseq = 0;
    /**
     * One more than the batch size for gallery sends, 1 for a single picture; sendSelfPicture
     * resets it to 0 once sendCount reaches it.
     */
    private int picCount = 0;
    /**
     * Index of the next free slot in randomNum while rows are added.
     */
    private int addCount = 0;
    /**
     * Index of the next slot in randomNum while uploads finish.
     */
    private int sendCount = 0;
    /**
     * True when the text before the cursor ended with a mention at the moment of the last edit.
     */
    private boolean hadAt = false;
    /**
     * Set once the mention block for that edit has been erased, so the same edit does not erase
     * twice.
     */
    private boolean hadDelAtBlock = false;
    private int del = 1;
    private boolean isRecording = false;
    /**
     * Backing list shared with GroupNoticeAdapter. Code mutates it directly and then calls
     * groupNoticeAdapter.notifyData to resize and redraw the strip.
     */
    private List<GroupNoticeData> gn_list = new ArrayList<>();
    /**
     * Height in dp for the notice list, recomputed by notifyData (75 or 95 for one notice, 140 or
     * 160 for two, 170 for more) and passed to HiddenAnimUtils whenever the panel is toggled.
     */
    private int gn_height = 170;
    /**
     * Line count of the input when inputChangeListener last resized the bottom bar; starts at 1.
     */
    int lastlines = 1;
    /**
     * Bottom bar height taken in addListener before any growth; the more-than-five-lines case
     * sizes the bar from it.
     */
    int lastheight = 0;
    /**
     * Bottom bar height after the latest resize.
     */
    int newheight = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing the recorder and stopping playback here keeps audio from running behind
        // another screen; recoder is created in addListener, so onCreate must have run first.
        this.recoder.release();
        this.adapter.stopPlaying();
        this.mIsReady = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * First stage of a video send: uploads the cover picture to the "/picVideo" endpoint and, when
     * the server returns a file id, starts UploadVideoTask for the video itself.
     */
    public class UploadVedioPicTask extends AsyncTask<String, Integer, String> {
        private String picpath;
        private String vediopath;
        private int num;

        /**
         * num is the random number of the chat row created by addSelfVideo; it travels through
         * both stages so the final send updates that same row.
         */
        public UploadVedioPicTask(String picpath, String vediopath, int num) {
            this.picpath = picpath;
            this.vediopath = vediopath;
            this.num = num;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "values1[0]:" + values[0]);
        }

        @Override
        protected String doInBackground(String... arg0) {
            String result = "";
            File file = new File(picpath);
            if (file.exists()) {
                result = uploadVedioPic(picpath);
            } else {
                Message message = Message.obtain();
                message.what = 102;
                message.obj = "文件不存在";
                sendMessage(message);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            JSONObject jObject;
            try {
                if (result != null && !"".equals(result)) {
                    jObject = new JSONObject(result);
                    JSONObject jo = jObject.getJSONObject("uploadFile_response");
                    if (jo.getString("result").equals("success")) {
                        String fileId = jo.optString("file_id");
                        // The arguments land as picPath1 = local cover path, picPath = cover file
                        // id, then videoPath and num, so the message finally sent reads
                        // "coverFileId|videoFileId".
                        new UploadVideoTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/video", picpath, fileId, vediopath, num).execute();
                    } else {
                        String reason = jo.optString("reason");
                        Message message = Message.obtain();
                        message.what = 106;
                        message.obj = "失败原因：" + reason;
                        sendMessage(message);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 106;
                    message.obj = picpath + "上传失败";
                    sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Message 104 is posted on every path: after success, a server refusal, an empty reply
            // or a JSON error.
            Message message = Message.obtain();
            message.what = 104;
            sendMessage(message);
        }

        /**
         * Converts HttpUploader byte counts into whole percentages: 512 of 2048 bytes gives 0.25
         * and publishes 25.
         */
        public String uploadVedioPic(String filePath) {

            HttpUploader hut = new HttpUploader(new HttpUploader.ProgressListener() {

                @Override
                public void currentLength(long current_length, long content_length) {
                    // With content_length 0 the float quotient is NaN or Infinity, and the int
                    // cast below then yields 0 or Integer.MAX_VALUE.
                    float pro = (float) current_length / (float) content_length;
                    int progress = (int) (pro * 100);
                    UploadVedioPicTask.this.publishProgress(progress);

                }
            });
            String result = hut.uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/picVideo", filePath);

            return result;
        }

    }

    /**
     * Second stage of a video send: uploads the video file, reports progress into the chat row,
     * and on success calls sendSelfVideo with both file ids; any failure marks the row as failed.
     */
    public class UploadVideoTask extends AsyncTask<String, Integer, String> {
        private String url;
        private String picPath;
        private String picPath1;
        private String videoPath;
        private int num;

        /**
         * The second and third parameters fill the fields in reverse order: picPath1 is the local
         * cover path used for the progress key, picPath is the cover's server file id.
         */
        public UploadVideoTask(String url, String picPath1, String picPath, String videoPath, int num) {
            this.url = url;
            this.picPath = picPath;
            this.picPath1 = picPath1;
            this.videoPath = videoPath;
            this.num = num;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            Log.d(TAG, "values[0]:" + values[0]);
            if (values[0].intValue() == 99) {
                values[0] = 100;
            }
            // The key "localCover|videoPath" equals the text addSelfVideo gave the row, which is
            // how the adapter finds the row to update.
            adapter.notifyUploadProcess(picPath1 + "|" + videoPath, values[0]);
        }

        @Override
        protected String doInBackground(String... arg0) {
            HttpUploader hut = new HttpUploader(new HttpUploader.ProgressListener() {

                @Override
                public void currentLength(long current_length, long content_length) {
                    float pro = (float) current_length / (float) content_length;
                    int progress = (int) (pro * 100);
                    UploadVideoTask.this.publishProgress(progress);
                }
            });
            return hut.uploadVideo(url, videoPath);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null && !"".equals(result)) {
                    JSONObject jo = new JSONObject(result).getJSONObject("uploadFile_response");
                    if (jo.getString("result").equals("success")) {
                        String fileId = jo.optString("file_id");
                        sendSelfVideo(picPath, fileId, num);
                    } else {
                        String reason = jo.optString("reason");
                        Message message = Message.obtain();
                        message.what = 110;
                        message.obj = "失败原因：" + reason;
                        sendMessage(message);
                        adapter.updateSendState(num, false, 0);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 110;
                    message.obj = "返回数据失败";
                    sendMessage(message);
                    adapter.updateSendState(num, false, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Message message = Message.obtain();
                message.what = 110;
                message.obj = "返回数据失败";
                sendMessage(message);
                adapter.updateSendState(num, false, 0);
            }
        }
    }

    /**
     * Uploads a recorded voice file to the "/audio" endpoint with the duration text as param, then
     * rewrites the local row and sends "duration|fileId" as a voice message.
     */
    public class UploadVoiceTask extends AsyncTask<String, Integer, String> {
        private String url;
        private String param;
        private String filePath;
        private int num;

        public UploadVoiceTask(String url, String param, String filePath, int num) {
            this.url = url;
            this.param = param;
            this.filePath = filePath;
            this.num = num;
        }

        @Override
        protected String doInBackground(String... arg0) {
            return HttpUploader.uploadVoice(url, param, filePath);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !"".equals(result)) {
                    JSONObject jo = new JSONObject(result).getJSONObject("uploadFile_response");
                    if (jo.getString("result").equals("success")) {
                        String fileId = jo.optString("file_id");
                        if (!"".equals(fileId)) {
                            // Example: param "4''" and file id "f9" give the text "4''|f9".
                            String voiceMsg = param + "|" + fileId;
                            GpApplication.getInstance().dbhelper.updataByLocres(selfInfo.getId(), num, voiceMsg, target.getSessionName());
                            sendvoice(voiceMsg, num);
                        }
                        Message message = Message.obtain();
                        message.what = 109;
                        message.obj = fileId;
                        sendMessage(message);
                    } else {
                        String reason = jo.optString("reason");
                        Message message = Message.obtain();
                        message.what = 110;
                        message.obj = "失败原因：" + reason;
                        sendMessage(message);
                        adapter.updateSendState(num, false, 0);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 110;
                    message.obj = "返回数据失败";
                    sendMessage(message);
                    adapter.updateSendState(num, false, 0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error marks the row failed without posting 110.
                adapter.updateSendState(num, false, 0);
            }
        }
    }

    /**
     * Uploads one chat picture to "/chatPic", drives the row's progress bar, and on success sends
     * the picture message through sendSelfPicture using the thumbnail fields the server returns.
     */
    public class UploadPicTask extends AsyncTask<String, Integer, String> {
        private String fileList;
        /**
         * True when fileList names a compressed copy made by matrixImage, which is deleted once
         * the upload succeeds; original files are uploaded with false and kept.
         */
        private boolean shouldDeleteFile;

        public UploadPicTask(String fileList, boolean shouldDeleteFile) {
            this.fileList = fileList;
            this.shouldDeleteFile = shouldDeleteFile;
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.d(TAG, "UploadPicTask doInBackground fileList:" + fileList);
            String result = "";
            File file = new File(fileList);
            if (file.exists()) {
                Log.d(TAG, "UploadPicTask doInBackground file.exists()");
                result = uploadFile(fileList);
            } else {
                Log.d(TAG, "UploadPicTask doInBackground file.exists() false");
                Message message = Message.obtain();
                message.what = 102;
                message.obj = "文件不存在";
                sendMessage(message);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Progress is keyed by the path being uploaded, the same string passed in as fileList.
            adapter.notifyUploadProcess(fileList, values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (result != null && !"".equals(result)) {
                    JSONObject jObject = new JSONObject(result);
                    Log.d(TAG, "result:" + result);
                    JSONObject jo = jObject.getJSONObject("uploadFile_response");
                    if (jo.getString("result").equals("success")) {
                        String fileId = jo.optString("file_id");
                        Message message = Message.obtain();
                        message.what = 105;
                        message.obj = fileId;
                        Bundle bundle = new Bundle();
                        bundle.putString("UploadPic", fileList);
                        message.setData(bundle);
                        String thumbnailId = jo.optString("thumbnail_id");
                        String thumbnailWidth = jo.optString("thumbnail_width");
                        String thumbnailHeight = jo.optString("thumbnail_height");
                        // Empty thumbnail fields or file id make sendSelfPicture show a toast and
                        // send nothing, leaving the row as it was.
                        sendSelfPicture(thumbnailId, thumbnailWidth, thumbnailHeight, fileId);
                        sendMessage(message);
                        if (shouldDeleteFile) {
                            FileUtils.deleteFile(fileList);
                        }
                    } else {
                        String reason = jo.optString("reason");
                        Message message = Message.obtain();
                        message.what = 106;
                        message.obj = "失败原因：" + reason;
                        sendMessage(message);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 106;
                    message.obj = fileList + "上传失败";
                    sendMessage(message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Message message = Message.obtain();
            message.what = 104;
            sendMessage(message);
        }

        public String uploadFile(String filePath) {
            Log.d(TAG, "UploadPicTask uploadFile filePath" + filePath);
            HttpUploader hut = new HttpUploader(new HttpUploader.ProgressListener() {

                @Override
                public void currentLength(long current_length, long content_length) {
                    float pro = (float) current_length / (float) content_length;
                    int progress = (int) (pro * 100);
                    UploadPicTask.this.publishProgress(progress);
                }
            });
            return hut.uploadPic(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/chatPic", filePath);
        }
    }

    /**
     * Builds the single page of the function grid and sizes its ViewPager. It reads selfInfo and
     * target, so it must run after both are set.
     */
    public void initGridView() {
        gridViewList = new ArrayList<GridView>();
        data_list = new ArrayList<Map<String, Object>>();
        data_list2 = new ArrayList<Map<String, Object>>();

        // The member's group type picks the cell count: "C" or "G" show 8 cells, "D" shows 6 (no
        // notice and no link), anything else 7 (no link).
        String role = groupDao.findGroup(selfInfo.getId(), target.getId()).getG_type();
        int num;
        if (role.equals("C") || role.equals("G")) {
            num = 8;
        } else if (role.equals("D")) {
            num = 6;
        } else {
            num = 7;
        }

        // Each i gets the icon and label for grid position i. The if blocks are not in position
        // order, but only the i they test matters, so position 2 is live video and position 3 is
        // location.
        for (int i = 0; i < num; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (i == 0) {
                map.put("image", R.drawable.gp_chat_icon_picture);
                map.put("text", "相册");

            }
            if (i == 1) {
                map.put("image", R.drawable.gp_chat_icon_camera);
                map.put("text", "拍摄");

            }
            if (i == 3) {
                map.put("image", R.drawable.gp_chat_icon_location);
                map.put("text", "位置");

            }
            if (i == 4) {
                map.put("image", R.drawable.gp_videoconference_selector);
                map.put("text", "语音会议");

            }
            if (i == 2) {
                map.put("image", R.drawable.gp_videolive);
                map.put("text", "视频直播");

            }
            if (i == 6) {
                map.put("image", R.drawable.gp_chat_icon_notice);
                map.put("text", "通知");

            }
            if (i == 5) {
                map.put("image", R.drawable.gp_document);
                map.put("text", "文件");
            }
            if (i == 7) { // the eighth cell of a company or ordinary group: a link (its result comes under 3022)
                map.put("image", R.drawable.gp_chat_icon_link);
                map.put("text", "链接");
            }
            data_list.add(map);
        }

        String[] from = {"image", "text"};
        int[] to = {R.id.ivAppIcon, R.id.tvAppName};
        // SimpleAdapter binds the "image" value to R.id.ivAppIcon and "text" to R.id.tvAppName in
        // each gp_item cell.
        gvAdapter = new SimpleAdapter(this, data_list, R.layout.gp_item, from, to);

        GridView gv = new GridView(this);
        gv.setAdapter(gvAdapter);
        // Four columns, so 8 cells fill two rows.
        gv.setNumColumns(4);
        gv.setSelector(new ColorDrawable(Color.WHITE));
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // Positions 0 to 4 first ask PermissionUtils, which returns true when it had to
                // request a permission; the action then runs later from onRequestPermissionsResult
                // instead of here.
                switch (position) {
                    case 0:
                        boolean bResult = PermissionUtils.shouldRequestPermissionPICTURE(RtxGroupActivity.this, true, PermissionUtils.PERMISSION_REQUEST_PICTURE);
                        if (!bResult) {
                            itemClickEventPicture();
                        }
                        break;
                    case 1:
                        boolean bResult1 = PermissionUtils.shouldRequestPermissionTAKEPHOTOS(RtxGroupActivity.this, true);
                        if (!bResult1) {
                            itemClickEventTakePhotos();
                        }
                        break;
                    case 2:
                        boolean bResult7 = PermissionUtils.shouldRequestPermissionVIDEOLIVE(RtxGroupActivity.this, true);
                        if (!bResult7) {
                            itemClickEventVideoLive();
                        }
                        break;
                    case 3:
                        boolean bResult3 = PermissionUtils.shouldRequestPermissionLOCATION(RtxGroupActivity.this, true, PermissionUtils.PERMISSION_REQUEST_LOCATION);
                        if (!bResult3) {
                            itemClickEventLocation();
                        }
                        break;
                    case 4:
                        boolean bResult4 = PermissionUtils.shouldRequestPermissionVIDEOMEETING(RtxGroupActivity.this, true);
                        if (!bResult4) {
                            itemClickEventVideoMeeting();
                        }
                        break;
                    case 5:
                        Intent intent = new Intent(RtxGroupActivity.this, FileManagementActivity.class);
                        intent.putExtra("group", target);
                        // Request 11 comes back as resultCode -1 for a chosen file or 2 for a
                        // picture path, both handled in onActivityResult.
                        startActivityForResult(intent, 11);
                        break;
                    case 6:
                        Intent gnintent = new Intent(RtxGroupActivity.this, ReleaseNoticeActivity.class);
                        gnintent.putExtra("groupId", target.getId());
                        startActivity(gnintent);

                        break;
                    case 7:
                        startActivityForResult(new Intent(RtxGroupActivity.this, SendLinkActivity.class), 3022);
                        break;
                }
            }

        });
        gridViewList.add(gv);

        vadapter = new MyViewPagerAdapter(this, gridViewList);
        myviewPager.setAdapter(vadapter);

        // The pager is centred with side margins of one tenth of the width left after four 50 dp
        // cells: if the width is 1080 px and dp2px(50) returns 150, each margin is (1080 - 600) /
        // 10 = 48 px and the pager is 984 px wide.
        int width = ScreenDisplayMetrics.getScreenWidth(this);
        int padding = ScreenDisplayMetrics.dp2px(50.0F) * 4;
        int L_R_Paddiing = (width - padding) / 10;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myviewPager.getLayoutParams();
        params.leftMargin = L_R_Paddiing;
        params.rightMargin = L_R_Paddiing;
        params.width = width - 2 * L_R_Paddiing;
        myviewPager.setLayoutParams(params);
    }

    /**
     * Opens the image picker under request 0 only when FileUtils reports an SD card. createDir
     * runs first and is the only place dirPath is set, and matrixImage writes its compressed
     * copies under dirPath.
     */
    private void itemClickEventPicture() {
        if (FileUtils.hasSdcard()) {
            createDir();
            Intent intent = new Intent(this, ImagePickerActivity.class);
            startActivityForResult(intent, 0);
        } else {
            Toast.makeText(this, "未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The result comes back under request 1, where resultCode 9 means a video was recorded instead
     * of a photo.
     */
    private void itemClickEventTakePhotos() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("userId", target.getId());
        startActivityForResult(intent, 1);
    }

    /**
     * Reached only from a granted small-video permission result; the request code is 3.
     */
    private void itemClickEventSmallVideo() {
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.putExtra("userId", target.getId());
        startActivityForResult(intent, 3);
    }

    /**
     * Request 4 expects a "location" double array (latitude, longitude) and a comma-separated
     * "loc_msg" in the result.
     */
    private void itemClickEventLocation() {
        Intent intent = new Intent(this, LocationDemo.class);
        intent.putExtra("userId", target.getId());
        startActivityForResult(intent, 4);
    }

    /**
     * Opens a web page whose query string carries the user id, the group id and the user's role as
     * power; reached only from a permission result.
     */
    private void itemClickEventSignIn() {
        Intent signinintent = new Intent(this, UrlWebViewActivity.class);
        signinintent.putExtra("showtitle", false);
        signinintent.putExtra("webview", GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/WorkOA/html/sign/index.html?user_id=" + selfInfo.getId() + "&group_id=" + target.getId() + "&power=" + selfInfo.getRole() + "&phone=Android&module='签到'");
        startActivity(signinintent);
    }

    private void itemClickEventTask() {
        Intent taskintent = new Intent(this, UrlWebViewActivity.class);
        taskintent.putExtra("showtitle", false);
        taskintent.putExtra("webview", GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/WorkOA/html/task/taskList.html?user_id=" + selfInfo.getId() + "&group_id=" + target.getId() + "&phone=Android&module='任务'");
        startActivity(taskintent);
    }

    private void itemClickEventClass() {
        Intent classintent = new Intent(this, UrlWebViewActivity.class);
        classintent.putExtra("showtitle", false);
        classintent.putExtra("webview", GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/WorkOA/html/auditorium/auditorium.html?user_id=" + selfInfo.getId() + "&group_id=" + target.getId() + "&phone=Android&module='大讲堂'");
        startActivity(classintent);
    }

    private void itemClickEventActivity() {
        Intent activeintent = new Intent(this, UrlWebViewActivity.class);
        activeintent.putExtra("showtitle", false);
        activeintent.putExtra("webview", GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/WorkOA/html/active/activeList.html?user_id=" + selfInfo.getId() + "&group_id=" + target.getId() + "&phone=Android&module='活动'");
        startActivity(activeintent);
    }

    /**
     * On a mobile-only connection the user must confirm the data-use warning before the member
     * picker opens under request 12; otherwise it opens directly.
     */
    private void itemClickEventVideoMeeting() {
        if (NetWorkUtil.isNetworkConnOnlyMobile(mContext)) {
            new AlertDialog(mContext).builder().setTitle("提醒").setMsg("在移动网络环境下会影响视频和音频质量，并产生手机流量").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    Intent intent = new Intent(RtxGroupActivity.this, SelectWebRtcMemberActivity.class);
                    intent.putExtra("groupId", target.getId());
                    startActivityForResult(intent, 12);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                }
            }).show();
        } else {
            Intent intent = new Intent(this, SelectWebRtcMemberActivity.class);
            intent.putExtra("groupId", target.getId());
            startActivityForResult(intent, 12);
        }
    }

    /**
     * Sends a CMD_VideoLive task with "C" and the group id. On success field 3 of the reply is
     * passed as "videoUrl" and field 4 as "discussionId" to LiveCameraActivity. Both callbacks
     * dismiss progressDialog, so callers show it before calling.
     */
    private void createVideoLive() {
        MarsServiceProxy.send(new CMD_VideoLive_TaskWrapper("C", target.getId(), null, null) {
            @Override
            public void onOK() {
                progressDialog.dismiss();
                Intent intent = new Intent(mContext, LiveCameraActivity.class);
                intent.putExtra("videoUrl", subFields.get(3));
                intent.putExtra("group", target);
                intent.putExtra("selfInfo", selfInfo);
                intent.putExtra("discussionId", subFields.get(4));
                startActivityForResult(intent, 11);
            }

            @Override
            public void onError() {
                progressDialog.dismiss();
                makeTextLong("创建失败,请稍后再试");
            }
        });
    }

    /**
     * Same mobile-network confirmation as the meeting entry, then shows the progress dialog and
     * creates the stream.
     */
    private void itemClickEventVideoLive() {
        if (NetWorkUtil.isNetworkConnOnlyMobile(mContext)) {
            new AlertDialog(mContext).builder().setTitle("提醒").setMsg("在移动网络环境下会影响视频和音频质量，并产生手机流量").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    progressDialog.setMessage("正在创建直播，请稍后...");
                    progressDialog.show();
                    createVideoLive();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                }
            }).show();
        } else {
            progressDialog.setMessage("正在创建直播，请稍后...");
            progressDialog.show();
            createVideoLive();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_PICTURE) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionPICTURE(this, false, PermissionUtils.PERMISSION_REQUEST_PICTURE)) {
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
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_TASK) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionPICTURE(this, false, PermissionUtils.PERMISSION_REQUEST_TASK)) {
                    itemClickEventTask();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_CLASS) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionPICTURE(this, false, PermissionUtils.PERMISSION_REQUEST_CLASS)) {
                    itemClickEventClass();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_ACTIVITY) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionPICTURELOCATION(this, false, PermissionUtils.PERMISSION_REQUEST_ACTIVITY)) {
                    itemClickEventActivity();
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
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_SIGNIN) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionLOCATION(this, false, PermissionUtils.PERMISSION_REQUEST_SIGNIN)) {
                    itemClickEventSignIn();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_VIDEOMEETING) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, false)) {
                    itemClickEventVideoMeeting();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_VIDEOLIVE) {
            if (grantResults.length > 0) {
                if (!PermissionUtils.shouldRequestPermissionVIDEOLIVE(this, false)) {
                    itemClickEventVideoLive();
                } else {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == PermissionUtils.PERMISSION_REQUEST_RECORDAUDIO) {
            // Recording is not started here, since it needs the button held down; a still-missing
            // permission only shows the toast.
            if (grantResults.length > 0 && PermissionUtils.shouldRequestPermissionRECORDAUDIO(this, false)) {
                Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets result 1 for a type 0 group before the overridden finish runs its cleanup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (target.getType() == 0) {
                    Intent data = new Intent();
                    setResult(1, data);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_chat);
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        webrtcdao = WebRtcDao.getDBProxy(RtxGroupActivity.this);
        seqNumberDao = SeqNumberDao.getInstance(mContext);
        groupDao = GroupDao.getDBProxy(mContext);
        users = new HashMap<String, String>();
        adapter = new ChatContentAdapter(this);
        target = (Group) getIntent().getSerializableExtra("Bean");
        share = (ShareLinked) getIntent().getSerializableExtra("share");
        if (target == null) {
            if (savedInstanceState != null) {
                target = (Group) savedInstanceState.getSerializable("target");
            }
        }

        // findView must come before addListener: listeners are attached to views that findView
        // looks up, and findView also sets selfInfo.
        findView();
        addListener();
        String needzhuan = getIntent().getStringExtra("needzhuan");
        if ("no".equals(needzhuan)) {
            progress.setVisibility(View.GONE);
        }
        adapter.setChatMode(ChatContentAdapter.CHATEMODE.GROUP);

        mHeadLongClick = new mHeadLongClick();
        adapter.setmHeadLongClick(mHeadLongClick);
        adapter.setMyParentListView(chat_list);
        adapter.setSwipeRefreshLayout(swipeRefreshLayout);
        // The adapter id is "G" plus the group id, the same form as the default session name set
        // below.
        adapter.setId("G" + target.getId());
        adapter.setUserId(selfInfo.getId());
        // AdapterHandler is built here on the main thread, so the timer task's messages are
        // handled on the UI thread.
        handler = new AdapterHandler(adapter);
        chat_list.setAdapter(adapter);
        chat_list.requestFocus();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // densityDpi feeds the input-height arithmetic in inputChangeListener.
        dpi = metrics.densityDpi;
        initSpeak();

        if (target != null) {
            titleName.setText(target.getName());
            receiveID = target.getId();
            if (target.getType() != 0) {
                msgType = target.getType();
            } else {
                msgType = 10;
            }
            // nickname() drops the first character of this name to get the group id, so the name
            // must keep its one-letter prefix.
            if (target.getSessionName() == null) {
                target.setSessionName("G" + target.getId());
            }
            // Finds the highest stored seq for the session and the low end of the stored range;
            // max 0 means nothing is stored yet, so the progress bar stays until the server
            // replies.
            int max = seqNumberDao.selectMax(selfInfo.getId(), target
                    .getSessionName());
            int min = seqNumberDao.selectmin(selfInfo.getId(), target
                    .getSessionName(), max);

            // With only seq 1 stored, flagseq makes addMessageToUI skip a later push of that same
            // message.
            if (max == 1 && min == 1) {
                flagseq = 1;
            }
            if (max != 0) {
                progress.setVisibility(View.GONE);
                getMsgWithSeq(min, max);
            }
            boolean hideProgressbar = getIntent().getBooleanExtra("hideProgressbar", false);
            if (hideProgressbar) {
                progress.setVisibility(View.GONE);
            }
            sendMsgs = new Vector<MessageInfo>();
            timer = new Timer();
            task = new ReceiptTimerTask();
            // The receipt check runs at once and then every 6000 ms on the Timer's own thread.
            timer.schedule(task, 0, 6000);
            adapter.setGroup(target);
        }

        aes = new AES();
        if (!"no".equals(needzhuan)) {
            int seq = getIntent().getIntExtra("seq", 0);
            // Unless "needzhuan" is "no", the server is asked for session messages with
            // Integer.MAX_VALUE and the "seq" extra as bounds; on success the view is rebuilt from
            // seq 0 up to the new local maximum.
            MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(target.getSessionName(), Integer.MAX_VALUE, seq) {

                @Override
                public void onOK() {
                    progress.setVisibility(View.GONE);
                    int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
                    getMsgBySeq(0, max);
                }

                @Override
                public void onError() {
                    progress.setVisibility(View.GONE);
                }
            });
        }
        // Notices are fetched from the server only while the application's clicked-group set lacks
        // this group: the local copy is cleared first, and the id is added only after a successful
        // fetch, so a failed fetch is retried on the next open.
        if (!GpApplication.getInstance().getClicked_group().contains(target.getId())) {
            GpApplication.getInstance().dbhelper.deleteAllGroupNotice(selfInfo.getId(), target.getId());
            String[] params = new String[]{"GN", target.getId()};
            MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(params) {
                @Override
                public void onOK() {
                    queryNotice();
                    GpApplication.getInstance().getClicked_group().add(target.getId());
                }

                @Override
                public void onError() {
                    makeTextLong("获取通知列表失败");
                }
            });
        } else {
            queryNotice();

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }


    /**
     * Looks up views and builds the notice list, the invite list, the function grid, the emotion
     * pager and the keyboard/panel switching; it also sets selfInfo, which initGridView and later
     * code read.
     */
    private void findView() {
        progressDialog = new MyProgressDialog(this);
        progress = (ProgressBar) this.findViewById(R.id.progress);
        backIcon = (ImageView) this.findViewById(R.id.backIcon);
        titleName = (TextView) this.findViewById(R.id.titleName);
        rightTv = (TextView) this.findViewById(R.id.rightTv);
        rightIv = (ImageView) this.findViewById(R.id.rightIv);
        chat_send = (Button) this.findViewById(R.id.chat_send);
        chat_list = (ListView) this.findViewById(R.id.chat_list);
        chat_input = (MyEditText) this.findViewById(R.id.chat_input);
        textfucos = this.findViewById(R.id.id_text_fucosed);
        bottom = (RelativeLayout) this.findViewById(R.id.bottom);
        must_read = (CheckBox) this.findViewById(R.id.must_read);
        pop_btn = (Button) this.findViewById(R.id.pop_btn);
        myviewPager = (ViewPager) this.findViewById(R.id.myviewpager);
        bottom_vp = (LinearLayout) this.findViewById(R.id.bottom_vp);
        bottom_emotion = (LinearLayout) this.findViewById(R.id.bottom_emotion);
        pop_emotion = (Button) this.findViewById(R.id.pop_emotion);

        mPanelRoot = (KPSwitchPanelLinearLayout) this.findViewById(R.id.panel_root);
        newInputGroup = (RelativeLayout) this.findViewById(R.id.id_new_input_group);
        chat_voice = (Button) this.findViewById(R.id.chat_voice);
        chat_keyboard = (Button) this.findViewById(R.id.chat_keyboard);
        chat_sendvoice = (Button) this.findViewById(R.id.chat_sendvoice);

        // 获取 view
        ll_notice = (LinearLayout) this.findViewById(R.id.ll_notice);
        tv_toggle_button = (TextView) this.findViewById(R.id.tv_toggle_button);
        rl_toggle = (RelativeLayout) this.findViewById(R.id.rl_toggle);
        lv_notice_list = (XListView) this.findViewById(R.id.lv_notice_list);
        // The list's own LayoutParams object is kept so notifyData can change its height and set
        // it back.
        linearParams = (LinearLayout.LayoutParams) lv_notice_list.getLayoutParams();
        selfInfo = GpApplication.getInstance().selfInfo;
        groupNoticeAdapter = new GroupNoticeAdapter(mContext, gn_list);
        lv_notice_list.setAdapter(groupNoticeAdapter);
        // Only pull-to-refresh is enabled; a refresh re-fetches notices from the server and then
        // reloads them from the database.
        lv_notice_list.setPullLoadEnable(false);
        lv_notice_list.setPullRefreshEnable(true);
        lv_notice_list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                String[] params = new String[]{"GN", target.getId()};
                MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(params) {
                    @Override
                    public void onOK() {
                        lv_notice_list.stopRefresh();
                        queryNotice();
                    }

                    @Override
                    public void onError() {
                        lv_notice_list.stopRefresh();
                    }
                });
            }

            @Override
            public void onLoadMore() {
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.chat_swipe_layout);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        rightTv.setVisibility(View.GONE);
        rightIv.setBackgroundResource(R.drawable.gp_title_icon_group);
        rightIv.setVisibility(View.VISIBLE);
        userInfoDao = UserInfoDao.getDBProxy(mContext);
        tvWebrtc = (TextView) findViewById(R.id.tv_webrtc);
        tvWebrtc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Toggles the meeting-invite panel, refreshing its list each time it opens.
                if (rlWebrtc.getVisibility() == View.GONE) {
                    mylvAdapter.notifyDataSetChanged();
                    rlWebrtc.setVisibility(View.VISIBLE);
                } else {
                    rlWebrtc.setVisibility(View.GONE);
                }
            }
        });
        rlWebrtc = (RelativeLayout) findViewById(R.id.rl_webrtc);
        lvWebrtc = (ListView) findViewById(R.id.lv_webrtc);
        lvWebrtc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                rlWebrtc.setVisibility(View.GONE);
                // The tapped row position indexes webRtcRecords, and the call screen opens with
                // role "2" under request 2.
                WebRtcRecordData data = webRtcRecords.get(position);
                Intent intent = new Intent(RtxGroupActivity.this, Gp_ZegoPhoneActivity.class);
                intent.putExtra("roomUri", data.getRoomUri());
                intent.putExtra("roomId", data.getRoomId());
                intent.putExtra("discussionId", data.getDiscussionId());
                intent.putExtra("groupId", data.getGroupId());
                intent.putExtra("role", "2");
                startActivityForResult(intent, 2);
            }
        });
        btWebrtc = (Button) findViewById(R.id.bt_webrtc_add);
        btWebrtc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                rlWebrtc.setVisibility(View.GONE);
            }
        });
        // The invite list adapter is built over inviteInfos, which this screen starts empty.
        mylvAdapter = new ItemLvWebRtcAdapter(this, inviteInfos);
        lvWebrtc.setAdapter(mylvAdapter);
        // initGridView needs myviewPager, found above, and selfInfo, set above.
        initGridView();
        initEmotion();

        mPanelRoot.setIgnoreRecommendHeight(true);
        // KPSwitchConflictUtil manages two sub-panels, the function grid opened by pop_btn and the
        // emotions opened by pop_emotion, against the soft keyboard; opening a panel while the
        // input is hidden in voice mode first returns to text mode.
        KPSwitchConflictUtil.attach(mPanelRoot, chat_input, new KPSwitchConflictUtil.SwitchClickListener() {

            @Override
            public void onClickSwitch(View v, boolean switchToPanel) {
                if (switchToPanel) {
                    RtxGroupActivity.this.chat_input.clearFocus();
                    if (chat_input.getVisibility() == View.GONE) {
                        textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);
                        // The send button replaces "+" only when there is text to send.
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

        KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean isShowing) {
                // Opening the keyboard resets the emotion icon and scrolls to the newest row, so
                // the latest messages stay above the keyboard.
                if (isShowing) {
                    pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
                    adapter.locateToBottom();
                }

            }
        });

        chat_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dragging the chat list hides the panel and keyboard; returning false lets the
                // list still scroll.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    KPSwitchConflictUtil.hidePanelAndKeyboard(RtxGroupActivity.this.mPanelRoot);
                    pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
                }
                return false;
            }

        });
    }

    /**
     * Attaches click and text listeners and creates the shared Recorder; it needs the views found
     * by findView.
     */
    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        rightIv.setOnClickListener(this);
        chat_voice.setOnClickListener(this);
        chat_keyboard.setOnClickListener(this);
        chat_send.setOnClickListener(this);
        rl_toggle.setOnClickListener(this);
        chat_list.setOnItemClickListener(this);
        // The same Recorder instance is used by VoiceButtonListener and released in onPause.
        recoder = new Recorder();
        chat_sendvoice.setOnTouchListener(new VoiceButtonListener(recoder));
        swipeRefreshLayout.setOnRefreshListener(this);
        chat_input.setOnClickListener(this);

        // Subclasses inputChangeListener and calls super in each method, so the bottom-bar
        // resizing and send-button switching still run alongside the mention handling.
        chat_input.addTextChangedListener(new inputChangeListener() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                super.beforeTextChanged(s, start, count, after);
                delAtMsg = s.toString();
                // The selection before the edit is the cursor position, used below as the end of
                // the prefix checked for a mention.
                RtxGroupActivity.this.start = chat_input.getSelectionStart();
                for (String n : users.values()) {
                    // Checks whether the text just before the cursor ends with "@" plus a
                    // mentioned name; Pattern.quote makes names with regex characters match
                    // literally. Example: users {u7: "Ann "} and "hi @Ann " before the cursor sets
                    // hadAt.
                    if (delAtMsg.substring(0, RtxGroupActivity.this.start).matches(".*@" + Pattern.quote(n))) {
                        delAtMsg_ = delAtMsg.substring(0, RtxGroupActivity.this.start);
                        hadAt = true;
                        hadDelAtBlock = false;
                    }
                }

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // start and end bracket what the edit inserted: typing "@" at 5 gives start 5, end
                // 6 and change "@", which opens the member picker.
                end = chat_input.getSelectionStart();
                if (RtxGroupActivity.this.start < RtxGroupActivity.this.end) {
                    String change = s.toString().substring(RtxGroupActivity.this.start, RtxGroupActivity.this.end);
                    if (change.equals("@")) {
                        toIntent();
                    }
                }

                // count 0 means the edit inserted nothing, so it was a deletion; if the text
                // before it ended with a mention, the whole mention is removed rather than one
                // character.
                if (count == 0) {
                    if (hadAt && !hadDelAtBlock) {
                        String[] getPos = delAtMsg_.split("");
                        // The loop keeps overwriting delAtBefore, so the last '@' in the saved
                        // prefix decides where the block starts.
                        for (int i = 0; i < getPos.length; i++) {
                            if (getPos[i].equals("@")) {
                                delAtBefore = i - 1;
                            }
                        }
                        hadDelAtBlock = true;

                        try {
                            // Deletes from the block start up to start - 1, which is where the
                            // cursor sits after the one-character delete; the catch absorbs
                            // indices that fall outside the text.
                            chat_input.getEditableText().delete(delAtBefore, RtxGroupActivity.this.start - 1);
                            chat_input.setSelection(delAtBefore);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                // Caps input at 500 characters and moves the cursor to the end; setText re-enters
                // this watcher, which then sees 500 characters and does not cut again.
                if (s.length() > 500) {
                    chat_input.setText(chat_input.getText().toString().substring(0, 500));
                    chat_input.setSelection(500);
                    makeTextShort("输入字数已达上限");
                }
                // Cleared after every edit, so a mention seen before one edit cannot trigger on a
                // later one.
                hadAt = false;
            }
        });

        // Read once, before any text is typed, so it is the one-line height.
        lastheight = bottom.getLayoutParams().height;
        lv_notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // gn_list is indexed at position - 1 because this list reports the first notice at
                // position 1.
                GroupNoticeData gnd = gn_list.get(position - 1);
                // Notices the user published open the detail screen; others fetch their content
                // over HTTP and show it in a dialog, with need_reply true when the stored flag is
                // "1".
                if (gnd.getPublisher_id().equals(selfInfo.getId())) {
                    Intent intent = new Intent(mContext, GroupNoticeDetailActivity.class);
                    intent.putExtra("noticeId", gnd.getNoticeId());
                    intent.putExtra("publisherId", gnd.getPublisher_id());
                    intent.putExtra("groupId", target.getId());
                    startActivity(intent);
                } else {
                    new HttpQueryGroupNoticeContent(gnd.getNoticeId(), gnd.getPublisher_name(), gnd.getPublishTime(), gnd.getNeed_reply().equals("1"), gnd.isOut_data(), position - 1).execute();
                }


            }
        });
    }

    /**
     * Hides the keyboard and opens the member picker under request 9; a pick returns resultCode 8
     * with "userId" and "userName".
     */
    private void toIntent() {
        KeyboardUtil.hideKeyboard(chat_input);
        Intent it = new Intent(this, Gp_MemberListAcitvity.class);
        it.putExtra("GroupInfo", target);
        startActivityForResult(it, 9);
    }

    /**
     * md5 names recordings and compressed pictures after the hashed group id.
     */
    protected void initSpeak() {
        md5 = new MD5();
    }

    private void addShareMessage(ShareLinked share) {
        String msg = share.getPic() + "|" + share.getTitle() + "|"
                + share.getContent() + "|" + share.getLink();

        if (!msg.equals("")) {
            MessageInfo msgInfo = new MessageInfo(selfInfo.getId(), selfInfo
                    .getName(), receiveID, target.getName(), msg,
                    getTime(), selfInfo.getId(), true, 5);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);

            msgInfo.setSendHeadid(selfInfo.getHeadID());
            msgInfo.setRandomNum(CommonUtil.createRandom());
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), msgInfo.getMsg().replaceAll("<br>", "\n"), (byte) 5) {
                @Override
                public void onOK() {
                    adapter.updateSendState(random, true, updateSeq);
                }

                @Override
                public void onError() {
                    adapter.updateSendState(random, false, updateSeq);
                }
            });
            adapter.addItem(msgInfo);
            offsetNum++;
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
            sendMsgs.add(msgInfo);

            Group group = new Group();
            group.setId(receiveID);
            group.setName(target.getName());
            group.setType(target.getType());
            group.setLast_msg(msg);

            group.setTime(msgInfo.getTime());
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

    /**
     * Rebuilds the list from stored messages with seq min to max; after each one it adds the local
     * messages whose locseq equals that seq, that is, those sent while it was the newest, so they
     * appear right after it.
     */
    private void getMsgWithSeq(int min, int max) {
        adapter.clear();

        List<MessageInfo> listmsg = DatabaseHelper.getInstance(this).selectBySection(selfInfo.getId(), target.getSessionName(), msgType, min, max);

        for (MessageInfo msg : listmsg) {
            // Null texts become "" before reaching the adapter.
            if (msg.getMsg() == null) {
                msg.setMsg("");
            }
            adapter.addHisItem(msg);
            List<MessageInfo> mlocseq = DatabaseHelper.getInstance(this).selectByLocseq(selfInfo.getId(), target.getSessionName(), msgType, msg.getSeq());
            for (MessageInfo msginfo : mlocseq) {
                if (msginfo.getMsg() == null) {
                    msginfo.setMsg("");
                }
                adapter.addHisItem(msginfo);
            }
        }
        adapter.notifyDataSetChanged();
        progress.setVisibility(View.GONE);
        // The unread counters on the group object are zeroed once the history is on screen.
        target.setReceiveMsgNo(0);
        target.setUrgencyMsgNo(0);
    }

    /**
     * Loads an older or missing range and merges it with what is on screen. The upper bound is max
     * when the lowest shown seq lies above it, otherwise the session's stored maximum; a read
     * whose row count differs from the range length is repeated. Example: min 41, max 60, lowest
     * shown 61 gives bound 60 and expects 20 rows.
     */
    private void getMsgBySeq(int min, int max) {
        int nextseq;
        int num;
        List<MessageInfo> listmsg;
        // 本地记录不完整时最多重试三次
        while (true) {
            nextseq = adapter.getMinseq();
            if (nextseq > max) {
                num = max;
            } else {
                num = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
            }
            listmsg = DatabaseHelper.getInstance(this).selectBySection(selfInfo.getId(), target.getSessionName(), msgType, min, num);
            // selectflag is checked before it is raised, so reads happen with it at 0, 1, 2 and 3,
            // and the fourth read is kept whatever its size.
            if (listmsg.size() == (num - min + 1) || selectflag >= 3) {
                break;
            }
            selectflag++;
            max = num;
        }
        selectflag = 0;

        List<MessageInfo> listtem = new ArrayList<MessageInfo>();
        listtem.addAll(listmsg);
        // Combines the new rows with the adapter's current rows before clearing it, so nothing
        // already shown is lost.
        listtem.addAll(adapter.getMessageInfos());
        adapter.clear();
        Set<MessageInfo> set = new HashSet<MessageInfo>();
        List<MessageInfo> list2 = new ArrayList<MessageInfo>();
        for (int i = 0; i < listtem.size(); i++) {
            MessageInfo info = listtem.get(i);
            // HashSet.add uses MessageInfo's equals and hashCode to drop duplicates; messages of
            // type 2 are left out.
            if (set.add(info) && info.getType() != 2) {
                list2.add(info);
            }
        }
        listtem.clear();
        listtem.addAll(list2);

        try {
            Collections.sort(listtem, new Comparator<MessageInfo>() {

                @Override
                public int compare(MessageInfo lhs, MessageInfo rhs) {
                    // Ascending seq, so the oldest message comes first.
                    int result = lhs.getSeq() - rhs.getSeq();
                    return result;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (MessageInfo msg : listtem) {
            Log.i("getMsgBySeq: gp_msg:", msg.getType() + " " + msg.getTime() + " " + msg.getMsg());
            adapter.addHisItem(msg);

        }
        adapter.notifyDataSetChanged();
        target.setReceiveMsgNo(0);
        target.setUrgencyMsgNo(0);

        swipeRefreshLayout.setRefreshing(false);

        // When an older page was loaded above the screen, the row holding the previous lowest seq
        // is found and message 0 carries its index, which processMessage uses to keep that row in
        // view.
        if (nextseq > max) {
            final List<MessageInfo> messageInfos = adapter.getInfos();
            int size = messageInfos.size();
            for (int i = 0; i < size; i++)
                if (messageInfos.get(i).getSeq() == nextseq) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = i;
                    sendMessage(message);
                }
        }
    }

    @SuppressWarnings("unused")
    private void setOffsetNum(List<MessageInfo> list) {
        List<MessageInfo> all;
        all = DatabaseHelper.getInstance(this).selectDesc(selfInfo.getId(),
                target.getId(), String.valueOf(msgType));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getMsgId() == list.get(0).getMsgId()) {
                offsetNum = i + 1;
            }
        }
    }

    // 增加自己文字聊天记录
    public void addSelfMessage(String msg) {
        Log.d(TAG, "adapter.getMaxseq():" + adapter.getMaxseq());
        Log.d(TAG, "adapter.getMinseq():" + adapter.getMinseq());

        // A blank draft clears the input, shows a toast and stops; nothing is sent.
        if (msg.trim().isEmpty()) {
            chat_input.setText("");
            makeTextShort("内容不能为空");
            return;
        }
        String readyMsg;
        // The sent text is normally the input converted by Html.toHtml and filtered by
        // ChatEmotion.FilterHtml, which keeps emotion images as markup; a lone "&" skips that step
        // because Html.toHtml would escape it as "&amp;". When msg does not equal the trimmed
        // input, a fixed string is used instead.
        if (!(chat_input.getText().toString().trim().equals(msg))) {
            readyMsg = "!!!!!!!";
        } else {
            if (chat_input.getText().toString().trim().equals(msg) && msg.equals("&")) {
                readyMsg = "&";
            } else {
                readyMsg = ChatEmotion.FilterHtml(Html.toHtml(chat_input.getText()));
            }
        }
        // For each mentioned user whose "@name " text is still present, a tag is appended: user u7
        // named "Ann " gets "<@u7>" added when "@Ann " is in the text. Names deleted from the
        // draft get no tag.
        for (String userId : users.keySet()) {
            if (readyMsg.contains("@" + users.get(userId))) {
                readyMsg = readyMsg + "<@" + userId + ">";
            }
        }
        if (readyMsg.length() > 300) {
            // cut at 300, before a tag that the cut would split
            int end = readyMsg.lastIndexOf('<', 299) > readyMsg.lastIndexOf('>', 299) ? readyMsg.lastIndexOf('<', 299) : 300;
            readyMsg = readyMsg.substring(0, end);
        }
        if (!"".equals(readyMsg)) {
            int st;
            // A checked must-read box sends subtype -128; incoming -128 messages set hasUnRead in
            // addMessageToUI.
            if (must_read.isChecked()) {
                st = -128;
            } else {
                st = 0;
            }

            MessageInfo msgInfo = new MessageInfo(selfInfo.getId(), selfInfo
                    .getName(), receiveID, target.getName(), readyMsg,
                    getTime(), selfInfo.getId(), true, st);
            msgInfo.setMsgType(msgType);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);
            msgInfo.setSessionName(target.getSessionName());
            msgInfo.setSendHeadid(selfInfo.getHeadID());
            msgInfo.setRandomNum(CommonUtil.createRandom());
            msgInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
            // locseq records the newest seq on screen, so getMsgWithSeq can later place this
            // message right after it.
            msgInfo.setLocseq(adapter.getMaxseq());
            msgInfo.setMstime(CommonUtil.getmsTime());

            // The message is queued for local saving before the network send is issued.
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);

            // The wire text has "<br>" turned into newlines while the row and the saved copy keep
            // "<br>"; the task's random and updateSeq identify the row in either callback.
            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), msgInfo.getMsg().replaceAll("<br>", "\n"), (byte) st) {
                @Override
                public void onOK() {
                    adapter.updateSendState(random, true, updateSeq);
                }

                @Override
                public void onError() {
                    adapter.updateSendState(random, false, updateSeq);
                }
            });
            adapter.addItem(msgInfo);
            offsetNum++;
            sendMsgs.add(msgInfo);

            Group group = new Group();
            group.setId(receiveID);
            group.setName(target.getName());
            group.setType(msgType);
            group.setLast_msg(readyMsg);

            group.setTime(msgInfo.getTime());
            group.setTemp(false);
            group.setReceiveMsgNo(0);
            group.setMsgSubType((byte) st);
        } else {
            makeTextShort("内容不能为空");
        }
        // The mention map is cleared after every send attempt, so mentions never carry over to the
        // next draft.
        users.clear();
        chat_input.setText("");
        adapter.notifyDataSetChanged();
    }

    // 收到消息 推送至ui
    public void addMessageToUI(MessageInfo msgInfo) {
        // Only the seq recorded in flagseq is skipped; every other message is appended and counted
        // in offsetNum.
        if (flagseq != 0) {
            if (msgInfo.getSeq() == flagseq) {
                return;
            }
        }

        adapter.addItem(msgInfo);
        offsetNum++;
        // Subtype -128 marks that an unread must-read message arrived.
        if (msgInfo.getSubType() == -128) {
            hasUnRead = true;
        }

        // 群通知消息
        if (msgInfo.getSubType() == 16) {
            // A notice message has at least 12 '|'-separated fields: 1 id, 2 publisher id, 3
            // publisher name, 4 URL-encoded text, 5 publish time, 6 validity, 7 to 9 total, read
            // and reply counts, 10 feedback flag, 11 reply flag. The -1 limit keeps empty trailing
            // fields; a shorter message stays in the chat but is not added as a notice.
            String[] split_notice = msgInfo.getMsg().split("\\|", -1);
            if (split_notice.length < 12) {
                return;
            }
            GroupNoticeData gnd = new GroupNoticeData();
            gnd.setNoticeId(split_notice[1]);
            gnd.setPublisher_id(split_notice[2]);
            gnd.setPublisher_name(split_notice[3]);
            try {
                // The short abstract is the first 10 characters of the decoded text:
                // "Hello%20world%21" decodes to "Hello world!" and gives "Hello worl"; the full
                // text is kept as the long abstract.
                String str = URLDecoder.decode(split_notice[4], "UTF-8");
                gnd.setNotice_long_abstract(str);
                if (str.length() > 10) {
                    gnd.setNotice_abstract(str.substring(0, 10));
                } else {
                    gnd.setNotice_abstract(str);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If decoding throws, the raw field is used the same way.
                gnd.setNotice_long_abstract(split_notice[4]);
                if (split_notice[4].length() > 10) {
                    gnd.setNotice_abstract(split_notice[4].substring(0, 10));
                } else {
                    gnd.setNotice_abstract(split_notice[4]);
                }
            }
            gnd.setPublishTime(split_notice[5]);
            gnd.setValidity_time(split_notice[6]);
            gnd.setTotal_member(split_notice[7]);
            gnd.setRead_member(split_notice[8]);
            gnd.setReply_member(split_notice[9]);
            gnd.setNeed_feedback(split_notice[10]);
            gnd.setNeed_reply(split_notice[11]);
            gnd.setOut_data(false);

            // New notices go to the top, then notifyData resizes the list and the panel is opened
            // if it was hidden.
            gn_list.add(0, gnd);
            groupNoticeAdapter.notifyData();
            if (ll_notice.getVisibility() == View.GONE) {
                ll_notice.setVisibility(View.VISIBLE);
                HiddenAnimUtils.newInstance(this, lv_notice_list, tv_toggle_button, gn_height).toggle();
            }
        }
    }

    /**
     * Callback handed to the adapter through setmHeadLongClick in onCreate, used to mention a
     * member.
     */
    public interface headLongClick {
        void at(UserInfo userInfo);
    }

    public class mHeadLongClick implements headLongClick {

        @Override
        public void at(UserInfo userInfo) {
            if (userInfo != null) {
                userId = userInfo.getId();

                if (users.containsKey(userId)) {
                    return;
                } else {
                    if (userId != null) {
                        del++;
                    }
                    userName = userInfo.getName() + " ";
                    users.put(userId, userName);
                    int oldSec = chat_input.getSelectionStart();
                    chat_input.getEditableText().insert(end, "@" + userName);
                    chat_input.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.showKeyboard(chat_input);
                        }
                    }, 200);
                    // Swaps the chat list's touch listener; while this one is in place, drags do
                    // not hide the panel and keyboard, and 200 ms after the next finger lift the
                    // usual drag-hides-panel listener is put back.
                    chat_list.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(200);
                                            RtxGroupActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    chat_list.setOnTouchListener(new View.OnTouchListener() {
                                                        @Override
                                                        public boolean onTouch(View v, MotionEvent event) {
                                                            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                                                KPSwitchConflictUtil.hidePanelAndKeyboard(RtxGroupActivity.this.mPanelRoot);
                                                                pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
                                                            }
                                                            return false;
                                                        }
                                                    });
                                                }
                                            });
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            }
                            return false;
                        }
                    });
                    // The cursor moves to the old selection plus the name length plus one for "@";
                    // this lands after the mention when the old selection equals end.
                    chat_input.setSelection(oldSec + userName.length() + 1);
                    return;
                }
            }
        }
    }

    /**
     * Press-and-hold voice recording: pressing starts the recorder, a dialog and two worker
     * threads; sliding above the button switches to cancel mode; releasing sends or discards.
     * onTouch returns false, leaving the button's own touch handling in place.
     */
    public class VoiceButtonListener implements View.OnTouchListener {
        private Handler mVolumeHandler = new ShowVolumeHandler();
        private Recorder recorder;
        private boolean mIsCancel = false;
        private ObtainDecibelThread mThread;
        /**
         * Recording stops by itself at 59 s; anything under 1 s is discarded.
         */
        private static final int MAX_INTERVAL_TIME = 59 * 1000;
        private static final int MIN_INTERVAL_TIME = 1 * 1000;
        private long startTime;
        private long endTime;
        private numThread numThread;
        /**
         * Dismissing the dialog by any means also stops recording; stopRecording nulls the threads
         * it stops, so repeated calls only tell the recorder to stop again.
         */
        private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                stopRecording();
            }
        };

        public VoiceButtonListener(Recorder r) {

            this.recorder = r;
        }

        @SuppressWarnings("deprecation")
        private void initDialogAndStartRecord() {
            if (mRecordDialog == null) {
                mRecordDialog = new Dialog(RtxGroupActivity.this, R.style.gp_dialog);
                View view = LayoutInflater.from(RtxGroupActivity.this).inflate(
                        R.layout.gp_record_voice_dialog, null);
                tvNum = (TextView) view.findViewById(R.id.tv_num);
                volumeTxt = (TextView) view.findViewById(R.id.volume_txt);
                mVolumeLay = (RelativeLayout) view.findViewById(R.id.volume_lay);
                mExitLay = (RelativeLayout) view.findViewById(R.id.exit_lay);
                mVolumeViewer = (VolumeViewer) view.findViewById(R.id.volume);
                volumeImg = (ImageView) view.findViewById(R.id.volume_img);
                mRecordDialog.setContentView(view);
                mRecordDialog.setOnDismissListener(onDismiss);
                mRecordDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 去除背景
            }
            if (mVolumeViewer.getVisibility() == View.GONE) {
                volumeTxt.setText(getResources().getString(R.string.gp_cancel_voice1));
                tvNum.setVisibility(View.GONE);
                mVolumeViewer.setVisibility(View.VISIBLE);
                volumeImg.setVisibility(View.VISIBLE);
                tvNum.setText("10");
            }
            mRecordDialog.show();
        }

        /**
         * Signals both threads to end through their volatile flags; they exit at their next
         * wake-up, within 200 ms or 1 s.
         */
        private void stopRecording() {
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

        private void finishRecord() {
            isRecording = false;
            stopRecording();
            mRecordDialog.dismiss();

            // Example: holding 0.6 s is under MIN_INTERVAL_TIME, so the file is deleted with a
            // toast; holding 4.7 s gives 4700 / 1000 = 4 and the duration text "4''".
            if ((System.currentTimeMillis() - startTime) < MIN_INTERVAL_TIME) {
                Toast.makeText(RtxGroupActivity.this, "时间太短！", Toast.LENGTH_SHORT).show();
                if (recorder.getmFileName() != null && !"".equals(recorder.getmFileName())) {
                    FileUtils.deleteFile(recorder.getmFileName());
                }
            } else {
                recorder.onRecord(false);
                endTime = System.currentTimeMillis();
                int iRecordTime = (int) ((endTime - startTime) / 1000);
                record_time = iRecordTime + "''";
                // addSelfVoice shows the sending row and returns its random number, which the
                // upload task passes on so the final send updates the same row.
                int random = addSelfVoice(record_time, recorder.getmFileName());
                new UploadVoiceTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/audio", record_time,
                        recorder.getmFileName(), random).execute();
            }
        }

        /**
         * Also reached from ACTION_CANCEL; the file is deleted and nothing is sent.
         */
        private void cancelRecord() {
            isRecording = false;
            stopRecording();
            mRecordDialog.dismiss();
            if (recorder != null && recorder.getmFileName() != null && !"".equals(recorder.getmFileName())) {
                FileUtils.deleteFile(recorder.getmFileName());
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            Button sendButton = (Button) view;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // shouldRequestPermissionRECORDAUDIO returns true when it had to ask, so the
                    // first press without permission only triggers the request.
                    if (!PermissionUtils.shouldRequestPermissionRECORDAUDIO(RtxGroupActivity.this, true)) {
                        try {
                            initDialogAndStartRecord();
                            isRecording = true;

                            sendButton.setText(R.string.gp_voice_send);
                            // File name: "msg_p2g_", the current time in ms, "_", the MD5 name of
                            // the group id and ".amr", so names from separate presses do not
                            // collide.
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
                case MotionEvent.ACTION_UP:
                    // isRecording guards every later event, so an up, move or cancel after a
                    // refused permission does nothing.
                    if (isRecording) {
                        sendButton.setText(R.string.gp_voice_speak);
                        if (!mIsCancel) {
                            finishRecord();
                        } else {
                            cancelRecord();
                        }
                        mIsCancel = false;

                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (isRecording) {
                        // getY is relative to the button, so a value below mYpositon (0) means the
                        // finger is above its top edge.
                        if (event.getY() < mYpositon) {
                            mIsCancel = true;
                            mExitLay.setVisibility(View.VISIBLE);
                            mVolumeLay.setVisibility(View.GONE);
                            sendButton.setText(R.string.gp_cancel_voice2);
                        } else {
                            mIsCancel = false;
                            mExitLay.setVisibility(View.GONE);
                            mVolumeLay.setVisibility(View.VISIBLE);
                            sendButton.setText(R.string.gp_voice_send);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (isRecording) {
                        sendButton.setText(R.string.gp_voice_speak);
                        cancelRecord();

                    }
                    break;
            }

            return false;
        }

        /**
         * Created in a field initializer while addListener runs on the main thread, so volume
         * updates are drawn on the UI thread; the level travels as the message's what.
         */
        class ShowVolumeHandler extends Handler {

            @Override
            public void handleMessage(Message msg) {

                mVolumeViewer.setVolumeValue(msg.what);
            }
        }

        /**
         * Polls every 200 ms: once 59 s have passed it ends the recording on the UI thread, with
         * hasfinished making that happen once, and otherwise forwards each non-zero volume
         * reading.
         */
        class ObtainDecibelThread extends Thread {

            private volatile boolean running = true;

            public void exit() {
                running = false;
            }

            @Override
            public void run() {
                boolean hasfinished = false;
                while (running) {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (System.currentTimeMillis() - startTime >= MAX_INTERVAL_TIME
                            && !hasfinished) {
                        hasfinished = true;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                chat_sendvoice.setText(R.string.gp_voice_speak);
                                finishRecord();
                            }
                        });

                    }
                    // A stop during the sleep ends the loop before the recorder is read again.
                    if (recorder == null || !running) {
                        break;
                    }
                    int x = recorder.getVolumn();
                    if (x != 0) {
                        mVolumeHandler.sendEmptyMessage(x);
                    }
                }
            }

        }

        /**
         * Counts down once a second from 59; from 10 downward the dialog shows the remaining
         * seconds, and at 0 a "!" with an over-long warning. Example: after 49 s i is 10 and the
         * volume view is swapped for the number; at 59 s i is 0.
         */
        class numThread extends Thread {
            int i = 59;

            private volatile boolean running = true;

            public void exit() {
                running = false;
            }

            @Override
            public void run() {
                while (running) {
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i--;
                    if (i <= 10 && i >= 0) {

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The first tick in range only swaps in the counter showing "10";
                                // later ticks write i.
                                if (mVolumeViewer.getVisibility() == View.VISIBLE) {
                                    mVolumeViewer.setVisibility(View.GONE);
                                    volumeImg.setVisibility(View.GONE);
                                    tvNum.setText("10");
                                    tvNum.setVisibility(View.VISIBLE);

                                } else {
                                    tvNum.setText(String.valueOf(i));
                                }
                                if (i == 0) {
                                    tvNum.setText("!");
                                    volumeTxt.setText("说话时间超长");

                                }

                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Handles a tap on an emotion page; con holds that page's emotion ids, indexed by grid
     * position.
     */
    class emotionClickListener implements AdapterView.OnItemClickListener {
        String[] con;

        public emotionClickListener(String[] con) {
            this.con = con;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Tracker.onItemClick(parent, view, position, id);
            String url = con[position];
            Html.ImageGetter imgGetter = new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {

                    // The drawable id is R.drawable.gp_f000 plus the number in src, so the emotion
                    // drawables must have consecutive resource ids in that order; each is drawn at
                    // half its natural size.
                    int aa = Integer.parseInt(source);
                    Drawable drawable = getResources().getDrawable(R.drawable.gp_f000 + aa);

                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
                    return drawable;
                }
            };
            // "142" 为删除键
            if (!url.contains("142")) {
                // Other ids append an image span at the end of the input, not at the cursor.
                Spanned span = Html.fromHtml("<img src='" + url + "'/>", imgGetter, null);

                chat_input.getText().append(span);
                Log.i("yzu", span.length() + "");
            } else {
                // With no selection the one character before the cursor goes, and an image span
                // occupies one character, so one tap removes one emotion; with a selection the
                // whole range goes; at position 0 nothing changes.
                int indexBegin = chat_input.getSelectionStart();
                int indexEnd = chat_input.getSelectionEnd();
                if (indexBegin > 0) {
                    if (indexBegin == indexEnd) {
                        Editable ed = chat_input.getText();

                        ed.delete(indexBegin - 1, indexBegin);
                    } else {
                        Editable ed = chat_input.getText();

                        ed.delete(indexBegin, indexEnd);
                    }

                }
            }
        }
    }

    /**
     * Builds four emotion pages of nine columns, each with its own click listener over the
     * matching id array, and four dots that GuidePageChangeListener keeps in step with the page.
     */
    public void initEmotion() {

        GridView gv1 = new GridView(this);
        gv1.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds1));

        GridView gv2 = new GridView(this);
        gv2.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds2));

        GridView gv3 = new GridView(this);
        gv3.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds3));

        GridView gv4 = new GridView(this);
        gv4.setOnItemClickListener(new emotionClickListener(ChatEmotion.mThumbIds4));
        EmotionGridAdapter gvadapter = new EmotionGridAdapter(this,
                ChatEmotion.mThumbIds1,
                false);
        EmotionGridAdapter gvadapter2 = new EmotionGridAdapter(this,
                ChatEmotion.mThumbIds2,
                false);
        EmotionGridAdapter gvadapter3 = new EmotionGridAdapter(this,
                ChatEmotion.mThumbIds3,
                false);
        EmotionGridAdapter gvadapter4 = new EmotionGridAdapter(this,
                ChatEmotion.mThumbIds4,
                false);

        pageViews = new ArrayList<View>();
        gv1.setAdapter(gvadapter);
        gv1.setNumColumns(9);
        gv1.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv2.setAdapter(gvadapter2);
        gv2.setNumColumns(9);
        gv2.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gv3.setAdapter(gvadapter3);
        gv3.setNumColumns(9);
        gv3.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv4.setAdapter(gvadapter4);
        gv4.setNumColumns(9);
        gv4.setSelector(new ColorDrawable(Color.TRANSPARENT));

        pageViews.add(gv1);
        pageViews.add(gv2);
        pageViews.add(gv3);
        pageViews.add(gv4);

        imageViews = new ImageView[pageViews.size()];

        viewPager = (ViewPager) findViewById(R.id.emotionviewpager);
        MyPageAdapter vadapter = new MyPageAdapter(pageViews);
        viewPager.setAdapter(vadapter);

        dots = new ArrayList<View>();
        dots.add(findViewById(R.id.dot_1));
        dots.add(findViewById(R.id.dot_2));
        dots.add(findViewById(R.id.dot_3));
        dots.add(findViewById(R.id.dot_4));
        // The first dot starts focused because the pager opens on page 0.
        dots.get(0).setBackgroundResource(R.drawable.gp_dot_focused);
        dots.get(1).setBackgroundResource(R.drawable.gp_dot_normal);
        dots.get(2).setBackgroundResource(R.drawable.gp_dot_normal);
        dots.get(3).setBackgroundResource(R.drawable.gp_dot_normal);

        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    /**
     * oldPosition remembers the focused dot, so only two dots change on each page switch.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
        private int oldPosition = 0;

        @Override
        public void onPageScrollStateChanged(int arg0) {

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

    @Override
    public void processMessage(Message msg) {// 接收消息
        // Dispatches by what code; the cases that carry a session name or group id act only when
        // it matches this group.
        switch (msg.what) {
            case 0:
                // Keeps the previous top row in view after getMsgBySeq prepends older messages.
                chat_list.setSelection(msg.arg1);
                break;
            case 328:
                // Member list: attached to the stored group when found, and queued for saving as
                // one GroupData per member with status 406.
                if (msg.obj instanceof ArrayList) {
                    @SuppressWarnings("unchecked")
                    ArrayList<UserInfo> members = (ArrayList<UserInfo>) (msg.obj);
                    // 保存到 group
                    Group temp = groupDao.findGroup(selfInfo.getId(), target.getId());
                    if (temp != null) {
                        temp.setGroupers(members);
                    }
                    DataSaver mSaver = GpApplication.getInstance()
                            .getDataSaver();
                    for (UserInfo user : members) {
                        GroupData gData = new GroupData();
                        gData.setGroup(target);
                        gData.setMember(user);
                        gData.setSelfId(selfInfo.getId());
                        gData.setStatus(406);
                        mSaver.addPacket(gData);
                    }
                }
                break;
            case 402:
                progress.setVisibility(View.GONE);
                // Message 402 carries a MessageInfo, shown only when "sessionName" in DataHelper
                // equals its session; finish and the back icon set that value to "NO".
                String sesName = GpApplication.getInstance().dataHelper.getString("sessionName", "NO");
                MessageInfo msgInfo = (MessageInfo) msg.obj;
                if (sesName.equals(msgInfo.getSessionName())) {
                    addMessageToUI(msgInfo);
                }
                break;
            case 410:
                Intent intent = new Intent(this, RtxPersonCardsActivity.class);
                intent.putExtra("isFromChat", true);
                intent.putExtra("info", (UserInfo) msg.obj);
                startActivity(intent);
                break;
            case 578:
                // A first list element "S" means no older messages exist, anything else means no
                // permission; both stop the spinners.
                String b = (String) ((List) msg.obj).get(0);
                if (b.equals("S")) {
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(RtxGroupActivity.this, "没有更多消息了", Toast.LENGTH_SHORT).show();
                } else {
                    progress.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(RtxGroupActivity.this, "没有权限查看", Toast.LENGTH_SHORT).show();
                }
                break;
            case 623:
                // Send-state update from the bundle's random number, success flag and assigned
                // seq.
                adapter.updateSendState(msg.getData().getInt("randomNum"),
                        msg.getData().getBoolean("isSucc"),
                        msg.getData().getInt("seq"));
                break;
            // 666 falls through into 667; both just hide the progress bar.
            case 666:
                progress.setVisibility(View.GONE);
            case 667:
                progress.setVisibility(View.GONE);
                break;
            case 824:
                String sesName2 = msg.getData().getString("sesName");
                // Recall notices replace the text of the row with that seq: 824 with a fixed
                // own-recall text, 825 with the text supplied.
                if (sesName2.equals(target.getSessionName())) {
                    adapter.updateUNDO("你撤回了一条消息", msg.getData().getInt("seq"));
                }
                break;
            case 825:
                String sesName3 = msg.getData().getString("sesName");
                if (sesName3.equals(target.getSessionName())) {
                    adapter.updateUNDO(msg.getData().getString("UNDOmsg"), msg.getData().getInt("seq"));
                }
                break;
            case 1321:
                break;
            case 1322:
                break;
            case 1324:
                if (msg.obj.equals(target.getId())) {
                    adapter.notifyDataSetChanged();
                }
                break;
            case 2017:
                // Closes the screen when that session is the one shown here.
                if (msg.obj.toString().equals(target.getSessionName())) {
                    finish();
                }
                break;
            case 3001:
                // obj is "min,max"; for example "41,60" loads seq 41 to 60.
                String datestr = (String) msg.obj;
                String[] split = datestr.split(",");
                int min = Integer.parseInt(split[0]);
                int max = Integer.parseInt(split[1]);
                progress.setVisibility(View.GONE);
                getMsgBySeq(min, max);
                break;
            case 3024:
                String sesName5 = msg.getData().getString("sesName");
                // Puts the text from the message back into the input with "<br>" turned into
                // newlines and focuses it.
                if (sesName5.equals(target.getSessionName())) {
                    pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
                    textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);

                    String coderesult = msg.getData().getString("msg");
                    chat_input.setText((coderesult).replaceAll("<br>", "\n"));
                    chat_input.requestFocus();
                }
                break;
            case 3035:
                String noticeId = (String) msg.obj;
                // Removes the first notice with that id, then resizes the list.
                for (int i = 0; i < gn_list.size(); i++) {
                    if (gn_list.get(i).getNoticeId().equals(noticeId)) {
                        gn_list.remove(i);
                        break;
                    }
                }
                groupNoticeAdapter.notifyData();
                break;
            default:
                break;
        }
    }

    /**
     * Every tick hands each pending message older than 3000 ms to the handler, which updates its
     * row and stored history, and drops it from sendMsgs; once isRunTimer is false the tick
     * cancels the Timer instead. Example: a message sent at 10:00:00 is handed over by a tick at
     * 10:00:06, 6000 ms later.
     */
    class ReceiptTimerTask extends TimerTask {

        @Override
        public void run() {
            if (isRunTimer) {
                // Vector locks each call on its own; locking the task makes this whole
                // scan-and-remove atomic with respect to delete, which locks the same object.
                synchronized (this) {
                    for (int i = 0; i < sendMsgs.size(); i++) {
                        if (CommonUtil.getTimeInMillis(getTime())
                                - CommonUtil.getTimeInMillis(sendMsgs.get(i)
                                .getTime()) > 3000) {
                            Message msg = handler.obtainMessage();
                            msg.obj = sendMsgs.get(i);
                            handler.sendMessage(msg);
                            sendMsgs.remove(i);
                            // Stepping i back keeps the element that slid into slot i from being
                            // skipped.
                            i--;
                        }
                    }
                }
            } else {
                timer.cancel();
            }
        }

        /**
         * Drops the pending message matching the receipt's random number, sender and target, so
         * the timer will not hand it over.
         */
        public void delete(MessageInfoReceipt rceipt) {
            synchronized (this) {
                for (int i = 0; i < sendMsgs.size(); i++) {
                    MessageInfo info = sendMsgs.get(i);
                    if (info.getRandomNum() == rceipt.getRandomNum()
                            && info.getSendId().equals(rceipt.getOriginId())
                            && info.getReceiveID().equals(rceipt.getTargetId()))
                        sendMsgs.remove(i);
                }
            }
        }
    }

    /**
     * Static and holding only the adapter, so it keeps no reference to the activity.
     */
    static class AdapterHandler extends Handler {

        private ChatContentAdapter adapter;

        public AdapterHandler(ChatContentAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message msg) {
            // Receives a MessageInfo from ReceiptTimerTask and passes it to both the adapter and
            // DatabaseHelper.updateHistory.
            MessageInfo info = (MessageInfo) msg.obj;
            adapter.update(info);
            DatabaseHelper.getInstance(
                    GpApplication.getInstance().context).updateHistory(info);
        }
    }

    @Override
    public boolean receive(MessageInfo msg) {
        return false;
    }

    @Override
    public void onRefresh() {
        String nextmsg = GpApplication.getInstance().dbhelper.selectMsg(selfInfo.getId(), "G" + target.getId());
        if (nextmsg != null && nextmsg.length() != 0) {

            int minseq = adapter.getMinseq();

            if (minseq == 1) {
                swipeRefreshLayout.setRefreshing(false);
                makeTextLong("没有更多聊天记录");
                return;
            }

            int min = seqNumberDao.selSeccMin(selfInfo.getId(), target.getSessionName(), minseq);

            if (min != 0 && minseq != min) {
                getMsgBySeq(min, minseq - 1);
            } else {
                int recMax = seqNumberDao.selSecMaxLessThanSeq(selfInfo.getId(), target.getSessionName(), minseq);
                MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(target
                        .getSessionName(), minseq, recMax) {

                    @Override
                    public void onOK() {
                        int min = seqNumberDao
                                .selSeccMin(selfInfo.getId(), target
                                        .getSessionName(), minseq);
                        getMsgBySeq(min, minseq - 1);
                    }

                    @Override
                    public void onError() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

            }
        } else {

            Log.i("onRefresh", "null");
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
        pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    /**
     * Confirms, then deletes the failed row from the database and adapter by its random number and
     * sends again. Local pictures, videos and voices (text without "http") go through their upload
     * paths and get new rows and random numbers; everything else is resent as text with the same
     * random number and a fresh time and locseq.
     */
    public void resend(int randomNum, MessageInfo info) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                new ContextThemeWrapper(RtxGroupActivity.this,
                        R.style.gp_MyDialog2));
        builder.setTitle("重新发送");
        builder.setMessage("消息发送失败, 重新发送该条消息?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Tracker.onClick(dialog, which);
                try {
                    MessageInfo resendmsg = info;
                    GpApplication.getInstance().dbhelper.delByLocseq(selfInfo.getId(), resendmsg.getRandomNum());
                    adapter.delmsg(resendmsg.getRandomNum());

                    if (resendmsg.getSubType() == 2 && !resendmsg.getMsg().startsWith("http")) {
                        Log.d("RtxGroupActivity", "resend pic path:" + resendmsg.getMsg());
                        // true skips compression and uploads the original path, which is kept
                        // after the upload.
                        matrixImage(resendmsg.getMsg(), true);
                    } else if (resendmsg.getSubType() == 3 && !resendmsg.getMsg().contains("http")) {
                        // Video rows hold "coverPath|videoPath" and voice rows
                        // "duration|voicePath".
                        String[] video = resendmsg.getMsg().split("\\|", -1);
                        String pic = video[0];
                        String video1 = video[1];
                        int locseq = addSelfVideo(pic, video1);
                        UploadVedioPicTask UploadTask = new UploadVedioPicTask(pic, video1, locseq);
                        UploadTask.execute();
                    } else if (resendmsg.getSubType() == 1 && !resendmsg.getMsg().contains("http")) {
                        String[] voice = resendmsg.getMsg().split("\\|", -1);
                        String voicePath = voice[1];
                        String voiceTime = voice[0];
                        int random = addSelfVoice(voiceTime, voicePath);
                        UploadVoiceTask UploadTask = new UploadVoiceTask(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/audio", voiceTime, voicePath, random);
                        UploadTask.execute();
                    } else {
                        resendmsg.setIssend(true);
                        resendmsg.setSendState(MessageInfo.SENDSTATE.SENDING);
                        resendmsg.setTime(getTime());

                        resendmsg.setLocseq(adapter.getMaxseq());
                        resendmsg.setMstime(CommonUtil.getmsTime());
                        GpApplication.getInstance().getMessageSaver().addPacket(resendmsg);

                        sendMsgs.add(resendmsg);
                        adapter.addItem(resendmsg);
                        adapter.notifyDataSetChanged();

                        // Here the wire text is sent as stored, "<br>" included, with the row's
                        // own subtype.
                        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, resendmsg.getRandomNum(), nickname(), resendmsg.getMsg(), (byte) resendmsg.getSubType()) {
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
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", null);

        builder.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5) {
            if (resultCode == 1) {
                adapter.notifyDataSetChanged();
            }
        }
        Log.i("resultCode2222", resultCode + "");
        // Request 9 result 8: the user already typed "@", so only the name plus a space is
        // inserted at end. Example: "hi @" with end 4 and name "Ann" gives "hi @Ann " and the
        // cursor at 4 + 4 = 8.
        if (requestCode == 9 && resultCode == 8) {//@某人
            userId = data.getStringExtra("userId");
            if (userId != null) {
                del++;
            }
            userName = data.getStringExtra("userName") + " ";
            users.put(userId, userName);
            int oldSec = end;
            chat_input.getEditableText().insert(end, userName);
            Log.d("RtxGroupActivity", "chat_input.getText():" + chat_input.getText());
            chat_input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(chat_input);
                }
            }, 200);

            chat_input.setSelection(oldSec + userName.length());
        } else if (resultCode == 527 && data != null) {
            if (data.getSerializableExtra("type") != null) {
                String roomId = data.getStringExtra("roomId"); // 房间号
                MarsServiceProxy.send(new CMD_VideoConfOper_TaskWrapper(roomId, "LEAVE", null) {

                    @Override
                    public void onOK() {
                    }

                    @Override
                    public void onError() {
                    }
                });
                return;
            }
        }
        // If the picker was closed without a pick the input still ends with "@", so the keyboard
        // comes back.
        if (chat_input.getText().toString().endsWith("@")) {
            chat_input.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtil.showKeyboard(chat_input);
                }
            }, 200);
        }
        // resultCode 0 is RESULT_CANCELED, so cancelled screens stop here; RESULT_OK (-1) passes.
        if (resultCode != 0) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        try {
                            // Paths arrive joined by "###"; empty pieces from stray separators are
                            // skipped below.
                            String paths[] = data.getStringExtra("path").split("###", -1);
                            for (int i = 0; i < paths.length; i++) {
                                Log.d(TAG, String.valueOf(i) + " " + paths[i]);
                            }
                            // picCount is one more than the number of paths, so even one path
                            // takes the batch branch; 3 paths give picCount 4 and a four-slot
                            // randomNum.
                            picCount = paths.length + 1;

                            if (picCount > 1) {
                                randomNum = new int[picCount];
                            }
                            addCount = 0;
                            sendCount = 0;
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
                            } else if (data.getExtras() != null) {
                                Bitmap newbitmap = (Bitmap) data.getExtras()
                                        .get("data");
                                String fpath = MediaStore.Images.Media.insertImage(getContentResolver(),
                                        newbitmap, null, null);
                                Uri photoUri = Uri.parse(fpath);
                                String imagePath = getRealPathFromURI(photoUri);

                                if (imagePath != null && !imagePath.isEmpty()) {
                                    try {
                                        matrixImage(imagePath, false);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            } else {
                                makeTextLong("图片获取失败");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:// 拍摄的图片

                    // resultCode 9 from the camera means a video: its row is created and the
                    // two-stage upload starts.
                    if (resultCode == 9) {// 说明是拍视频
                        String imagePath = data.getStringExtra("pictureName");
                        String vedioPath = data.getStringExtra("videoName");
                        Log.i("Rtxchatactivity", imagePath + "******" + vedioPath);
                        if (imagePath != null && vedioPath != null) {
                            int locseq = addSelfVideo(imagePath, vedioPath);
                            UploadVedioPicTask UploadTask = new UploadVedioPicTask(imagePath, vedioPath, locseq);
                            UploadTask.execute();
                        }
                        break;
                    }
                    // A photo is compressed over itself and uploaded from its own path, and the
                    // file is kept.
                    String data_str = data.getStringExtra("picture"); // 照片地址
                    matrixImage1(data_str);
                    break;
                case 2:
                    // Group card results: 10 means history was deleted, 9 reloads history and
                    // title, 1 passes the result up and closes.
                    if (resultCode == 10) {//表示删除所有聊天记录
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                    } else if (resultCode == 9) {
                        Log.i("resultCode", "==9");
                        int max = seqNumberDao.selectMax(selfInfo.getId(), target.getSessionName());
                        int min = seqNumberDao.selectmin(selfInfo.getId(), target.getSessionName(), max);
                        Log.i("min: max:", String.valueOf(min) + " " + String.valueOf(max));
                        if (max != 0) {

                            getMsgWithSeq(min, max);
                        }

                        updateSessionName();
                    } else if (resultCode == 1) {

                        setResult(1, data);
                        finish();
                    }

                    break;
                case 4: {
                    // The message text is the first comma-separated part of "loc_msg" and both
                    // coordinates: "Main St,City" with {31.2, 121.5} gives "Main St|31.2|121.5",
                    // sent with subtype 4.
                    double[] locs = data.getDoubleArrayExtra("location");
                    String loc_msg = data.getStringExtra("loc_msg");
                    String[] loc_msg_split = loc_msg.split(",");
                    String path = loc_msg_split[0] + "|" + Double.toString(locs[0])
                            + "|" + Double.toString(locs[1]);
                    UserInfo userInfo = GpApplication.getInstance().selfInfo;
                    MessageInfo msgInfo = new MessageInfo(
                            userInfo.getId(), userInfo.getName(), receiveID,
                            target.getName(), path, getTime(),
                            userInfo.getId(), true, 4);
                    msgInfo.setMsgType(msgType);
                    msgInfo.setSelfInfo(true);
                    msgInfo.setUin(receiveID);
                    msgInfo.setSendHeadid(selfInfo.getHeadID());
                    msgInfo.setSessionName(target.getSessionName());
                    msgInfo.setRandomNum(CommonUtil.createRandom());
                    String sendPath = loc_msg_split[0] + "|" + locs[0] + "|" + locs[1];
                    MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), sendPath, (byte) 4) {
                        @Override
                        public void onOK() {
                            adapter.updateSendState(random, true, updateSeq);
                        }

                        @Override
                        public void onError() {
                            adapter.updateSendState(random, false, updateSeq);
                        }
                    });
                    adapter.addItem(msgInfo);
                    offsetNum++;
                    GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
                    sendMsgs.add(msgInfo);
                    adapter.notifyDataSetChanged();
                    break;
                }
                case 11:

                    Log.i(TAG, "resultCode=====" + resultCode);
                    // RESULT_OK means a file was shared and is sent as "name|size|fileId" with
                    // subtype 8; resultCode 2 means a single picture path, sent like a gallery
                    // pick.
                    if (resultCode == -1) {
                        String path = data.getStringExtra("fileName") + "|" + data.getStringExtra("turesize") + "|" + data.getStringExtra("filefileId");
                        UserInfo userInfo = GpApplication.getInstance().selfInfo;
                        MessageInfo msgInfo = new MessageInfo(
                                userInfo.getId(), userInfo.getName(), receiveID,
                                target.getName(), path, getTime(),
                                userInfo.getId(), true, 8);
                        msgInfo.setMsgType(msgType);
                        msgInfo.setSelfInfo(true);
                        msgInfo.setUin(receiveID);
                        msgInfo.setSendHeadid(selfInfo.getHeadID());
                        msgInfo.setSessionName(target.getSessionName());
                        msgInfo.setRandomNum(CommonUtil.createRandom());
                        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), path, (byte) 8) {
                            @Override
                            public void onOK() {
                                adapter.updateSendState(random, true, updateSeq);
                            }

                            @Override
                            public void onError() {
                                adapter.updateSendState(random, false, updateSeq);
                            }
                        });
                        adapter.addItem(msgInfo);
                        offsetNum++;
                        GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
                        sendMsgs.add(msgInfo);
                        adapter.notifyDataSetChanged();
                    } else if (resultCode == 2) {
                        Log.i(TAG, "IMAGE_REQUEST_CODE=====********************");
                        picCount = 1;
                        addCount = 0;
                        sendCount = 0;
                        String path = data.getStringExtra("path");
                        if (path != null && !path.isEmpty()) {
                            try {
                                matrixImage(path, false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
                    break;
                case 12:
                    break;
                case 3022:
                    // The link string is sent as is with subtype 9.
                    String link = data.getStringExtra("link");
                    Log.d(TAG, "link:" + link);
                    UserInfo userInfo = GpApplication.getInstance().selfInfo;
                    MessageInfo msgInfo = new MessageInfo(
                            userInfo.getId(), userInfo.getName(), receiveID,
                            target.getName(), link, getTime(),
                            userInfo.getId(), true, 9);
                    msgInfo.setMsgType(msgType);
                    msgInfo.setSelfInfo(true);
                    msgInfo.setUin(receiveID);
                    msgInfo.setSendHeadid(selfInfo.getHeadID());
                    msgInfo.setSessionName(target.getSessionName());
                    msgInfo.setRandomNum(CommonUtil.createRandom());
                    MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), link, (byte) 9) {
                        @Override
                        public void onOK() {
                            adapter.updateSendState(random, true, updateSeq);
                        }

                        @Override
                        public void onError() {
                            adapter.updateSendState(random, false, updateSeq);
                        }
                    });
                    adapter.addItem(msgInfo);
                    offsetNum++;
                    GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
                    sendMsgs.add(msgInfo);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the sending row for "duration|path" with subtype 1 and returns its random number;
     * UploadVoiceTask carries that number to sendvoice.
     */
    public int addSelfVoice(String time, String voicePath) {
        String path = time + "|" + voicePath;
        chat_input.setText("");
        if (!"".equals(path)) {
            UserInfo userInfo = GpApplication.getInstance().selfInfo;
            MessageInfo msgInfo = new MessageInfo(
                    userInfo.getId(), userInfo.getName(), receiveID,
                    target.getName(), path, getTime(),
                    userInfo.getId(), true, 1);
            msgInfo.setMsgType(msgType);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);
            msgInfo.setSessionName(target.getSessionName());
            msgInfo.setSendHeadid(selfInfo.getHeadID());
            msgInfo.setRandomNum(CommonUtil.createRandom());
            msgInfo.setLocseq(adapter.getMaxseq());
            msgInfo.setMstime(CommonUtil.getmsTime());

            msgInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
            adapter.addItem(msgInfo);
            offsetNum++;
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);

            adapter.notifyDataSetChanged();
            return msgInfo.getRandomNum();
        } else {
            makeTextShort("内容不能为空");
        }
        return 0;

    }

    /**
     * Creates the picture row showing the local path with progress 0 and records its random number
     * in two places: randomNum for a batch and "MesRandom" in DataHelper for a single picture,
     * where sendSelfPicture looks them up.
     */
    public void addSelfPicture(String picturePath) {

        UserInfo userInfo = GpApplication.getInstance().selfInfo;
        MessageInfo msgInfo = new MessageInfo(userInfo.getId(),
                userInfo.getName(), receiveID, target.getName(), picturePath,
                getTime(), userInfo.getId(), true, 2);
        msgInfo.setMsgType(msgType);
        msgInfo.setSelfInfo(true);
        msgInfo.setUin(receiveID);
        msgInfo.setSessionName(target.getSessionName());

        msgInfo.setSendHeadid(selfInfo.getHeadID());

        msgInfo.setRandomNum(CommonUtil.createRandom());
        // For a batch, slot addCount receives the number; the array is created here if the gallery
        // branch did not create it.
        if (picCount > 1) {
            if (randomNum != null) {
                randomNum[addCount] = msgInfo.getRandomNum();
                addCount++;
            } else {
                randomNum = new int[picCount];
                randomNum[addCount] = msgInfo.getRandomNum();
                addCount++;
            }
        }
        msgInfo.setLocseq(adapter.getMaxseq());
        msgInfo.setMstime(CommonUtil.getmsTime());
        Log.i("createRandomNum:", String.valueOf(msgInfo.getRandomNum()));
        GpApplication.getInstance().dataHelper.putInt("MesRandom", msgInfo.getRandomNum());
        GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
        msgInfo.setProcess(0);
        adapter.addItem(msgInfo);
        offsetNum++;

    }

    /**
     * Sends the uploaded picture as "thumbId|width|height|fileId", taking the row's random number
     * from "MesRandom" for a single picture or from randomNum[sendCount] for a batch, then updates
     * the stored and on-screen rows that carry that number.
     */
    public void sendSelfPicture(String thumbnail_id, String thumbnail_width,
                                String thumbnail_height, String file_id) {

        if ("".equals(thumbnail_id) || "".equals(thumbnail_width)
                || "".equals(thumbnail_height) || "".equals(file_id)) {
            makeTextShort("不能发送空内容");

        } else {
            String msg = thumbnail_id + "|" + thumbnail_width + "|"
                    + thumbnail_height + "|" + file_id;
            UserInfo userInfo = GpApplication.getInstance().selfInfo;
            MessageInfo msgInfo = new MessageInfo(userInfo.getId(),
                    userInfo.getName(), receiveID, target.getName(), msg,
                    getTime(), userInfo.getId(), true,
                    2);
            msgInfo.setMsgType(msgType);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);
            msgInfo.setSessionName(target.getSessionName());

            msgInfo.setSendHeadid(selfInfo.getHeadID());
            if (picCount <= 1) {

                msgInfo.setRandomNum(DataHelper.getInstance(RtxGroupActivity.this).getInt("MesRandom", 0));
            } else if (picCount > 1 && sendCount < picCount) {
                msgInfo.setRandomNum(randomNum[sendCount]);

                sendCount++;
                if (sendCount >= picCount) {

                    picCount = 0;
                    addCount = 0;
                    sendCount = 0;
                    randomNum = null;
                }
            }
            // The stored row, found by random number, gets the server text in place of the local
            // path.
            GpApplication.getInstance().dbhelper.updataByLocres(selfInfo
                    .getId(), msgInfo.getRandomNum(), msg, msgInfo.getSessionName());

            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), msg, (byte) 2) {
                @Override
                public void onOK() {
                    adapter.updateSendState(random, true, updateSeq);
                }

                @Override
                public void onError() {
                    adapter.updateSendState(random, false, updateSeq);
                }
            });
            // changeMessageInfo receives the row with the same random number, replacing the
            // local-path version.
            adapter.changeMessageInfo(msgInfo);
            adapter.notifyDataSetChanged();
            sendMsgs.add(msgInfo);

        }

        chat_input.setText("");
    }

    /**
     * Creates the sending video row "imagePath|videoPath"; that text is also the key
     * UploadVideoTask uses for progress. The random number is returned for the upload chain and
     * also stored under "MesRandom".
     */
    public int addSelfVideo(String imagePath, String vedioPath) {
        String msg = imagePath + "|" + vedioPath;
        if (msg != null) {
            UserInfo userInfo = GpApplication.getInstance().selfInfo;
            MessageInfo msgInfo = new MessageInfo(
                    userInfo.getId(), userInfo.getName(), receiveID,
                    target.getName(), msg, getTime(),
                    userInfo.getId(), true, 3);
            msgInfo.setMsgType(msgType);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);
            msgInfo.setSessionName(target.getSessionName());
            msgInfo.setSendHeadid(selfInfo.getHeadID());
            msgInfo.setRandomNum(CommonUtil.createRandom());
            msgInfo.setLocseq(adapter.getMaxseq());
            msgInfo.setMstime(CommonUtil.getmsTime());
            msgInfo.setSendState(MessageInfo.SENDSTATE.SENDING);
            GpApplication.getInstance().dataHelper.putInt("MesRandom", msgInfo.getRandomNum());
            GpApplication.getInstance().getMessageSaver().addPacket(msgInfo);
            msgInfo.setProcess(0);
            adapter.addItem(msgInfo);

            offsetNum++;
            return msgInfo.getRandomNum();
        }
        return 0;

    }

    /**
     * Called by UploadVideoTask with the cover's file id as imagePath, so the sent text is
     * "coverFileId|videoFileId"; random is the row's number from addSelfVideo.
     */
    public void sendSelfVideo(String imagePath, String id, int random) {
        String msg = imagePath + "|" + id;

        if (msg != null) {
            UserInfo userInfo = GpApplication.getInstance().selfInfo;
            MessageInfo msgInfo = new MessageInfo(
                    userInfo.getId(), userInfo.getName(), receiveID,
                    target.getName(), msg, getTime(),
                    userInfo.getId(), true, 3);
            msgInfo.setMsgType(msgType);
            msgInfo.setSelfInfo(true);
            msgInfo.setUin(receiveID);
            msgInfo.setSessionName(target.getSessionName());

            msgInfo.setSendHeadid(selfInfo.getHeadID());

            msgInfo.setRandomNum(random);

            GpApplication.getInstance().dbhelper.updataByLocres(selfInfo
                    .getId(), msgInfo.getRandomNum(), msg, msgInfo.getSessionName());

            MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, msgInfo.getRandomNum(), nickname(), imagePath + "|" + id, (byte) 3) {
                @Override
                public void onOK() {
                    adapter.updateSendState(random, true, updateSeq);
                }

                @Override
                public void onError() {
                    adapter.updateSendState(random, false, updateSeq);
                }
            });

            sendMsgs.add(msgInfo);
            adapter.changeMessageInfo(msgInfo);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Creates the popup once and reuses it, showing it centred over the chat list only when it is
     * not already showing.
     */
    public void showVoiceView() {
        if (pw == null) {
            pw = new PopupWindow(speaklayout, 150, 150);
            pw.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
        } else {
            if (!pw.isShowing()) {
                pw.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
            }
        }
    }

    public void dismisVoiceView() {
        if (pw != null) {
            if (pw.isShowing())
                pw.dismiss();
        }
    }

    public void showListenView() {
        if (pw_listen == null) {
            pw_listen = new PopupWindow(listenLayout, 150, 150);
            pw_listen.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
        } else {
            if (!pw_listen.isShowing()) {
                pw_listen.showAtLocation(chat_list, Gravity.CENTER, 0, 0);
            }
        }
    }

    public void dismisListenView() {
        if (pw_listen != null) {
            if (pw_listen.isShowing())
                pw_listen.dismiss();
        }
    }

    /**
     * Relative directory "workgroup/picture", created under the SD root if missing; matrixImage
     * builds paths from FileUtils.SDCardRoot plus this.
     */
    private void createDir() {
        dirPath = "workgroup" + File.separator + "picture";

        if (!FileUtils.isDirExist(dirPath))
            FileUtils.createSDDirs(dirPath);
    }


    /**
     * Requests a square 320 by 320 crop with the result returned inline in the intent, under
     * request 6.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 6);
    }

    /**
     * Reads the file path from the DATA column of the first row for the URI.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Compresses the camera photo onto itself, adds the row with that path, and uploads the same
     * file without deleting it.
     */
    private void matrixImage1(final String bitmapName) {
        try {
            BitmapCompressHelper.doCompress(bitmapName, new File(bitmapName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        addSelfPicture(bitmapName);
        UploadPicTask UploadTask = new UploadPicTask(bitmapName, false);
        UploadTask.execute();
    }

    private Bitmap zoomImage(Bitmap bitmap, int width, int height, Matrix matrix) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scaleWidth = ((float) width / w);
        float scaleHeight = ((float) height / h);

        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap changedImage = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
                true);

        return changedImage;
    }

    // 拍照的图片数据
    private void matrixImage(String imgPath, boolean SendAgain) {
        // Each compressed copy gets a unique name: "msg_p2g_", the time in ms, "_", the hashed
        // group id and ".jpeg".
        send_face = "msg_p2g_" + System.currentTimeMillis() + "_" + md5.getMD5Name(target.getId()) + ".jpeg";
        String filepath = FileUtils.SDCardRoot + dirPath + File.separator + send_face;
        // A resend uploads the original path unchanged; a first send compresses into the copy,
        // uploads that, and deletes it after success. The row always shows imgPath.
        if (!SendAgain) {
            try {
                BitmapCompressHelper.doCompress(imgPath, new File(filepath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addSelfPicture(imgPath);
        UploadPicTask UploadTask = null;
        if (SendAgain) {
            UploadTask = new UploadPicTask(imgPath, false);
            UploadTask.execute();
        } else {
            UploadTask = new UploadPicTask(filepath, true);
            UploadTask.execute();
        }

    }


    private void updateSessionName() {
        // Shows the custom session name, if one is stored, as the title.
        String sesName = GpApplication.getInstance().dbhelper.findSesName(selfInfo.getId(), target.getSessionName());
        if (sesName != null) {
            titleName.setText(sesName);
        }
    }

    public void openImg(String imgName) {
        // Opens the full-screen viewer only for a non-empty image name.
        if (!"".equals(imgName)) {
            Intent intent = new Intent(mContext, ImageShowerActivity.class);
            intent.putExtra("imgName", imgName);
            startActivity(intent);
        }
    }

    public void sendvoice(final String path, int locseq) {
        // The locseq argument is the row's random number (num from UploadVoiceTask); it becomes
        // both the replacement row's random number and the one sent, so the callbacks update that
        // row.
        MessageInfo msgInfo = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID,
                target.getName(), path, getTime(), selfInfo.getId(), true, 1);
        msgInfo.setMsgType(msgType);
        msgInfo.setSelfInfo(true);
        msgInfo.setUin(receiveID);
        msgInfo.setSessionName(target.getSessionName());
        msgInfo.setSendHeadid(selfInfo.getHeadID());
        msgInfo.setRandomNum(locseq);
        adapter.changeMessageInfo(msgInfo);
        sendMsgs.add(msgInfo);
        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, locseq, nickname(), path, (byte) 1) {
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

    private String nickname() {
        // The session name minus its first character is the group id; the member's nickname in the
        // group is used when set, otherwise the account name.
        String nickName = groupDao.findNickName(target.getSessionName().substring(1, target.getSessionName().length()), selfInfo.getId(), selfInfo.getId());
        return nickName == null ? selfInfo.getName() : nickName;
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        // Dispatches by view id for the views registered in addListener.
        int id = v.getId();
        if (id == R.id.chat_input) {
            pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
            textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);
            chat_input.requestFocus();
        } else if (id == R.id.chat_send) {
            addSelfMessage(chat_input.getText().toString().trim());
        } else if (id == R.id.rightTv) {
            Intent intent11 = new Intent(RtxGroupActivity.this, RtxGroupCardActivity.class);
            intent11.putExtra("GROUP_CARD", target);
            startActivityForResult(intent11, 2);
        } else if (id == R.id.rightIv) {
            Intent intent1 = new Intent(RtxGroupActivity.this, RtxGroupCardActivity.class);
            intent1.putExtra("GROUP_CARD", target);
            startActivityForResult(intent1, 2);
        } else if (id == R.id.backIcon) {
            // Setting "sessionName" to "NO" stops message 402 for this session being appended
            // here.
            GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
            if (target.getType() == 0) {
                Intent data_back = new Intent();
                setResult(1, data_back);
            }
            finish();
        } else if (id == R.id.chat_voice) {
            // Switches to voice mode: hides the text input, send button and panel, and shows the
            // hold-to-talk button and the keyboard switch.
            pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
            KeyboardUtil.hideKeyboard(chat_input);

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
            // Back to text mode; the send button shows instead of "+" only if the draft is not
            // empty.
            textfucos.setBackgroundResource(R.drawable.gp_below_line_fucosed);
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
        } else if (id == R.id.rl_toggle) {
            // Opens or closes the notice list using the current gn_height.
            HiddenAnimUtils.newInstance(this, lv_notice_list, tv_toggle_button, gn_height).toggle();
        }
    }

    /**
     * Grows the bottom bar by 20 px times the integer density factor for each extra input line, up
     * to five lines, and switches between "+" and the send button.
     */
    class inputChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int d = chat_input.getLineCount();
            ViewGroup.LayoutParams params = bottom.getLayoutParams();
            // A height of 0 is left alone.
            if (params.height == 0) {
                return;
            }
            // 输入框最多随文本增高到 5 行
            if (d > 0 && d <= 5 && d != lastlines) {
                // Example: dpi 480 gives factor 3, so going from 1 to 3 lines adds 20 × 2 × 3 =
                // 120 px, and going back subtracts the same; at dpi 120 the factor is 0 and the
                // bar never grows.
                if (d > lastlines) {
                    params.height += 20 * (d - lastlines) * (dpi / 160);
                    lastlines = d;
                } else if (d < lastlines) {
                    params.height -= 20 * (lastlines - d) * (dpi / 160);
                    lastlines = d;
                }
            } else if (d > 5) {
                // Past five lines the bar is held at the one-line height plus 80 × factor, the
                // same as four extra lines of 20.
                if (params.height != lastheight + dpi / 160 * 80) {
                    params.height = lastheight + dpi / 160 * 80;

                }
                lastlines = 5;

            }

            newheight = params.height;

            // count is the number of characters just inserted; the input group's width is frozen
            // first so it does not change when the send button replaces "+".
            if (count != 0) {
                newInputGroup.getLayoutParams().width = newInputGroup.getWidth();
                chat_send.setVisibility(View.VISIBLE);
                pop_btn.setVisibility(View.GONE);

            } else {
                // The "+" returns only once the whole draft is empty, not after every deletion.
                if (chat_input.length() == 0) {
                    pop_btn.setVisibility(View.VISIBLE);
                    chat_send.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    @Override
    public boolean receiveReceipt(MessageInfoReceipt receipt) {
        // A receipt removes the message from the pending list before the 3000 ms timeout can hand
        // it over.
        task.delete(receipt);
        return false;
    }

    @Override
    public void finish() {
        super.finish();

        DatabaseHelper.getInstance(this).updateAtself(selfInfo.getId(),
                target.getSessionName(), "0");
        DatabaseHelper.getInstance(this).updateHasActivity(selfInfo.getId(),
                target.getSessionName(), "0");
        DatabaseHelper.getInstance(this).updateHasCard(selfInfo.getId(),
                target.getSessionName(), "0");
        setResult(RESULT_OK);
        GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
        DatabaseHelper.getInstance(this).updateNearCount(
                selfInfo.getId(), "G" + receiveID, 0);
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
        if (itemId == R.string.gp_menu_copy) {
            // Copy puts the selected message's text on the clipboard with "<br>" turned back into
            // newlines.
            if (msgInfo != null) {
                ClipboardUtil.copy(msgInfo.getMsg().replaceAll("<br>", "\n"), mContext);
            }
        } else if (itemId == R.string.gp_menu_resend) {
        } else if (itemId == R.string.gp_menu_saveas) {
            try {
                makeTextShort("图片已保存至sd卡/zssq/" + selfInfo.getId());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the receipt timer even when finish did not run, as when the system destroys the
        // screen.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate only when the intent has no "Bean" extra.
        outState.putSerializable("target", target);
    }


    /**
     * Adapter over gn_list for the notice strip. Rows take one of three forms: expired, published
     * by the user with total, read and reply counts, or received with publisher and expiry time.
     */
    class GroupNoticeAdapter extends BaseAdapter {
        private List<GroupNoticeData> mList;
        private LayoutInflater mInflater;
        private Context mContext;
        private int firstOutDate = -1;

        public GroupNoticeAdapter(Context ctx, List<GroupNoticeData> list) {
            mContext = ctx;
            mList = list;
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        // 根据通知条数调整列表高度
        public void notifyData() {
            // An empty list hides the strip and clears the session's notice flag in the database;
            // otherwise the height in dp is 75 for one live notice or 95 if it expired, 140 for
            // two or 160 if either expired, and 170 for more, converted with dp2px.
            if (mList.size() == 0) {
                ll_notice.setVisibility(View.GONE);
                lv_notice_list.setVisibility(View.GONE);
                DatabaseHelper.getInstance(RtxGroupActivity.this).updateHasNotice(selfInfo.getId(), target.getSessionName(), "0");
            } else if (mList.size() == 1) {
                if (mList.get(0).isOut_data()) {
                    gn_height = 95;
                } else {
                    gn_height = 75;
                }
                linearParams.height = dp2px(mContext, gn_height);
                lv_notice_list.setLayoutParams(linearParams);
            } else if (mList.size() == 2) {
                if ((mList.get(0).isOut_data()) || (mList.get(1).isOut_data())) {
                    gn_height = 160;
                } else {
                    gn_height = 140;
                }
                linearParams.height = dp2px(mContext, gn_height);
                lv_notice_list.setLayoutParams(linearParams);
            } else if (mList.size() > 2) {
                gn_height = 170;
                linearParams.height = dp2px(mContext, gn_height);
                lv_notice_list.setLayoutParams(linearParams);
            }
            this.notifyDataSetChanged();
        }


        @Override
        public GroupNoticeData getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            // Every row reports id 0; the click handler works by position instead.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GroupNoticeData gd = mList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.group_notice_item, null);
                holder = new ViewHolder();
                holder.notice_title = (TextView) convertView.findViewById(R.id.notice_title);
                holder.notice_total_member = (TextView) convertView.findViewById(R.id.notice_total_member);
                holder.notice_read_member = (TextView) convertView.findViewById(R.id.notice_read_member);
                holder.notice_reply_member = (TextView) convertView.findViewById(R.id.notice_reply_member);
                holder.ll_no_out_data = (LinearLayout) convertView.findViewById(R.id.ll_no_out_data);
                holder.tv_out_data = (TextView) convertView.findViewById(R.id.tv_out_data);
                holder.tv_validity_time = (TextView) convertView.findViewById(R.id.tv_validity_time);
                holder.tv_notice_from = (TextView) convertView.findViewById(R.id.tv_notice_from);
                holder.tv_publisher_name = (TextView) convertView.findViewById(R.id.tv_publisher_name);
                holder.rl_clear = (RelativeLayout) convertView.findViewById(R.id.rl_clear);
                holder.tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if ((gd.isOut_data())) {
                holder.ll_no_out_data.setVisibility(View.GONE);
                holder.tv_validity_time.setVisibility(View.GONE);
                holder.tv_out_data.setVisibility(View.VISIBLE);
                if (gd.getPublisher_id().equals(selfInfo.getId())) {
                    holder.tv_notice_from.setText("您发布的通知 ");
                    holder.tv_publisher_name.setText("");
                    holder.notice_title.setText("“" + gd.getNotice_abstract() + "”");
                } else {
                    holder.tv_notice_from.setText("您收到来自");
                    holder.tv_publisher_name.setText(gd.getPublisher_name());
                    holder.notice_title.setText("的通知 “" + gd.getNotice_abstract() + "”");
                }
            } else if (gd.getPublisher_id().equals(selfInfo.getId())) {
                holder.ll_no_out_data.setVisibility(View.VISIBLE);
                holder.tv_out_data.setVisibility(View.GONE);
                holder.tv_validity_time.setVisibility(View.GONE);
                holder.tv_notice_from.setText("您发布的通知 ");
                holder.tv_publisher_name.setText("");
                holder.notice_title.setText("“" + gd.getNotice_abstract() + "”");
                holder.notice_total_member.setText(gd.getTotal_member());
                holder.notice_read_member.setText(gd.getRead_member());
                holder.notice_reply_member.setText(gd.getReply_member());
            } else {
                holder.ll_no_out_data.setVisibility(View.GONE);
                holder.tv_out_data.setVisibility(View.GONE);
                holder.tv_validity_time.setVisibility(View.VISIBLE);
                holder.tv_notice_from.setText("您收到来自");
                holder.tv_publisher_name.setText(gd.getPublisher_name());
                holder.notice_title.setText("的通知 “" + gd.getNotice_abstract() + "”");
                // Expiry is publishTime plus validity_time hours counted as seconds: publishTime
                // 1000 and validity 24 give 1000 + 86400 = 87400, which CommonUtil.getMsgTime2
                // formats.
                String validityTime = CommonUtil.getMsgTime2(Long.valueOf(gd.getPublishTime()) + 60 * 60 * Integer.valueOf(gd.getValidity_time()));
                holder.tv_validity_time.setText("有效期：" + validityTime);
            }
            // The clear bar shows only on the first expired row, at position 0 if that row is
            // expired or where an expired row follows a live one; queryNotice sorts live notices
            // first, so this is the boundary.
            holder.rl_clear.setVisibility(View.GONE);
            if (position == 0) {
                if (gd.isOut_data()) {
                    holder.rl_clear.setVisibility(View.VISIBLE);
                }
            } else if (position > 0) {
                if (gd.isOut_data() && !mList.get(position - 1).isOut_data()) {
                    holder.rl_clear.setVisibility(View.VISIBLE);
                }
            }
            holder.tv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // "CL" asks the server to clear expired notices; on success they are removed
                    // from the database and the list, walking backward so removals do not shift
                    // rows not yet checked.
                    String[] params = new String[]{"CL", target.getId()};
                    MarsServiceProxy.send(new CMD_QueryGroupNotice_TaskWrapper(params) {
                        @Override
                        public void onOK() {
                            for (int i = gn_list.size() - 1; i >= 0; i--) {
                                if (gn_list.get(i).isOut_data()) {
                                    DatabaseHelper.getInstance(RtxGroupActivity.this).deleteGroupNotice(selfInfo.getId(), gn_list.get(i).getNoticeId());
                                    gn_list.remove(i);
                                }
                            }
                            groupNoticeAdapter.notifyData();
                        }

                        @Override
                        public void onError() {
                            makeTextShort("操作失败");
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout ll_no_out_data;
            TextView notice_read_member, notice_reply_member, notice_total_member, notice_title, tv_out_data, tv_publisher_name, tv_validity_time, tv_notice_from, tv_clear;
            RelativeLayout rl_clear;
        }
    }


    private int dp2px(Context context, float dpVal) {
        // Rounds to the nearest pixel: 75 dp at density 2.625 is 196.875 + 0.5, truncated to 197.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }


    private void queryNotice() {
        // Loads this group's notices from the database, sorts them and fills gn_list; an empty
        // result hides the strip and clears the session's notice flag.
        List<GroupNoticeData> data = DatabaseHelper.getInstance(RtxGroupActivity.this).getGroupNotice(selfInfo.getId(), target.getId());
        if (data.size() > 0) {
            // 未过期的排在前面，同类按发布时间倒序
            Collections.sort(data, new Comparator<GroupNoticeData>() {
                @Override
                public int compare(GroupNoticeData lhs, GroupNoticeData rhs) {
                    // Live notices (0) sort before expired ones (1); within each group the later
                    // publish time comes first. Example: expired A at 100, live B at 50 and live C
                    // at 80 sort as C, B, A. Publish times must parse as int.
                    int byExpiry = ((lhs.isOut_data()) ? 1 : 0) - ((rhs.isOut_data()) ? 1 : 0);
                    if (byExpiry == 0) {
                        return Integer.parseInt(rhs.getPublishTime()) - Integer.parseInt(lhs.getPublishTime());
                    } else return byExpiry;
                }
            });
            gn_list.clear();
            gn_list.addAll(data);
            groupNoticeAdapter.notifyData();
            // The panel is opened with the height notifyData has just chosen.
            if (ll_notice.getVisibility() == View.GONE) {
                ll_notice.setVisibility(View.VISIBLE);
                HiddenAnimUtils.newInstance(RtxGroupActivity.this, lv_notice_list, tv_toggle_button, gn_height).toggle();
            }
        } else {
            ll_notice.setVisibility(View.GONE);
            lv_notice_list.setVisibility(View.GONE);
            DatabaseHelper.getInstance(RtxGroupActivity.this).updateHasNotice(selfInfo.getId(), target.getSessionName(), "0");
        }
    }

    /**
     * Fetches one notice's full text by POST and shows it in GroupNoticeDialog; removing it there
     * deletes it from the database and from gn_list at the clicked position.
     */
    public class HttpQueryGroupNoticeContent extends AsyncTask<Void, Integer, String> {
        private String notice_id;
        private String publisher_name;
        private String publish_time;
        private int position;
        private boolean need_reply;
        private boolean isOut_data;
        private ProgressDialog progressDialog;

        public HttpQueryGroupNoticeContent(String notice_id, String publisher_name, String publish_time, boolean need_reply, boolean isOut_data, int position) {
            this.notice_id = notice_id;
            this.publisher_name = publisher_name;
            this.publish_time = publish_time;
            this.need_reply = need_reply;
            this.position = position;
            this.isOut_data = isOut_data;
            // Not cancellable, so the user waits for the reply before touching the screen again.
            this.progressDialog = new ProgressDialog(mContext);
            this.progressDialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected String doInBackground(Void... paras) {
            // Form body: "notice_id=…&request_time=…&request_userid=&user_id=…", with
            // request_userid left empty.
            String data = "notice_id=" + notice_id
                    + "&request_time=" + CommonUtil.getNowStringTime()
                    + "&request_userid=" + "" + "&user_id="
                    + GpApplication.getInstance().selfInfo.getId();
            // The signature is the MD5 of the body followed by "|" and a fixed suffix, appended as
            // "&sign="; the signed body is then AES-encrypted.
            String signStr = data + "|SIGN_SALT_PLACEHOLDER";
            String sign = data + "&sign=" + MD5.Md5(signStr);
            String encrypted;
            try {
                encrypted = aes.encrypt(sign.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
                // An encoding failure leaves only the prefix to send.
                encrypted = "";
            }
            // The encrypted body is sent with the literal "and" in front.
            String encryptStr = "and" + encrypted;
            String result = "";
            HttpURLConnection con = null;
            InputStream is = null;
            try {
                //创建URL对象
                URL url = new URL(GpApplication.getInstance().context.getString(R.string.gp_http_base) + "/api/queryGroupNoticeContent");
                //获得服务器连接对象
                con = (HttpURLConnection) url.openConnection();
                //开启输入输出模式
                con.setDoOutput(true);
                con.setDoInput(true);
                //设置请求方式
                con.setRequestMethod("POST");
                //关闭缓存
                con.setUseCaches(false);
                //设置自动处理重定向响应
                con.setInstanceFollowRedirects(true);
                //设置请求参数的类型
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                //连接至服务器
                con.connect();
                //获取向服务器写入数据的对象
                DataOutputStream dos = new DataOutputStream(con
                        .getOutputStream());
                //发送数据
                dos.writeBytes(encryptStr);
                //刷新缓冲区，强制将数据发送给服务器
                dos.flush();
                //关闭对象，并释放所有的与之关联的资源
                dos.close();
                //获取字节输出流对象
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                //获取服务器响应的流
                is = con.getInputStream();
                // The reply is read one byte at a time until read returns -1, collected, turned
                // into a String with the platform charset and decrypted with the same AES
                // instance.
                int len = 0;
                while (true) {
                    //每次读取一个字节
                    len = is.read();
                    if (len == -1) {
                        break;
                    }
                    //将读取到的该字节写入到字节输出流中
                    baos.write(len);
                }
                //将存储的字节转换成字符串
                result = new String(baos.toByteArray());
                result = aes.decrypt(result);

            } catch (Exception e) {
                // Any network or decryption error leaves result as it stood, so an error before
                // the reply was read returns "" and the failure toast follows.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (con != null) {
                    con.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String notice_content) {
            super.onPostExecute(notice_content);
            // Closes the progress dialog first on every path; an empty reply only shows a failure
            // toast.
            progressDialog.cancel();
            if (null == notice_content || "".equals(notice_content)) {
                makeTextShort("获取通知内容失败");
                return;
            }
            JSONObject jObject;
            try {
                jObject = new JSONObject(notice_content);
                // "success" shows the dialog with the notice text; otherwise the server's "reason"
                // is shown as a toast.
                if (jObject.getString("result").equals("success")) {
                    notice_content = jObject.getString("notice_content");
                    new GroupNoticeDialog(mContext, notice_id, need_reply, isOut_data)
                            .builder().
                            setContent(notice_content, publisher_name, publish_time).setRemoveListener(new GroupNoticeDialog.RemoveNoticeListener() {
                        @Override
                        public void remover() {
                            // Removes by the position captured when the notice was clicked.
                            DatabaseHelper.getInstance(RtxGroupActivity.this).deleteGroupNotice(selfInfo.getId(), gn_list.get(position).getNoticeId());
                            gn_list.remove(position);
                            groupNoticeAdapter.notifyData();
                        }
                    }).show();
                } else {
                    String reason = jObject.getString("reason");
                    makeTextShort(reason);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
