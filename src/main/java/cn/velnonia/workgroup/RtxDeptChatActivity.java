package cn.velnonia.workgroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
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

import android.support.v4.view.ViewPager;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.ChatContentAdapter;
import cn.velnonia.custom.adapter.EmotionGridAdapter;
import cn.velnonia.custom.adapter.MyPageAdapter;
import cn.velnonia.data.infos.Department;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ChatEmotion;
import cn.velnonia.data.trans.MessageInfo;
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
        chat_input.setOnFocusChangeListener(new RtxDeptChatActivity$1(this));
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
        Collections.sort(stored, new RtxDeptChatActivity$2(this));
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
                .setPositiveButton(R.string.gp_ok, new RtxDeptChatActivity$6(this))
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
            chat_input.post(new RtxDeptChatActivity$3(this));
        } else if (id == R.id.pop_emotion) {
            imm.hideSoftInputFromWindow(chat_input.getWindowToken(), 0);
            pop_emotion.setVisibility(View.GONE);
            pop_emotioniscliked.setVisibility(View.VISIBLE);
            chat_input.post(new RtxDeptChatActivity$4(this));
        } else if (id == R.id.pop_emotioniscliked) {
            bottom_emotion.setVisibility(View.GONE);
            pop_emotioniscliked.setVisibility(View.GONE);
            pop_emotion.setVisibility(View.VISIBLE);
            pop_emotion.setBackgroundResource(R.drawable.gp_pop_emotion);
        }
    }

    /** The attachment panel: album, camera, small video, location (RtxDeptChatActivity$5). */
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
        gv.setOnItemClickListener(new RtxDeptChatActivity$5(this));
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
            return new HttpUploader(new RtxDeptChatActivity$UploadPicTask$1(this))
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
            HttpUploader uploader = new HttpUploader(new RtxDeptChatActivity$UploadVedioPicTask$1(this));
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
                recordDialog.setOnDismissListener(new RtxDeptChatActivity$VoiceButtonListener$1(this));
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
                        new RtxDeptChatActivity$emotionClickListener$1(this), null));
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
}
