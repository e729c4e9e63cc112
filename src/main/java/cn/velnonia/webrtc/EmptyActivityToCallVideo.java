/*
 * A screen with no content that starts a video call to the target described in its intent extras.
 * On a mobile-only connection it first shows a data-usage warning; otherwise it creates the call
 * at once. createVideoCall builds a UserInfo and sends a create-call task through
 * MarsServiceProxy. The task's onOK and onError callbacks end this activity either way.
 */
package cn.velnonia.webrtc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_CreateVideoCall_TaskWrapper;
import cn.velnonia.tools.AlertDialog;
import cn.velnonia.tools.NetWorkUtil;

import com.bytedance.applog.tracker.Tracker;

public class EmptyActivityToCallVideo extends Activity {

    /**
     * Holds this activity for the Toast in onError; onCreate sets it before any call task is sent.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The cancel choice finishes this activity. Confirming, or having no mobile-only
        // connection, leaves it open until the call request is answered.
        if (NetWorkUtil.isNetworkConnOnlyMobile(this)) {
            new AlertDialog(this)
                    .builder()
                    .setTitle("提醒")
                    .setMsg("在移动网络环境下会影响视频和音频质量，并产生手机流量")
                    .setPositiveButton("确定",new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Tracker.onClick(v);
                            createVideoCall();
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    finish();
                }
            }).show();
        }else {
            createVideoCall();
        }
    }

    private void createVideoCall(){
        // Missing string extras give null fields in the UserInfo; a missing isBJM defaults to
        // false.
        String targetId = getIntent().getStringExtra("callTarget");
        String targetHead = getIntent().getStringExtra("targetHead");
        String targetName = getIntent().getStringExtra("targetName");
        boolean bjm = getIntent().getBooleanExtra("isBJM", false);

        UserInfo info = new UserInfo();
        info.setId(targetId);
        info.setHeadID(targetHead);
        info.setName(targetName);
        info.setBJM(bjm);

        // A created call opens the call screen, which rings until the peer answers; a failed one
        // is told and closes this screen.
        CMD_CreateVideoCall_TaskWrapper taskWrapper = new CMD_CreateVideoCall_TaskWrapper(info) {
            @Override
            public void onOK() {
                // roomId is read from the task wrapper once the call has been created, and is
                // passed on together with the target's info.
                startActivity(new Intent(EmptyActivityToCallVideo.this, VideoCallActivity.class)
                        .putExtra("other", info).putExtra("roomId", roomId));
                // Finishing after starting the call screen removes this screen from the back
                // stack, so going back from the call does not land here.
                finish();
            }

            @Override
            public void onError() {
                Toast.makeText(context, "创建失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        };
        // Sending only queues the task; this method returns at once, and the result arrives later
        // through onOK or onError.
        MarsServiceProxy.send(taskWrapper);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
