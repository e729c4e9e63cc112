/*
 * Connects remote callers to the Mars networking layer. send builds an StnLogic task, files the
 * caller's wrapper under the task id in a static map and starts the task. The stn callbacks
 * req2Buf, buf2Resp and onTaskEnd look that wrapper up to encode, decode and finish the task, and
 * onTaskEnd removes the entry. Login state lives in selfInfo: setAccountInfo fills it, the
 * long-link identify callbacks build the auth packet from it and set the login flag from the
 * reply, and reportConnectInfo clears it on several statuses. Pushes and internal events go to
 * registered filters in order until one claims them, and other effects reach the app as broadcasts
 * to NotifyReceiver.
 */
package cn.velnonia.mars;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.Packet;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.workgroup.MarsPushMessageFilter;
import cn.velnonia.workgroup.MarsService;
import cn.velnonia.workgroup.MarsTaskWrapper;
import cn.velnonia.workgroup.R;

import com.google.protobuf.nano.MessageNano;
import com.tencent.mars.BaseEvent;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;
import com.tencent.mars.xlog.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MarsServiceStub extends MarsService.Stub implements AppLogic.ICallBack, SdtLogic.ICallBack, StnLogic.ICallBack {

    private static final String TAG = "cn.velnonia.mars.MarsServiceStub";

    /**
     * Manufacturer and model joined by a dash; handed to the stn layer through info and
     * getDeviceType.
     */
    public static final String DEVICE_NAME = Build.MANUFACTURER + "-" + Build.MODEL;
    /**
     * Built from the SDK level, e.g. "android-28" when SDK_INT is 28.
     */
    public static String DEVICE_TYPE = "android-" + Build.VERSION.SDK_INT;

    private Context context;

    /**
     * Static, so every instance shares it. Entries are added in send and removed in cancel, in
     * onTaskEnd, or when a wrapper's buf2resp throws RemoteException. A concurrent map because the
     * stn layer runs tasks on its own threads and calls back from there.
     */
    private static Map<Integer, MarsTaskWrapper> TASK_ID_TO_WRAPPER = new ConcurrentHashMap<>();

    private final MarsServiceProfile profile;

    /**
     * Returned to AppLogic by getAccountInfo; only uin and userName are ever set, both in
     * setAccountInfo.
     */
    private AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo();

    // 登录用户自身的信息
    private UserInfo selfInfo = new UserInfo();

    @SuppressWarnings("unused")
    private boolean networkConnected = false;

    private AppLogic.DeviceInfo info = new AppLogic.DeviceInfo(DEVICE_NAME, DEVICE_TYPE);

    /**
     * Delivery order is registration order; registerPushMessageFilter moves a filter that is
     * already present to the end.
     */
    private ConcurrentLinkedQueue<MarsPushMessageFilter> filters = new ConcurrentLinkedQueue<>();

    /**
     * Throttles login broadcasts in makesureAuthed. Starting at 0 makes the first unauthenticated
     * call always broadcast.
     */
    private long lastSendLoginTime;
    /**
     * Counts pushes that no filter claimed and is shown in the notification text. Static, so it
     * survives new instances; reset only when setAccountInfo gets a nonzero uin.
     */
    private static int unHandlerMessage;


    public MarsServiceStub(Context context, MarsServiceProfile profile) {
        this.context = context;
        this.profile = profile;
        this.lastSendLoginTime = 0;
    }

    @Override
    public int send(MarsTaskWrapper wrapper, Bundle settings) throws RemoteException {

        // taskID, read below for the map key and the return value, comes from this constructed
        // task.
        StnLogic.Task task = new StnLogic.Task(1, 0, "", null);

        String host = settings.getString("host");
        String cgi_path = settings.getString("cgi_path");

        task.shortLinkHostList = new ArrayList<>();
        task.shortLinkHostList.add(host);
        task.cgi = cgi_path;

        boolean shortSupport = settings.getBoolean("short_support", true);
        boolean longSupport = settings.getBoolean("long_support", false);

        // 1: 短链, 2: 长链, 3: 长短链均可
        if (shortSupport && longSupport) {
            task.channelSelect = 3;
        } else if (shortSupport) {
            task.channelSelect = 1;
        } else if (longSupport) {
            task.channelSelect = 2;
        } else {
            Log.e(TAG, "invalid channel strategy");
            // Thrown before the wrapper is stored, so a rejected request leaves no map entry.
            throw new RemoteException("Invalid Channel Strategy");
        }

        task.sendOnly = settings.getBoolean("send_only", false);
        task.needAuthed = settings.getBoolean("need_authed", true);

        // -1 is the "not given" marker; without cmd_id the task keeps the cmdID set by its
        // constructor.
        int inputCmdID = settings.getInt("cmd_id", -1);

        if (-1 != inputCmdID) {
            task.cmdID = inputCmdID;
        }

        // Stored before startTask so the wrapper is already findable when the stn layer calls
        // req2Buf for this id.
        TASK_ID_TO_WRAPPER.put(task.taskID, wrapper);

        Log.i(TAG, "now start task with id %d", task.taskID);
        StnLogic.startTask(task);

        // Only logged: the task id is returned whether or not the stn layer holds the task.
        if (StnLogic.hasTask(task.taskID)) {
            Log.i(TAG, "stn task started with id %d", task.taskID);
        } else {
            Log.e(TAG, "stn task start failed with id %d", task.taskID);
        }

        return task.taskID;  // 发送任务开始调度，发送、接收处理在stn上进行线程管理，并通过MarsTaskWrapper给自己发回调
    }

    @Override
    public void cancel(int taskID) throws RemoteException {
        Log.d(TAG, "cancel wrapper with taskID=%d using stn stop", taskID);

        // If onTaskEnd still arrives for this id after the removal, it finds no wrapper, logs a
        // warning and returns 0.
        StnLogic.stopTask(taskID);
        TASK_ID_TO_WRAPPER.remove(taskID);
    }

    @Override
    public void registerPushMessageFilter(MarsPushMessageFilter filter) throws RemoteException {
        // Removing first keeps each filter in the queue at most once.
        filters.remove(filter);
        filters.add(filter);
    }

    @Override
    public void unregisterPushMessageFilter(MarsPushMessageFilter filter) throws RemoteException {
        filters.remove(filter);
    }

    @Override
    public void setAccountInfo(long uin, String userName, String pwd, String deviceId, String sessionKey)
    {
        // Only uin and userName reach the stn account info; password, device id and session key go
        // to selfInfo for the identify packet.
        accountInfo.uin = uin;
        accountInfo.userName = userName;
        selfInfo.setLoginName(userName);
        selfInfo.setPwd(pwd);
        selfInfo.setDeviceId(deviceId);
        selfInfo.setToken(sessionKey);

        // A nonzero uin marks the user logged in at once, before any long-link identify reply, and
        // clears the unread counter.
        if (uin != 0) {
            selfInfo.setLogin(true);

            unHandlerMessage = 0;

            // Posts under id 1001, the same id onPush uses, so the later unread-count notification
            // replaces this one.
            if(Build.VERSION.SDK_INT >= 26) {
                // 创建通知通道
                NotificationChannel notificationChannel = new NotificationChannel("workgroup", CoreService.class.getName(), NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification;
                Intent intentNotification = new Intent()
                        .setClassName(
                                context.getPackageName(),
                                GpApplication.getInstance().getPushClass()
                        );
                intentNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
                notification = builder.setChannelId("workgroup")
                        .setSmallIcon(R.mipmap.gp_ic_launcher)
                        .build();
                notificationManager.notify(1001, notification);
            }



        } else {
            // uin 0 marks the user logged out locally; the credentials set above are kept.
            selfInfo.setLogin(false);
        }
    }


    @Override
    public void setForeground(int isForeground) {
        // Only 1 means foreground; every other value is passed on as background.
        BaseEvent.onForeground(isForeground == 1);
    }

    @Override
    public boolean makesureAuthed() {

        if (selfInfo.isLogin()) { // 已登录
            Log.d(TAG, "makesureAuthed true");
            return true;
        }

        // Example: lastSendLoginTime 10000 and now 12500 give 2500, not over 3000, so nothing is
        // sent; at now 13001 the broadcast goes out and the stamp moves to 13001.
        long now = System.currentTimeMillis();

        // 3秒之内不重复发送登录请求
        if (now - lastSendLoginTime > 3 * 1000) {
            Log.d(TAG, "makesureAuthed login");
            // NotifyReceiver turns this action into a "login" serviceAction.
            Intent gpservice = new Intent(context, NotifyReceiver.class);
            gpservice.setAction("gp_notification_login");
            context.sendBroadcast(gpservice);
            lastSendLoginTime = now;
        } else {
            Log.d(TAG, "makesureAuthed delay");
        }

        // Returns false whenever not logged in, including right after a broadcast, because login
        // finishes asynchronously.
        return false;
    }

    @Override
    public void onPush(int cmdid, byte[] data) {

        Log.d(TAG, "onPush " + cmdid);

        // cmdid is only logged; every push is handed to the filters as event 10001.
        boolean succ = false;

        // 所有推送消息都以 10001 分发给过滤器
        for (MarsPushMessageFilter filter : filters) {

            try {
                // The first filter that returns true claims the message and stops the loop. A
                // filter whose remote call throws is skipped.
                if (filter.onRecv(10001, data)) {
                    succ = true;
                    break;
                }

            } catch (RemoteException e) {
                // just continue
            }
        }

        // Unclaimed on API 26+: the counter grows and an ongoing notification shows it, then the
        // method returns without a broadcast. Below 26: a restart broadcast makes NotifyService
        // re-register its 10001 and 10006 listeners.
        if (!succ) {
            Log.d(TAG, "onPush " + cmdid + " failure");
            if (Build.VERSION.SDK_INT >= 26) {
                unHandlerMessage++;

                NotificationChannel notificationChannel = new NotificationChannel("workgroup", CoreService.class.getName(), NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                Notification notification;
                Intent intentNotification = new Intent()
                        .setClassName(
                                context.getPackageName(),
                                GpApplication.getInstance().getPushClass()
                        );
                intentNotification.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                Notification.Builder builder = new Notification.Builder(context.getApplicationContext());
                // Example: after the third unclaimed push the text reads "您收到3条新消息".
                notification = builder.setContentTitle("")
                        .setContentText("您收到" + unHandlerMessage + "条新消息")
                        .setChannelId("workgroup")
                        .setSmallIcon(R.mipmap.gp_ic_launcher)
                        .setOngoing(true)
                        .setContentIntent(PendingIntent.getActivity(context, 0, intentNotification, PendingIntent.FLAG_UPDATE_CURRENT))
                        .build();
                notificationManager.notify(1001, notification);
                return;
            }
            Intent gpservice = new Intent(context, NotifyReceiver.class);
            gpservice.setAction("gp_notification_restart");
            context.sendBroadcast(gpservice);
        }
    }

    /**
     * 内部事件分发点,
     * 内部产生的跟app相关的事件都通过这里推出去
     *
     * @param event   事件编号
     * @param payload 事件内容
     */
    public void onPushSelf(int event, byte[] payload) {
        // Unlike onPush, the event code is passed through unchanged, and an event no filter claims
        // is dropped without a notification or broadcast.
        Log.d(TAG, "onPushSelf " + event);

        for (MarsPushMessageFilter filter : filters) {

            try {
                if (filter.onRecv(event, payload))
                    break;

            } catch (RemoteException e) {
                // just continue
            }
        }
    }

    @Override
    public void trafficData(int send, int recv) {
        // Payload is four comma-separated counters: a non-mobile pair, then a mobile pair, each as
        // recv then send. Example: recv 300 and send 120 give "0,0,300,120" on mobile only and
        // "300,120,0,0" otherwise.
        if (NetWorkUtil.isNetworkConnOnlyMobile(context)) {
            onPushSelf(10002, String.format("0,0,%d,%d", recv, send).getBytes(Charset.forName("UTF-8")));
        } else {
            onPushSelf(10002, String.format("%d,%d,0,0", recv, send).getBytes(Charset.forName("UTF-8")));
        }
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {

        Log.i(TAG, "reportConnectInfo status:" + status + ", longlinkstatus:" + longlinkstatus);

        // Payload is "HH:mm:ss,status,longlinkstatus" in local time, e.g. "14:05:09,4,0".
        onPushSelf(10003, (new SimpleDateFormat("HH:mm:ss").format(new Date()) + "," + status + "," + longlinkstatus).getBytes(Charset.forName("UTF-8")));

        // Statuses -1, 0, 1, 2, 3 and 5 clear the login flag, so the next makesureAuthed can
        // broadcast a login again. Status 4 leaves login as is, and other values change nothing.
        switch (status) {
            case 0:
            case -1:
            case 1:
            case 2:
            case 3:
            case 5:
                selfInfo.setLogin(false);
                networkConnected = false;
                break;

            case 4:
                networkConnected = true;
                break;

            default:
                break;
        } //end of switch

        // Sent for every status, including those the switch ignores; the receiver decides what
        // each one means for the UI.
        Intent gpservice = new Intent(context, NotifyReceiver.class);
        gpservice.setAction("gp_notification_netChange");
        gpservice.putExtra("status", status);
        context.sendBroadcast(gpservice);
    }

    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream _identifyReqBuffer, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID) {

        Log.i(TAG, "getLongLinkIdentifyCheckBuffer cmdid:" + String.valueOf(reqRespCmdID[0]));
        // With no login name, ECHECK_NEXT is returned and neither buffer is written.
        if (selfInfo.getLoginName() == null || selfInfo.getLoginName().isEmpty()) {
            // 没有登录用户时
            return StnLogic.ECHECK_NEXT;
        }

        // 认证命令
        reqRespCmdID[0] = 21;

        Packet.DataPacket data = new Packet.DataPacket();

        data.type = 0;
        data.flow = 0;
        data.pack = 0;
        data.cmdCode = 21;
        data.originId = "00000";
        data.targetId = "00001";
        // Whole seconds since the epoch, e.g. 1234567 ms becomes 1234.
        data.msgTime = Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000));
        Packet.SubField subfield = new Packet.SubField();
        // Positional order: login name, password, device type, device id, push id, version, token.
        subfield.fields = new String[]{selfInfo.getLoginName(), selfInfo.getPwd(), GpApplication.getInstance().deviceType, selfInfo.getDeviceId(), GpApplication.getInstance().pushId, GpApplication.getInstance().version, selfInfo.getToken()};
        data.subField = subfield;

        Packet.DataPacketRequest packetRequest = new Packet.DataPacketRequest();
        packetRequest.session = "0.0.0.0:0000:0:00000000001";
        packetRequest.dp = data;

        Log.i(TAG, "getLongLinkIdentifyCheckBuffer cmdCode:" + data.cmdCode + ", msgTime:" + data.msgTime);

        try {
            // 认证请求打包
            _identifyReqBuffer.write(MessageNano.toByteArray(packetRequest));
        } catch (Exception e) {
            // ignore
        }

        return StnLogic.ECHECK_NOW;
    }

    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] _hashCodeBuffer) {
        try {
            //认证解包
            Packet.DataPacketListResponse auth = Packet.DataPacketListResponse.parseFrom(buffer);
            // Only the first packet of the reply is read, and only the first subfield decides the
            // result.
            Packet.DataPacket authDataPacket = auth.list[0];
            Log.i(TAG, "onLongLinkIdentifyResp cmdCode:" + authDataPacket.cmdCode + ", msgTime:" + authDataPacket.msgTime);

            List<String> feilds = Arrays.asList(authDataPacket.subField.fields);
            // "S" means success. Login is set before requestDoSync, whose own login check would
            // otherwise stop the sync broadcast.
            if (feilds.get(0).equals("S")) {
                selfInfo.setLogin(true);
                requestDoSync();
                Intent gpservice = new Intent(context, NotifyReceiver.class);
                gpservice.setAction("gp_notification_login_success");
                context.sendBroadcast(gpservice);
            } else {
                selfInfo.setLogin(false);
            }
            return selfInfo.isLogin();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

    @Override
    public void requestDoSync() {
        Log.i(TAG, "requestDoSync");
        // Without login nothing is sent.
        if (selfInfo.isLogin()) {
            Intent gpservice = new Intent(context, NotifyReceiver.class);
            gpservice.setAction("gp_notification_sync");
            context.sendBroadcast(gpservice);
        }
    }

    @Override
    public String[] requestNetCheckShortLinkHosts() {
        // No hosts are offered for short-link net checks.
        return new String[0];
    }

    @Override
    public boolean isLogoned() {
        return selfInfo.isLogin();
    }

    @Override
    public int onTaskEnd(int taskID, Object userContext, int errtype, int errCode) {

        // Removed rather than read, so the id is released even when the remote callback throws.
        // The stn layer always gets 0 back.
        MarsTaskWrapper wrapper = TASK_ID_TO_WRAPPER.remove(taskID);

        if (null == wrapper) {
            Log.w(TAG, "stn task onTaskEnd callback may fail, null wrapper, taskID=%d", taskID);
            return 0;
        }

        try {
            wrapper.onTaskEnd(errtype, errCode);
        } catch (RemoteException e) {
            // just log
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect) {

        // Read with get, not remove, because buf2Resp and onTaskEnd still need the entry for this
        // task.
        MarsTaskWrapper wrapper = TASK_ID_TO_WRAPPER.get(taskID);

        if (null == wrapper) {
            Log.e(TAG, "invalid req2Buf for task, taskID=%d", taskID);
            return false;
        }

        // Any failure to build or write the request, remote or local, makes the stn layer see
        // false.
        try {

            byte[] buffer = wrapper.req2buf();
            reqBuffer.write(buffer);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "task wrapper req2buf failed for short, check your encode process");
            return false;
        }

        return true;
    }

    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect) {

        MarsTaskWrapper wrapper = TASK_ID_TO_WRAPPER.get(taskID);

        if (null == wrapper) {
            Log.e(TAG, "buf2Resp: wrapper not found for stn task, taskID=%d", taskID);
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }

        // Default result when the wrapper cannot answer; otherwise the wrapper's code is returned
        // unchanged.
        int ret = StnLogic.RESP_FAIL_HANDLE_TASK_END;

        try {
            ret = wrapper.buf2resp(respBuffer, channelSelect);

        } catch (RemoteException e) {

            // remote wrapper disconnect
            Log.e(TAG, "remote wrapper disconnected, clean this context, taskID=%d", taskID);
            // The caller's process is gone, so the entry is removed here; a later onTaskEnd for
            // this id finds nothing and returns early.
            TASK_ID_TO_WRAPPER.remove(taskID);
            return StnLogic.RESP_FAIL_HANDLE_TASK_END;
        }

        return ret;
    }

    @Override
    public void reportTaskProfile(String taskString) {
        Log.d(TAG, "reportTaskProfile:" + taskString);
        // Goes to the filters as internal event 10004; signal detect results below use 10005.
        onPushSelf(10004, taskString.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public void reportSignalDetectResults(String resultsJson) {
        onPushSelf(10005, resultsJson.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public String[] onNewDns(String host) {
        return null;
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public int getClientVersion() {
        // The version reported to the stn layer is the profile's product id.
        return profile.productID();
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return info;
    }

    @Override
    public String getAppFilePath() {
        // A "workgroup" folder under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/workgroup";
    }
}
