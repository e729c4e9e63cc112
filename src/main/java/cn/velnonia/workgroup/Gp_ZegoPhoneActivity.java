/*
 * Runs a voice conference in which a web page in the WebView draws the member list and controls,
 * while the Zego audio room SDK carries the audio. onCreate loads the page and sets up the SDK.
 * When the page finishes loading, a JOIN request goes to the server through MarsServiceProxy, and
 * the room delegate is installed and the room logged into only if that request succeeds. Page
 * buttons call audioH5 through the "android" JavaScript bridge; it changes local audio, broadcasts
 * custom commands to everyone in memberMap and updates the page through JavaScript calls. Commands
 * from peers arrive in onRecvCustomCommand, memberMap follows onUserUpdate, and every exit path
 * ends in finish, which logs out of and releases the SDK.
 */
package cn.velnonia.workgroup;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.Toast;

import org.json.JSONObject;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.MyProgressDialog;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.ProtocolConst;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.cmdtask_video.CMD_QueryVideoConfPersons_TaskWrapper;
import cn.velnonia.mars.cmdtask_video.CMD_VideoConfOper_TaskWrapper;
import cn.velnonia.webrtc.DialogWebRtc;
import cn.velnonia.webrtc.MemberStateWhenSelect;
import cn.velnonia.webrtc.SelectWebRtcMemberActivity;
import cn.velnonia.webrtc.WebRtcDao;
import cn.velnonia.webrtc.WebRtcRecordData;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mars.xlog.Log;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zego.zegoaudioroom.ZegoAudioRoom;
import com.zego.zegoaudioroom.ZegoAudioRoomDelegate;
import com.zego.zegoaudioroom.ZegoAudioStream;
import com.zego.zegoaudioroom.ZegoAudioStreamType;
import com.zego.zegoaudioroom.ZegoLoginAudioRoomCallback;
import com.zego.zegoaudioroom.callback.ZegoCustomCommandDelegate;
import com.zego.zegoavkit2.audioaux.ZegoAudioAux;
import com.zego.zegoliveroom.entity.ZegoBigRoomMessage;
import com.zego.zegoliveroom.entity.ZegoRoomMessage;
import com.zego.zegoliveroom.entity.ZegoUser;
import com.zego.zegoliveroom.entity.ZegoUserState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Gp_ZegoPhoneActivity extends RtxBaseActivity implements View.OnClickListener {

    private RelativeLayout titlelayout;
    private WebView webview;
    private WebSettings settings;
    private UserInfo self;

    private ProgressDialog progressDialog;

    private ZegoAudioRoom zegoAudioRoom;
    /**
     * Keyed by user id, this map holds every member known in the room, self included once login
     * succeeds. Its values are the recipient list for every broadcast custom command, and its keys
     * build the pipe-joined id lists for mass mute. It is read on the JavaScript bridge thread and
     * written from SDK callbacks, so a concurrent map is used.
     */
    private Map<String, ZegoUser> memberMap = new ConcurrentHashMap<String, ZegoUser>();
    /**
     * Comes from the launching intent and names the room for the JOIN, LEAVE and END requests, the
     * SDK login and the member query.
     */
    public String roomId = null;
    private String discussionId = null;
    private String groupId = null;
    private String role = null;
    private WebRtcDao webrtcDao;

    /**
     * Built as "id|headId|name|role" and given to the SDK as this user's name, so each peer's page
     * receives the same four-part string through addUser when this user appears.
     */
    private String userInfo = null;
    /**
     * Set to true only after the server has accepted the JOIN request.
     */
    private boolean selfIsJoined = false; //若自己已加入过对讲房间，则为true

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_url_web_view);

        initView();

        initSDK();
    }

    private void initView() {

        // Raised before anything else is done; it is cleared again on JOIN failure, on leaving, on
        // ending and when the meeting is dissolved.
        GpApplication.isInMeeting = true;
        self = GpApplication.getInstance().selfInfo;
        webrtcDao = WebRtcDao.getDBProxy(mContext);
        roomId = getIntent().getStringExtra("roomId");
        discussionId = getIntent().getStringExtra("discussionId");
        groupId = getIntent().getStringExtra("groupId");
        role = getIntent().getStringExtra("role");
        // Must be built before initSDK runs, because initSDK passes it to setUser; onCreate keeps
        // that order by calling initView first.
        userInfo = self.getId() + "|" + self.getHeadID() + "|" + self.getName() + "|" + role;

        titlelayout = (RelativeLayout) findViewById(R.id.titleLayout);
        webview = (WebView) findViewById(R.id.webview);

        progressDialog = new MyProgressDialog(this);
        progressDialog.setCancelable(true);
        titlelayout.setVisibility(View.GONE);

        //获取WebView设置对象
        settings = webview.getSettings();
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //可以开多个窗口
        settings.setSupportMultipleWindows(true);
        //将数据库开启
        settings.setDatabaseEnabled(true);
        // 支持js
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        //将图片调整到合适的webview的大小
        settings.setLoadWithOverviewMode(true);
        // 注册java和js交互通道
        webview.addJavascriptInterface(this, "android");
        // The role is passed to the page as a query parameter, and caching is disabled above, so
        // each open fetches the page fresh.
        webview.loadUrl(GpApplication.getInstance().context.getString(R.string.gp_oa_base) + "/workCell/Voice-conference/index.html?phone=android&role=" + role);
        // This dialog replaces the one created above and is the one dismissed in onPageFinished.
        progressDialog = ProgressDialog.show(Gp_ZegoPhoneActivity.this, null, "页面加载中，请稍后..");

        webview.setWebChromeClient(new WebChromeClient());

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The loading dialog closes as soon as the page is ready.
                progressDialog.dismiss();

                // JOIN is sent only after the page has loaded, so the later addUser and mute calls
                // find the page's JavaScript functions in place.
                MarsServiceProxy.send(new CMD_VideoConfOper_TaskWrapper(roomId, "JOIN", null) {

                    @Override
                    public void onOK() {

                        //加入房间成功（有了roomId）
                        selfIsJoined = true;
                        // The delegate is installed before login so it is already in place when
                        // the SDK starts reporting users and commands for the room.
                        setupCallbacks();
                        login(roomId);

                    }

                    @Override
                    public void onError() {

                        // If the server rejects JOIN, the meeting flag is cleared and the screen
                        // closes through finish, which still logs out of and releases the SDK.
                        GpApplication.isInMeeting = false;
                        finish();
                    }
                });
            }
        });
    }

    // 登录房间
    private void login(String roomId) {

        // Turns on the per-user state updates that drive onUserUpdate, which keeps memberMap and
        // the page's member list current.
        zegoAudioRoom.setUserStateUpdate(true);
        new ZegoAudioAux().enableAux(false);

        zegoAudioRoom.enableMic(true);
        zegoAudioRoom.enableMicDevice(true);
        zegoAudioRoom.enableSelectedAudioRecord(0, 44100);
        // The built-in speaker starts off; the page's openSpeaker and closeSpeaker messages switch
        // it later.
        zegoAudioRoom.setBuiltinSpeakerOn(false);

        // With manual publishing off, the SDK publishes this user's audio by itself after login,
        // and no publish call is made here.
        zegoAudioRoom.setManualPublish(false);

        zegoAudioRoom.loginRoom(roomId, new ZegoLoginAudioRoomCallback() {
            @SuppressLint("DefaultLocale")
            @Override
            public void onLoginCompletion(int errorCode) {

                Log.i("login", errorCode + "");
                // An error code of 0 means the login succeeded; any other value only shows a toast
                // and leaves the screen open.
                if (errorCode == 0) // 登录成功
                {
                    ZegoUser zegoUser = new ZegoUser();
                    zegoUser.userID = self.getId();
                    zegoUser.userName = userInfo;

                    // Adding self under its own id puts this user in every broadcast list and lets
                    // the mass-mute loops filter self out by id.
                    memberMap.put(self.getId(), zegoUser);

                    // The speaker setting is applied again after login, so the speaker is off when
                    // the room starts.
                    zegoAudioRoom.setBuiltinSpeakerOn(false);

                    //新增自己
                    webview.post(new Runnable() {
                        @Override
                        public void run() {
                            webview.evaluateJavascript("javascript:addUser(" + JSONObject.quote(userInfo) + ")", new ValueCallback<String>() {

                                @Override
                                public void onReceiveValue(String value) {

                                }
                            });

                        }
                    });
                } else // 登录失败
                {
                    Toast.makeText(Gp_ZegoPhoneActivity.this, String.format("Login Error: %d", errorCode), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }

    private void initSDK() {

        // Points the SDK at its test environment before anything else in the SDK is set up.
        ZegoAudioRoom.setUseTestEnv(true);
        // The user identity is registered before the room object is created and initialised, with
        // userInfo as the user name peers will see.
        ZegoAudioRoom.setUser(self.getId(), userInfo);
        zegoAudioRoom = new ZegoAudioRoom();

        // Initialises the room SDK with a fixed app id and the sign key from ProtocolConst, using
        // this activity as the context.
        zegoAudioRoom.initWithAppId(3511027074L, ProtocolConst.signKey, this);
        zegoAudioRoom.enableAudioTrafficControl(true);
        zegoAudioRoom.setLatencyMode(4);
        zegoAudioRoom.enableAECWhenHeadsetDetected(true);

    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if (v.getId() == R.id.backIcon) {
            Gp_ZegoPhoneActivity.this.finish();
        }
    }

    /**
     * Runs on the JavaScript bridge thread and chooses an action by the message's prefix. Mute
     * changes are broadcast to every member, self included, and reflected on the local page
     * through optMute. An unknown message does nothing.
     */
    @JavascriptInterface
    public void audioH5(String msg) {
        if (msg.startsWith("openMic")) {
            // 手机端关闭自己麦克风,其实是关闭不了麦克风,只是让其静音

            zegoAudioRoom.enableMic(false);
            // The map's values are copied into an array to serve as the recipient list. The
            // command carries this user's id after a pipe, but receivers use the sender id that
            // the SDK reports.
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);
            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "静音|" + self.getId(), new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                    System.out.println(errorCode + ",," + roomID + "");
                }
            });

            // Despite the message name, this path disables the mic and then marks this user as
            // muted on the page, because "Open" selects perOpenMute.
            optMute(self.getId(), "Open");

        } else if (msg.startsWith("closeMic")) {
            // 手机端打开自己麦克风,其实是打开不了麦克风,只是让其不静音
            zegoAudioRoom.enableMic(true);
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);
            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "取消静音|" + self.getId(), new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                    System.out.println(errorCode + ",," + roomID + "");
                }
            });

            optMute(self.getId(), "Close");

        } else if (msg.startsWith("exitRoom")) {

            LeaveMeeting();

        } else if (msg.startsWith("disRoom")) {

            //如果是主持人结束会议，通知手机端退出
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);

            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "解散会议", new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                }
            });

            // The dissolve command goes out first, while still logged in. EndMeeting's callbacks
            // then call finish, which logs out of the room.
            EndMeeting();
        } else if (msg.startsWith("openSpeaker")) {
            // 开启扬声器
            zegoAudioRoom.setBuiltinSpeakerOn(true);

        } else if (msg.startsWith("closeSpeaker")) {
            // 关闭扬声器
            zegoAudioRoom.setBuiltinSpeakerOn(false);

        } else if (msg.startsWith("openAllMic")) {
            // 全体静音
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);
            // Joins every member id except this user's own with pipes. For example, members self,
            // "b" and "c" give "b|", then "b|c|", and the trim below leaves "b|c"; the order
            // follows the map's iteration.
            String muteIds = "";
            for (String userId : memberMap.keySet()) {
                if (!userId.equals(self.getId())) {
                    muteIds += userId + "|";
                }
            }
            // With self as the only member the string stays empty and is passed on as-is, so the
            // page receives an empty id list.
            if (muteIds.length() > 0) {
                muteIds = muteIds.substring(0, muteIds.length() - 1);
            }

            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "全体静音", new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                }
            });
            final String userIds = muteIds;

            // Only the local page is updated here. The local mic is left on; receivers mute their
            // own mics when the command reaches them.
            optMute(userIds, "Open");

        } else if (msg.startsWith("closeAllMic")) {
            // 取消全体静音
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);
            String muteIds = "";
            for (String userId : memberMap.keySet()) {
                if (!userId.equals(self.getId())) {
                    muteIds += userId + "|";
                }
            }
            if (muteIds.length() > 0) {
                muteIds = muteIds.substring(0, muteIds.length() - 1);
            }

            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "取消全体静音", new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                }
            });
            final String userIds = muteIds;

            optMute(userIds, "Close");


        } else if (msg.startsWith("moveRember")) {
            // 踢出会议成员
            String[] strUserIds = msg.split("\\|");
            // "moveRember|42" splits into ["moveRember", "42"], so the target id is at index 1; a
            // message with no pipe has no index 1, and the access throws.
            final String userId = strUserIds[1];

            // The removal is only announced. The named member leaves on its own side when the
            // command arrives, and this side's memberMap changes only through onUserUpdate.
            ZegoUser[] userlist = memberMap.values().toArray(new ZegoUser[0]);
            // 给所有人发自定义消息
            zegoAudioRoom.sendCustomCommand(userlist, "移出会议|" + userId, new ZegoCustomCommandDelegate() {

                @Override
                public void onSendCustomCommand(int errorCode, String roomID) {

                    System.out.println(errorCode + ",," + roomID + "");
                }
            });

        } else if (msg.startsWith("addRember")) {
            // Opens the member picker after asking the server who is already in the room.
            queryConfMembers();
        }
    }

    // 禁言
    public void optMute(final String userIds, String action) {
        // "Open" calls the page's perOpenMute and "Close" calls perCloseMute; any other action is
        // ignored. userIds may be a single id or a pipe-joined list of ids.
        if (action.equals("Open")) {

            // The call is posted so that it runs on the WebView's thread whichever thread optMute
            // is called from.
            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript("javascript:perOpenMute(" + JSONObject.quote(userIds) + ")", new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        } else if (action.equals("Close")) {

            webview.post(new Runnable() {
                @Override
                public void run() {
                    webview.evaluateJavascript("javascript:perCloseMute(" + JSONObject.quote(userIds) + ")", new ValueCallback<String>() {

                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }
    }

    private void setupCallbacks() {

        zegoAudioRoom.setAudioRoomDelegate(new ZegoAudioRoomDelegate() {
            @Override
            public void onStreamUpdate(ZegoAudioStreamType type, ZegoAudioStream stream) {

                System.out.println(type + "," + stream.getStreamId() + "," + stream.getUserId());
            }

            @Override
            public void onStreamExtraInfoUpdated(ZegoAudioStream[] streams, String roomID) {

            }

            @Override
            public void onUserUpdate(ZegoUserState[] userList, int updateType) {

                // Each entry with updateFlag 1 is treated as an arrival and any other value as a
                // departure.
                for (final ZegoUserState user : userList) {
                    System.out.println(user.userName + "; updateFlag: " + (user.updateFlag == 1 ? "Add" : "Delete"));

                    // 新增用户
                    if (user.updateFlag == 1) {

                        System.out.println(memberMap.size() + ",," + memberMap.get(user.userID));

                        // Ids already in the map are skipped, so self (added at login) and
                        // repeated arrival reports do not add duplicate rows to the page.
                        if (memberMap.get(user.userID) == null) {
                            ZegoUser zegoUser = new ZegoUser();

                            zegoUser.userID = user.userID;
                            zegoUser.userName = user.userName;

                            // The peer's SDK user name is that peer's full userInfo string, and it
                            // is passed whole to addUser.
                            memberMap.put(user.userID, zegoUser);

                            //新增某个人
                            webview.post(new Runnable() {
                                @Override
                                public void run() {
                                    webview.evaluateJavascript("javascript:addUser(" + JSONObject.quote(user.userName) + ")", new ValueCallback<String>() {

                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                                }
                            });

                        }

                    } else {

                        // 删除用户
                        memberMap.remove(user.userID);
                        // A departure removes the member from the map first, so later broadcasts
                        // skip that member, and then passes only the user id to the page's
                        // delUser.
                        webview.evaluateJavascript("javascript:delUser(" + JSONObject.quote(user.userID) + ")", new ValueCallback<String>() {

                            @Override
                            public void onReceiveValue(String value) {

                            }
                        });
                    }
                }
            }

            @Override
            public void onRecvRoomMessage(String roomId, ZegoRoomMessage[] messageList) {
                // 房间信息推送

            }

            @Override
            public void onRecvBigRoomMessage(String roomId, ZegoBigRoomMessage[] messageList) {


            }

            @Override
            public void onKickOut(int reason, String roomId) {


                // A kick-out is only logged; this path does not leave the room or close the
                // screen.
                System.out.println(roomId + reason);
            }

            // userID is the sender of the command. The single-mute commands use that sender id
            // rather than the id inside the command text.
            @Override
            public void onRecvCustomCommand(String roomID, String userID, String userName, String command) {


                System.out.println(userID + "," + roomID + "," + command);

                // 其他静音操作
                if (command.startsWith("静音")) {
                    // 其他人静音
                    optMute(userID, "Open");
                } else if (command.startsWith("取消静音")) {
                    // 其他人取消静音
                    optMute(userID, "Close");
                } else if (command.equals("全体静音")) {
                    // 全体静音

                    //如果不是当前用户，则关闭麦克风
                    if (!self.getId().equals(userID)) {
                        // The sender keeps its mic, and every other receiver disables its own.
                        zegoAudioRoom.enableMic(false);
                    }

                    // The list leaves out the sender rather than this user. With members a, b and
                    // c and sender a, the page receives "b|c" on every receiver, including b and c
                    // themselves.
                    String muteIds = "";
                    for (String userId : memberMap.keySet()) {

                        if (!userId.equals(userID)) {
                            muteIds += userId + "|";
                        }
                    }
                    if (muteIds.length() > 0) {
                        muteIds = muteIds.substring(0, muteIds.length() - 1);
                    }

                    final String userIds = muteIds;

                    optMute(userIds, "Open");

                } else if (command.equals("取消全体静音")) {
                    // 取消全体静音
                    //如果不是当前用户，则打开麦克风
                    if (!self.getId().equals(userID)) {
                        zegoAudioRoom.enableMic(true);
                    }

                    String muteIds = "";
                    for (String userId : memberMap.keySet()) {

                        if (!userId.equals(userID)) {
                            muteIds += userId + "|";
                        }
                    }
                    if (muteIds.length() > 0) {
                        muteIds = muteIds.substring(0, muteIds.length() - 1);
                    }

                    final String userIds = muteIds;

                    optMute(userIds, "Close");

                } else if (command.startsWith("移出会议")) {
                    // 移除会议成员

                    String[] strUserIds = command.split("\\|");
                    final String moveId = strUserIds[1];

                    // Only the member named in the command leaves; every other receiver ignores
                    // it.
                    if (self.getId().equals(moveId)) {
                        // 如果是自己，退出房间
                        LeaveMeeting();
                    }
                } else if (command.startsWith("解散会议")) {
                    // 解散会议
                    GpApplication.isInMeeting = false;
                    // Dissolving closes the screen directly, without sending a LEAVE request.
                    Gp_ZegoPhoneActivity.this.finish();
                }
            }

            @Override
            public void onUpdateOnlineCount(String roomID, int count) {

                System.out.println(count);
            }

            @Override
            public void onDisconnect(int errorCode, String roomID) {


                // A lost connection is handled as leaving: LEAVE is sent and the screen closes in
                // either outcome.
                System.out.println(roomID + errorCode);
                // 退出房间
                LeaveMeeting();
            }

        });
    }

    //查询参会人员
    public void queryConfMembers() {

        MarsServiceProxy.send(new CMD_QueryVideoConfPersons_TaskWrapper(roomId) {

            @Override
            public void onOK() {

                ArrayList<String> memberIdsAdded = new ArrayList();
                for (MemberStateWhenSelect m : confMembers) {
                    System.out.println("m.getId()====" + m.getId() + "m.getState()==" + m.getState());
                    // The member state is a pipe-separated string whose first field is checked;
                    // for example, "IN|x" gives "IN", and only such members go into the already-in
                    // list handed to the picker.
                    String flag = m.getState().split("\\|")[0];
                    System.out.println(flag);

                    if (flag.equals("IN")) {
                        memberIdsAdded.add(m.getId());
                    }
                }
                Intent intent = new Intent(Gp_ZegoPhoneActivity.this, SelectWebRtcMemberActivity.class);
                intent.putExtra("memberIdsAdded", memberIdsAdded);
                intent.putExtra("groupId", groupId);
                intent.putExtra("roomId", roomId);
                // The picker is started with request code 0 and receives the already-in ids, the
                // group and the room.
                startActivityForResult(intent, 0);
                Log.i("Gp_ZegoPhoneActivity", memberIdsAdded.toString());
            }

            @Override
            public void onError() {

                //更新数据库，更改会议状态
                WebRtcRecordData webrtcRecordData = webrtcDao.findData(self.getId(), roomId);
                if (webrtcRecordData != null) {
                    webrtcRecordData.setState("1");
                    webrtcRecordData.setTime(msgTime);
                    webrtcDao.updateData(webrtcRecordData);
                }

                DialogWebRtc dialog = new DialogWebRtc(Gp_ZegoPhoneActivity.this, "会议已结束，点击确认退出。", false, false);
                dialog.setCanceledOnTouchOutside(false);
                // The dialog can't be dismissed by touch or back, so the only way out is its
                // confirm button, which closes this screen.
                dialog.setCancelable(false);
                dialog.show();
                dialog.setClickListener(new DialogWebRtc.ClickListenerInterface() {

                    @Override
                    public void Ensure() {
                        Gp_ZegoPhoneActivity.this.finish();
                        Message msg = new Message();
                        msg.what = 1317;
                        sendMessage(msg);
                    }

                    @Override
                    public void Cancel() {

                    }
                });
            }
        });
    }

    // 退出房间
    public void LeaveMeeting() {

        // The screen closes whether LEAVE succeeds or fails. The meeting flag is cleared at once,
        // before the server answers.
        MarsServiceProxy.send(new CMD_VideoConfOper_TaskWrapper(roomId, "LEAVE", null) {

            @Override
            public void onOK() {

                Gp_ZegoPhoneActivity.this.finish();
            }

            @Override
            public void onError() {

                Gp_ZegoPhoneActivity.this.finish();
            }
        });
        GpApplication.isInMeeting = false;
    }

    // 主持人手机端退出并结束会议
    public void EndMeeting() {

        // Only a successful END updates the local record, with state "1" and the operation time; a
        // failed END just closes the screen.
        MarsServiceProxy.send(new CMD_VideoConfOper_TaskWrapper(roomId, "END", null) {

            @Override
            public void onOK() {
                // 更新数据库
                WebRtcRecordData webrtcRecordData = webrtcDao.findData(self.getId(), roomId);
                if (webrtcRecordData != null) {
                    webrtcRecordData.setState("1");
                    webrtcRecordData.setTime(operTime);
                    webrtcDao.updateData(webrtcRecordData);
                }
                Gp_ZegoPhoneActivity.this.finish();
            }

            @Override
            public void onError() {

                Gp_ZegoPhoneActivity.this.finish();
            }
        });
        GpApplication.isInMeeting = false;
    }

    @Override
    public void finish() {

        // Every exit path reaches this method. Logout comes before unInit so that the room is left
        // while the SDK is still initialised.
        zegoAudioRoom.logoutRoom();
        zegoAudioRoom.unInit();

        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning false without calling super means the default back handling never starts, so
        // the back key does not close the meeting; leaving goes through the page's exit or
        // dissolve controls.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return false;
    }


    @Override
    public void processMessage(Message msg) {

    }


}
