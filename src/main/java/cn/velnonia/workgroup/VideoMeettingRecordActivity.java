/*
 * Shows the signed-in user's call and meeting records, lets the user clear them, and redials or
 * rejoins from a tapped entry. Records come from WebRtcDao for the user's id and are loaded into
 * VideoMeettingRecordAdapter on every resume and on certain incoming messages. Clearing deletes
 * the records and the "VideoMeeting" session, then notifies the conversation list. Leaving the
 * screen resets that session's unread count. A tap opens a confirmation dialog, then starts either
 * a voice-meeting join or a video call, depending on the record's group id.
 */
package cn.velnonia.workgroup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.adapter.VideoMeettingRecordAdapter;
import cn.velnonia.swipeback.SwipeHelper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.PermissionUtils;
import cn.velnonia.webrtc.EmptyActivityToCallVideo;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import com.bytedance.applog.tracker.Tracker;

/**通话记录
 */
public class VideoMeettingRecordActivity extends RtxBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Kept for the dialogs and intents built inside anonymous listeners, where this would mean the
     * listener.
     */
    private Context context;
    private static final String TAG = "VideoMeettingRecordActivity";


    private ListView lv;
    private VideoMeettingRecordAdapter adapter;
    private TextView rightTv;
    private WebRtcDao webRtcDao;

    private SwipeHelper mSwipeHelper;


    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // These message codes all reload the records from the database.
            case 1304:
            case 1316:
            case 1317:
                initDatas();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_video_meetting_record);
        // The swipe helper receives onActivityCreate here and onPostCreate later. The second call
        // needs the content view that is set just before.
        mSwipeHelper = new SwipeHelper(this);
        mSwipeHelper.onActivityCreate();
        mSwipeHelper.setSwipeEdge(1);
        initViews();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeHelper.onPostCreate();
    }

    private void initViews() {
        TextView tvTitle = this.findViewById(R.id.titleName);
        tvTitle.setText("通话记录");
        this.findViewById(R.id.backIcon).setOnClickListener(this);
        lv = this.findViewById(R.id.systemList);
        lv.setOnItemClickListener(this);
        adapter = new VideoMeettingRecordAdapter(this);
        lv.setAdapter(adapter);
        rightTv = this.findViewById(R.id.rightTv);
        rightTv.setOnClickListener(this);
        rightTv.setTextColor(getResources().getColor(R.color.gp_color_hei));
        rightTv.setText("清空");
        rightTv.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up records added while another screen was in front.
        initDatas();
    }

    private void initDatas() {
        // The DAO is fetched here, and the clear dialog depends on this field being set by an
        // earlier resume.
        webRtcDao = WebRtcDao.getDBProxy(this);
        adapter.update(webRtcDao.findDatas(GpApplication.getInstance().selfInfo.getId()));
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.backIcon:
                this.finish();
                break;
            case R.id.rightTv:
                AlertDialog dialog = new AlertDialog(VideoMeettingRecordActivity.this);
                // Clearing happens only after confirmation; cancel only logs the click.
                dialog.builder().setTitle("提醒").setMsg("清空所有通话记录？").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        try {
                            // Deletes the records first, removes the conversation session, then
                            // reloads the adapter, which should now be empty. Message 2000 is then
                            // sent to the conversation screen. Any failure is printed and later
                            // steps are skipped.
                            webRtcDao.delAllInfos(GpApplication.getInstance().selfInfo.getId());
                            DatabaseHelper.getInstance(context).removeSessioin("VideoMeeting", GpApplication.getInstance().selfInfo.getId());
                            adapter.update(webRtcDao.findDatas(GpApplication.getInstance().selfInfo.getId()));
                            Message message = Message.obtain();
                            message.what = 2000;
                            GpApplication.getInstance().sendMessageToConversation(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }).show();
                break;
        }
    }

    @Override
    public void finish() {
        // Unread counts are cleared only when a user id is present. super.finish runs in either
        // case.
        if (GpApplication.getInstance().selfInfo.getId() != null) {
            WebRtcDao.getDBProxy(this).ClearUnRead(GpApplication.getInstance().selfInfo.getId());
            DatabaseHelper.getInstance(this).updateNearCount(GpApplication.getInstance().selfInfo.getId(), "VideoMeeting", 0);
        }
        super.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        if (adapter.getItem(position) != null) {
            WebRtcRecordData data = (WebRtcRecordData) adapter.getItem(position);
            // A tap does something only when the permission check returns false. A group record
            // (not "VIDEOCALL") with state "0" offers to join the voice meeting.
            if (data.getGroupId() != null && !data.getGroupId().equals("VIDEOCALL") && data.getState().equals("0") && !PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, true)) {
                AlertDialog dialog = new AlertDialog(context);
                dialog.builder().setTitle("提醒").setMsg("加入" + data.getTargetName() + "邀请您参加的语音会议?").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        GpApplication.getInstance();
                        Intent intent = new Intent(context, Gp_ZegoPhoneActivity.class);
                        intent.putExtra("roomUri", data.getRoomUri());
                        intent.putExtra("roomId", data.getRoomId());
                        intent.putExtra("discussionId", data.getDiscussionId());
                        intent.putExtra("groupId", data.getGroupId());
                        // Role "1" is used when this user created the meeting, and "2" for an
                        // invitee.
                        if (data.getIsSelfCreated().equals("1"))
                            intent.putExtra("role", "1");
                        else
                            intent.putExtra("role", "2");
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }).show();
            } else if (data.getGroupId() != null && data.getGroupId().equals("VIDEOCALL") && !PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, true)) {
                AlertDialog dialog = new AlertDialog(context);
                dialog.builder().setTitle("提醒").setMsg("给" + data.getTargetName() + "拨打视频电话?").setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        String callTargetHead = data.getTargetHead();
                        String callTargetName = data.getTargetName();
                        // The room id is split on "_" with the members at indexes 1 and 2. For
                        // x_A_B, when A is the current user the call goes to B, otherwise to A.
                        // Fewer than three parts throws.
                        String str[] = data.getRoomId().split("_");
                        String firstMember = str[1];
                        String secondMember = str[2];
                        String callTarget = "";
                        if (!firstMember.equals(GpApplication.getInstance().selfInfo.getId()))
                            callTarget = firstMember;
                        else
                            callTarget = secondMember;
                        // The record's group name field holds the flag; only "1" sets isBJM.
                        String isBJM = data.getGroupName();
                        boolean was_invite_bjy = false;
                        if (isBJM != null && isBJM.equals("1"))
                            was_invite_bjy = true;
                        Intent intent = new Intent(context, EmptyActivityToCallVideo.class);
                        // NEW_TASK is added to the call launcher intent.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("callTarget", callTarget);
                        intent.putExtra("targetName", callTargetName);
                        intent.putExtra("targetHead", callTargetHead);
                        intent.putExtra("isBJM", was_invite_bjy);
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                    }
                }).show();
            }

        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For the video-meeting request, when results are present and the permission check still
        // asks for permissions, a toast asks the user to grant them. Other request codes go to the
        // superclass.
        if (requestCode == PermissionUtils.PERMISSION_REQUEST_VIDEOMEETING) {
            if (grantResults.length > 0) {
                if (PermissionUtils.shouldRequestPermissionVIDEOMEETING(this, false)) {
                    Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
