package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.view.ViewPager;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatContentAdapter;
import cn.velnonia.custom.adapter.EmotionGridAdapter;
import cn.velnonia.custom.adapter.MyPageAdapter;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmotion;
import cn.velnonia.data.trans.MessageInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.mars.MarsSendProxy;
import cn.velnonia.media.Recorder;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_session.CMD_QuerySessionMessages_TaskWrapper;
import cn.velnonia.mars.cmdtask_session.CMD_SendText_TaskWrapper;
import cn.velnonia.tools.CommonUtil;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.FileUtils;
import cn.velnonia.tools.HttpUploader;
import cn.velnonia.tools.MD5;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The department chat the department card's "send to all" opens with the Department as "Bean":
 * a group-style session (flow 12) whose target is the department id. Text, emotions, pictures from
 * the album or camera, small videos, locations and voice go out as SendText, media after their
 * upload to the module's file service; a failed message offers a resend; the members' messages
 * come in as the module's 402 broadcast.
 */
public class RtxDeptChatActivity extends RtxBaseActivity implements View.OnClickListener {

    ChatContentAdapter adapter;
    Department target;
    UserInfo selfInfo;
    String receiveID;
    String sessionName;
    MessageInfo msgInfo;
    int offsetNum = 0;
    int msgType;
    Vector<MessageInfo> sendMsgs = new Vector<MessageInfo>();
    MD5 md5 = new MD5();
    String dirPath = "";
    String send_face;
    InputMethodManager imm;
    EditText chat_input;
    ListView chat_list;
    Button chat_send, chat_voice, chat_keyboard, chat_sendvoice, pop_btn, pop_emotion, pop_emotioniscliked;
    LinearLayout bottom_vp, bottom_emotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_dept_chat);
        selfInfo = GpApplication.getInstance().selfInfo;
        target = (Department) getIntent().getSerializableExtra("Bean");
        receiveID = target.getId();
        sessionName = CommonUtil.MessageSessionName(12, selfInfo.getId(), receiveID);
        msgType = receiveID.startsWith("D") ? 14 : 16;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ((TextView) findViewById(R.id.titleName)).setText(target.getName());
        chat_input = (EditText) findViewById(R.id.chat_input);
        chat_list = (ListView) findViewById(R.id.chat_list);
        chat_send = (Button) findViewById(R.id.chat_send);
        chat_voice = (Button) findViewById(R.id.chat_voice);
        chat_keyboard = (Button) findViewById(R.id.chat_keyboard);
        chat_sendvoice = (Button) findViewById(R.id.chat_sendvoice);
        pop_btn = (Button) findViewById(R.id.pop_btn);
        pop_emotion = (Button) findViewById(R.id.pop_emotion);
        pop_emotioniscliked = (Button) findViewById(R.id.pop_emotioniscliked);
        bottom_vp = (LinearLayout) findViewById(R.id.bottom_vp);
        bottom_emotion = (LinearLayout) findViewById(R.id.bottom_emotion);
        adapter = new ChatContentAdapter(this);
        adapter.setChatMode(ChatContentAdapter.CHATEMODE.GROUP);
        adapter.setMyParentListView(chat_list);
        adapter.setId(sessionName);
        adapter.setUserId(selfInfo.getId());
        chat_list.setAdapter(adapter);
        for (View v : new View[]{findViewById(R.id.backIcon), chat_send, chat_voice, chat_keyboard, pop_btn, pop_emotion,
                pop_emotioniscliked}) {
            v.setOnClickListener(this);
        }
        chat_input.setOnFocusChangeListener(new InputFocusListener(this));
        chat_sendvoice.setOnTouchListener(new VoiceButtonListener());
        GpApplication.getInstance().dataHelper.putString("sessionName", sessionName);
        loadStored();
        MarsServiceProxy.send(new CMD_QuerySessionMessages_TaskWrapper(sessionName, Integer.MAX_VALUE, 0) {
            @Override
            public void onOK() {
                loadStored();
            }

            @Override
            public void onError() {
            }
        });
    }

    /** The session's stored messages, in seq order. */
    private void loadStored() {
        List<MessageInfo> stored = DatabaseHelper.getInstance(this).selectBySection(selfInfo.getId(), sessionName, msgType, 1,
                Integer.MAX_VALUE);
        Collections.sort(stored, new SeqComparator(this));
        for (MessageInfo m : stored) {
            adapter.addHisItem(m);
        }
        adapter.notifyDataSetChanged();
    }

    /** Shows and sends one message of this kind; media go with their uploaded ids. */
    MessageInfo send(String content, int subType) {
        MessageInfo info = new MessageInfo(selfInfo.getId(), selfInfo.getName(), receiveID, target.getName(), content,
                getTime(), selfInfo.getId(), true, subType);
        info.setMsgType(msgType);
        info.setSelfInfo(true);
        info.setUin(receiveID);
        info.setSessionName(sessionName);
        info.setSendHeadid(selfInfo.getHeadID());
        info.setRandomNum(CommonUtil.createRandom());
        info.setSendState(MessageInfo.SENDSTATE.SENDING);
        info.setMstime(CommonUtil.getmsTime());
        GpApplication.getInstance().getMessageSaver().addPacket(info);
        if (subType != 1 && subType != 2 && subType != 3) {
            sendPacket(info);
        }
        adapter.addItem(info);
        offsetNum++;
        sendMsgs.add(info);
        return info;
    }

    void sendPacket(MessageInfo info) {
        MarsServiceProxy.send(new CMD_SendText_TaskWrapper((byte) 12, receiveID, info.getRandomNum(), selfInfo.getName(),
                info.getMsg(), (byte) info.getSubType()) {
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

    /** The chat list's failed mark: asks, then sends the message again under a new number. */
    public void resend(int randomNum, MessageInfo info) {
        msgInfo = info;
        new AlertDialog.Builder(this).setTitle("重新发送").setMessage("消息发送失败, 重新发送该条消息?")
                .setPositiveButton(R.string.gp_ok, new ResendListener(this))
                .setNegativeButton(R.string.gp_cancel, null).show();
    }

    public void openImg(String imgName) {
        if (!"".equals(imgName)) {
            Intent intent = new Intent(this, ImageShowerActivity.class);
            intent.putExtra("imgName", imgName);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backIcon) {
            finish();
        } else if (id == R.id.chat_send) {
            String text = chat_input.getText().toString().trim();
            if (text.isEmpty()) {
                makeTextShort("内容不能为空");
                return;
            }
            String msg = ChatEmotion.FilterHtml(Html.toHtml(chat_input.getText())).trim();
            // cut at 300, before a tag that the cut would split
            int end = Math.min(msg.length(), 300);
            if (msg.lastIndexOf('<', end - 1) > msg.lastIndexOf('>', end - 1)) {
                end = msg.lastIndexOf('<', end - 1);
            }
            send(msg.substring(0, end), 0);
            chat_input.setText("");
        } else if (id == R.id.chat_voice) {
            chat_voice.setVisibility(View.GONE);
            chat_keyboard.setVisibility(View.VISIBLE);
            chat_sendvoice.setVisibility(View.VISIBLE);
            bottom_vp.setVisibility(View.GONE);
            bottom_emotion.setVisibility(View.GONE);
        } else if (id == R.id.chat_keyboard) {
            chat_keyboard.setVisibility(View.GONE);
            chat_sendvoice.setVisibility(View.GONE);
            chat_voice.setVisibility(View.VISIBLE);
        } else if (id == R.id.pop_btn) {
            imm.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
            chat_input.post(new GridPanelOpener(this));
        } else if (id == R.id.pop_emotion) {
            imm.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
            pop_emotion.setVisibility(View.GONE);
            pop_emotioniscliked.setVisibility(View.VISIBLE);
            chat_input.post(new EmotionPanelOpener(this));
        } else if (id == R.id.pop_emotioniscliked) {
            bottom_emotion.setVisibility(View.GONE);
            pop_emotioniscliked.setVisibility(View.GONE);
            pop_emotion.setVisibility(View.VISIBLE);
            pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
        }
    }

    /** The attachment panel: album, camera, small video, location (AttachmentClickListener). */
    void initGridView() {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        int[] images = {R.drawable.gp_chat_icon_picture, R.drawable.gp_chat_icon_camera, R.drawable.gp_videolive,
                R.drawable.gp_chat_icon_location};
        String[] texts = {"相册", "拍摄", "小视频", "位置"};
        for (int i = 0; i < images.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("image", images[i]);
            map.put("text", texts[i]);
            items.add(map);
        }
        GridView gv = new GridView(this);
        gv.setId(R.id.gp_dept_chat_grid);
        gv.setAdapter(new SimpleAdapter(this, items, R.layout.gp_item, new String[]{"image", "text"},
                new int[]{R.id.ivAppIcon, R.id.tvAppName}));
        gv.setNumColumns(4);
        gv.setSelector(new ColorDrawable(Color.WHITE));
        gv.setOnItemClickListener(new AttachmentClickListener(this));
        bottom_vp.removeAllViews();
        bottom_vp.addView(gv);
    }

    /** The four emotion pages. */
    void initEmotion() {
        List<View> pages = new ArrayList<View>();
        for (String[] ids : new String[][]{ChatEmotion.mThumbIds1, ChatEmotion.mThumbIds2, ChatEmotion.mThumbIds3,
                ChatEmotion.mThumbIds4}) {
            GridView gv = new GridView(this);
            gv.setAdapter(new EmotionGridAdapter(this, ids, false));
            gv.setNumColumns(9);
            gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gv.setOnItemClickListener(new emotionClickListener(this, ids));
            pages.add(gv);
        }
        ((ViewPager) findViewById(R.id.emotionviewpager)).setAdapter(new MyPageAdapter(pages));
    }

    void createDir() {
        dirPath = "workgroup" + File.separator + "picture";
        if (!FileUtils.isDirExist(dirPath)) {
            FileUtils.createSDDirs(dirPath);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == 0 && data != null) {
            Uri uri = data.getData();
            String path = uri != null ? uri.getPath() : data.getStringExtra("path");
            new UploadPicTask(path, send("", 2)).execute();
        } else if (requestCode == 1) {
            new UploadPicTask(FileUtils.SDCardRoot + dirPath + File.separator + send_face, send("", 2)).execute();
        } else if (requestCode == 3 && data != null) {
            String picture = data.getStringExtra("pictureName");
            String video = data.getStringExtra("videoName");
            if (picture != null && video != null) {
                new UploadVedioPicTask(picture, video, send("", 3)).execute();
            }
        } else if (requestCode == 4 && data != null) {
            double[] location = data.getDoubleArrayExtra("location");
            String place = data.getStringExtra("loc_msg").split(",")[0];
            send(place + "|" + location[0] + "|" + location[1], 4);
        }
    }

    /** An uploaded medium's message: sent once its ids are known, shown failed otherwise. */
    void sendUploaded(MessageInfo info, String content) {
        if (content == null) {
            info.setSendState(MessageInfo.SENDSTATE.FAILED);
            adapter.notifyDataSetChanged();
            makeTextShort("上传失败");
            return;
        }
        info.setMsg(content);
        info.setProcess(100);
        sendPacket(info);
        adapter.notifyDataSetChanged();
    }

    /** The "file_id" of an upload's answer, or null. */
    static String fileId(String answer) {
        try {
            JSONObject o = new JSONObject(answer).getJSONObject("uploadFile_response");
            return "success".equals(o.getString("result")) ? o.optString("file_id") : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** Uploads a picture to /chatPic; the message carries "thumb|width|height|file id". */
    class UploadPicTask extends AsyncTask<String, Integer, String> {
        private final String path;
        private final MessageInfo info;

        UploadPicTask(String path, MessageInfo info) {
            this.path = path;
            this.info = info;
        }

        void publishProgress(int percent) {
            publishProgress(new Integer[]{percent});
        }

        @Override
        protected String doInBackground(String... params) {
            return new HttpUploader(new PicUploadProgressListener(this))
                    .uploadPic(getString(R.string.gp_http_base) + "/chatPic", path);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            info.setProcess(values[0]);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String answer) {
            String id = fileId(answer);
            try {
                JSONObject o = new JSONObject(answer).getJSONObject("uploadFile_response");
                sendUploaded(info, id == null ? null : o.optString("thumbnail_id") + "|" + o.optString("thumbnail_width")
                        + "|" + o.optString("thumbnail_height") + "|" + id);
            } catch (Exception e) {
                sendUploaded(info, null);
            }
        }
    }

    /** Uploads a small video's first frame to /picVideo, then the video to /video: "thumb|video id". */
    class UploadVedioPicTask extends AsyncTask<String, Integer, String> {
        private final String picture;
        private final String video;
        private final MessageInfo info;

        UploadVedioPicTask(String picture, String video, MessageInfo info) {
            this.picture = picture;
            this.video = video;
            this.info = info;
        }

        void publishProgress(int percent) {
            publishProgress(new Integer[]{percent});
        }

        @Override
        protected String doInBackground(String... params) {
            HttpUploader uploader = new HttpUploader(new VideoUploadProgressListener(this));
            String thumb = fileId(uploader.uploadPic(getString(R.string.gp_http_base) + "/picVideo", picture));
            String movie = thumb == null ? null : fileId(uploader.uploadVideo(getString(R.string.gp_http_base) + "/video", video));
            return movie == null ? null : thumb + "|" + movie;
        }

        @Override
        protected void onPostExecute(String content) {
            sendUploaded(info, content);
        }
    }

    /** Hold to talk: records while pressed; letting go (or the dialog closing) sends the voice. */
    class VoiceButtonListener implements View.OnTouchListener {
        private final Recorder recorder = new Recorder();
        private Dialog recordDialog;
        private long start;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                recorder.setFile("voice_" + System.currentTimeMillis() + ".amr");
                start = System.currentTimeMillis();
                recorder.onRecord(true);
                recordDialog = new Dialog(RtxDeptChatActivity.this, R.style.gp_MyDialog2);
                recordDialog.setContentView(R.layout.gp_record_voice_dialog);
                recordDialog.setOnDismissListener(new RecordDialogDismissListener(this));
                recordDialog.show();
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (recordDialog != null) {
                    recordDialog.dismiss();
                }
            }
            return true;
        }

        void stopRecording() {
            if (recordDialog == null) {
                return;
            }
            recordDialog = null;
            recorder.onRecord(false);
            final long seconds = (System.currentTimeMillis() - start) / 1000;
            if (seconds < 1) {
                makeTextShort("说话时间太短");
                return;
            }
            final String path = recorder.getmFileName();
            final MessageInfo info = send(seconds + "|" + path, 1);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return fileId(HttpUploader.uploadVoice(getString(R.string.gp_http_base) + "/audio", String.valueOf(seconds), path));
                }

                @Override
                protected void onPostExecute(String id) {
                    sendUploaded(info, id == null ? null : seconds + "|" + id);
                }
            }.execute();
        }
    }

    /** An emotion page's tap: the emotion goes into the input, the last cell deletes one. */
    static class emotionClickListener implements AdapterView.OnItemClickListener {
        final RtxDeptChatActivity activity;
        final String[] con;

        emotionClickListener(RtxDeptChatActivity activity, String[] con) {
            this.activity = activity;
            this.con = con;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EditText input = activity.chat_input;
            if (!con[position].contains("142")) {
                input.getText().append(Html.fromHtml("<img src='" + con[position] + "'/>",
                        new EmotionImageGetter(this), null));
            } else if (input.getSelectionStart() > 0) {
                int start = input.getSelectionStart();
                int end = input.getSelectionEnd();
                input.getText().delete(start == end ? start - 1 : start, end);
            }
        }
    }

    @Override
    protected void onDestroy() {
        GpApplication.getInstance().dataHelper.putString("sessionName", "NO");
        super.onDestroy();
    }

    @Override
    public void processMessage(Message msg) {
        if (msg.what == 402 && msg.obj instanceof MessageInfo
                && sessionName.equals(((MessageInfo) msg.obj).getSessionName())) {
            adapter.addItem((MessageInfo) msg.obj);
            offsetNum++;
        }
    }

    /**
     * Gaining focus closes both emotion panels and resets the emotion button to its normal background.
     * Losing focus does nothing.
     */
    private static class InputFocusListener implements View.OnFocusChangeListener {
        final RtxDeptChatActivity rtxDeptChatActivity;

        InputFocusListener(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                rtxDeptChatActivity.bottom_emotion.setVisibility(View.GONE);
                rtxDeptChatActivity.bottom_vp.setVisibility(View.GONE);
                rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
                rtxDeptChatActivity.pop_emotion.setVisibility(View.VISIBLE);
                rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
                // toggleSoftInput flips the keyboard state, so it hides the keyboard if it is already
                // showing.
                rtxDeptChatActivity.imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Sorts messages in ascending seq order; a negative result puts first ahead of second.
     */
    private static class SeqComparator implements Comparator<MessageInfo> {
        final RtxDeptChatActivity rtxDeptChatActivity;

        SeqComparator(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public int compare(MessageInfo first, MessageInfo second) {
            return first.getSeq() - second.getSeq();
        }
    }

    /**
     * Switches to the grid pager: it hides the emotion panel and shows the voice button.
     */
    private static class GridPanelOpener implements Runnable {
        final RtxDeptChatActivity rtxDeptChatActivity;

        GridPanelOpener(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public void run() {
            rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
            rtxDeptChatActivity.chat_keyboard.setVisibility(View.GONE);
            rtxDeptChatActivity.chat_sendvoice.setVisibility(View.GONE);
            rtxDeptChatActivity.pop_emotion.setVisibility(View.VISIBLE);
            rtxDeptChatActivity.bottom_emotion.setVisibility(View.GONE);
            rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
            rtxDeptChatActivity.chat_voice.setVisibility(View.VISIBLE);
            // The grid is filled before bottom_vp is made visible, so the pager never appears empty.
            rtxDeptChatActivity.initGridView();
            rtxDeptChatActivity.bottom_vp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opposite of the grid switch: it hides the pager and opens the emotion panel, with the pressed
     * background on its button.
     */
    private static class EmotionPanelOpener implements Runnable {
        final RtxDeptChatActivity rtxDeptChatActivity;

        EmotionPanelOpener(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public void run() {
            rtxDeptChatActivity.bottom_vp.setVisibility(View.GONE);
            rtxDeptChatActivity.pop_emotioniscliked.setVisibility(View.GONE);
            rtxDeptChatActivity.chat_keyboard.setVisibility(View.GONE);
            rtxDeptChatActivity.chat_voice.setVisibility(View.VISIBLE);
            rtxDeptChatActivity.chat_sendvoice.setVisibility(View.GONE);
            // Emotions are loaded before bottom_emotion becomes visible.
            rtxDeptChatActivity.initEmotion();
            rtxDeptChatActivity.pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion_pressed);
            rtxDeptChatActivity.bottom_emotion.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Attachment menu. Each position uses its own request code: album 0, camera 1, video 3, location
     * 4. Positions outside 0 to 3 are ignored.
     */
    private static class AttachmentClickListener implements AdapterView.OnItemClickListener {
        final RtxDeptChatActivity rtxDeptChatActivity;

        AttachmentClickListener(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    // Album and camera need external storage; video and location skip this check.
                    if (FileUtils.hasSdcard()) {
                        // The directory is created before launching, so the picker or camera has
                        // somewhere to write.
                        rtxDeptChatActivity.createDir();
                        Intent getAlbum = new Intent();
                        getAlbum.setType("image/*");
                        getAlbum.setAction(Intent.ACTION_GET_CONTENT);
                        rtxDeptChatActivity.startActivityForResult(getAlbum, 0);
                    } else {
                        Toast.makeText(rtxDeptChatActivity, "未找到存储卡，无法找到相册！", Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;
                case 1:
                    if (FileUtils.hasSdcard()) {
                        Intent getImageByCamera = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        rtxDeptChatActivity.createDir();
                        // The name is stored on the activity so the result handler can find the photo
                        // file. Example: "msg_p2g_<millis>_<getMD5Name of "T"+id>.jpeg".
                        rtxDeptChatActivity.send_face = "msg_p2g_" + System.currentTimeMillis() + "_" + rtxDeptChatActivity.md5.getMD5Name("T" + rtxDeptChatActivity.target.getId()) + ".jpeg";
                        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(FileUtils.SDCardRoot + rtxDeptChatActivity.dirPath
                                        + File.separator + rtxDeptChatActivity.send_face)));
                        rtxDeptChatActivity.startActivityForResult(getImageByCamera, 1);
                    } else {
                        Toast.makeText(rtxDeptChatActivity, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    Intent intent = new Intent(rtxDeptChatActivity, RecordVideoActivity.class);
                    intent.putExtra("userId", rtxDeptChatActivity.target.getId());
                    rtxDeptChatActivity.startActivityForResult(intent, 3);
                    break;
                case 3:
                    Intent intentLocation = new Intent(rtxDeptChatActivity, LocationDemo.class);
                    intentLocation.putExtra("userId", rtxDeptChatActivity.target.getId());
                    rtxDeptChatActivity.startActivityForResult(intentLocation, 4);
                    break;
            }
        }
    }

    /**
     * Resends msgInfo as a new packet. A clone is sent, so the original list entry keeps its own
     * random number and send state.
     */
    private static class ResendListener implements DialogInterface.OnClickListener {
        final RtxDeptChatActivity rtxDeptChatActivity;

        ResendListener(RtxDeptChatActivity rtxDeptChatActivity) {
            this.rtxDeptChatActivity = rtxDeptChatActivity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            MessageInfo msgInfo2 = null;
            Packet.DataPacket.Builder resendBuilder = Packet.DataPacket.newBuilder();
            resendBuilder.setType(32);
            resendBuilder.setFlow((byte) 0x0c);
            resendBuilder.setPack(0);
            resendBuilder.setCmdCode(100);
            resendBuilder.setOriginId(rtxDeptChatActivity.selfInfo.getId());
            resendBuilder.setTargetId(rtxDeptChatActivity.receiveID);
            // Whole seconds: 12345 ms becomes 12.
            int curTime = Integer.parseInt(String.valueOf(System
                    .currentTimeMillis() / 1000));
            resendBuilder.setMsgTime(curTime);
            Packet.SubField.Builder subfield = Packet.SubField.newBuilder();
            try {
                msgInfo2 = rtxDeptChatActivity.msgInfo.clone();
                // Each resend gets a fresh random number, written to both the clone and the packet so
                // they match.
                int random = CommonUtil.createRandom();
                msgInfo2.setRandomNum(random);
                resendBuilder.setRandomNum(msgInfo2.getRandomNum());

                subfield.setName(rtxDeptChatActivity.selfInfo.getName());
                subfield.addFields(msgInfo2.getMsg());

                subfield.setSubType(msgInfo2.getSubType());

                msgInfo2.setIssend(true);
                msgInfo2.setTime(RtxBaseActivity.getTime());

                resendBuilder.setSubField(subfield);

                // After sending, the clone is shown, counted in offsetNum, saved and tracked. The
                // offset grows by exactly one for each added item.
                MarsSendProxy.send(resendBuilder);
                rtxDeptChatActivity.adapter.addItem(msgInfo2);
                rtxDeptChatActivity.offsetNum = rtxDeptChatActivity.offsetNum + 1;
                GpApplication.getInstance().getMessageSaver().addPacket(msgInfo2);
                rtxDeptChatActivity.sendMsgs.add(msgInfo2);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns byte progress into a whole percent, truncated. Example: 512 of 2048 gives 25.
     */
    private static class PicUploadProgressListener implements HttpUploader.ProgressListener {
        final RtxDeptChatActivity.UploadPicTask uploadPicTask;

        PicUploadProgressListener(RtxDeptChatActivity.UploadPicTask uploadPicTask) {
            this.uploadPicTask = uploadPicTask;
        }

        @Override
        public void currentLength(long num, long totalNum) {
            // Float division keeps the fraction; long division would give 0 until the upload
            // completes.
            float num1 = (float) num;
            float totalNum1 = (float) totalNum;
            uploadPicTask.publishProgress((int) ((num1 / totalNum1) * 100));
        }
    }

    /**
     * Same percent rule as the picture upload: 512 of 2048 gives 25.
     */
    private static class VideoUploadProgressListener implements HttpUploader.ProgressListener {
        final RtxDeptChatActivity.UploadVedioPicTask uploadVedioPicTask;

        VideoUploadProgressListener(RtxDeptChatActivity.UploadVedioPicTask uploadVedioPicTask) {
            this.uploadVedioPicTask = uploadVedioPicTask;
        }

        @Override
        public void currentLength(long num, long totalNum) {
            uploadVedioPicTask.publishProgress((int) (((float) num / (float) totalNum) * 100));
        }
    }

    /**
     * Every dismissal, including back or a tap outside, stops the recording.
     */
    private static class RecordDialogDismissListener implements DialogInterface.OnDismissListener {
        final RtxDeptChatActivity.VoiceButtonListener voiceButtonListener;

        RecordDialogDismissListener(RtxDeptChatActivity.VoiceButtonListener voiceButtonListener) {
            this.voiceButtonListener = voiceButtonListener;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            voiceButtonListener.stopRecording();
        }
    }

    /**
     * Treats the image source as a numeric offset from gp_f000. The drawable ids must be consecutive
     * from gp_f000.
     */
    private static class EmotionImageGetter implements Html.ImageGetter {
        final RtxDeptChatActivity.emotionClickListener emotionclicklistener;

        EmotionImageGetter(RtxDeptChatActivity.emotionClickListener emotionclicklistener) {
            this.emotionclicklistener = emotionclicklistener;
        }

        @Override
        public Drawable getDrawable(String id) {

            // A non-numeric id throws NumberFormatException.
            int rId = Integer.parseInt(id);

            // Example: "3" gives the id of gp_f000 plus 3.
            Drawable drawable = emotionclicklistener.activity.getResources().getDrawable(
                    rId + R.drawable.gp_f000);
            // Drawn at half the image's intrinsic width and height.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2,
                    drawable.getIntrinsicHeight() / 2);

            return drawable;
        }
    }
}
