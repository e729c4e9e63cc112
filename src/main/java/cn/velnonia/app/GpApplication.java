/*
 * Serves as one shared object that a host Android application drives through its own lifecycle
 * callbacks. onCreate records the context, loads native libraries, installs the crash handler and
 * stores push settings. Only in the main process, whose name has no colon, it also sets up the
 * SDKs, the database, the service proxies, the two saver threads and notifications. Activities and
 * fragments register themselves so that one Handler can pass every Message to all of them. Login,
 * logout, foreground/background switches and group opening go out as command tasks through
 * MarsServiceProxy, while credentials are cached in fields and mirrored to DataHelper storage.
 */
package cn.velnonia.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.velnonia.app.handler.CrashHandler;
import cn.velnonia.data.dao.GroupDao;
import cn.velnonia.data.infos.Bean;
import cn.velnonia.data.infos.Group;
import cn.velnonia.data.infos.UserInfo;
import cn.velnonia.data.trans.DataSaver;
import cn.velnonia.data.trans.MessageSaver;
import cn.velnonia.data.var.BroadListener;
import cn.velnonia.data.var.UnReadNum;
import cn.velnonia.mars.CoreService;
import cn.velnonia.mars.MarsServiceProxy;
import cn.velnonia.mars.NotifyReceiver;
import cn.velnonia.mars.NotifyServiceProxy;
import cn.velnonia.mars.cmdtask_group.CMD_QueryAllGroups_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_Foreground_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_Login_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_Logout_TaskWrapper;
import cn.velnonia.mars.cmdtask_login.CMD_Sleep_TaskWrapper;
import cn.velnonia.scroll.content.RtxBaseFragment;
import cn.velnonia.service.PlayerService;
import cn.velnonia.tools.DataHelper;
import cn.velnonia.tools.DatabaseHelper;
import cn.velnonia.tools.NetWorkUtil;
import cn.velnonia.webrtc.EmptyActivityToSWA;
import cn.velnonia.workgroup.R;
import cn.velnonia.workgroup.RtxBaseActivity;
import cn.velnonia.workgroup.RtxGroupActivity;

import com.baidu.mapapi.SDKInitializer;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pili.pldroid.streaming.StreamingEnv;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * context, dataHelper, dbhelper and the notification objects stay null until onCreate runs, so
 * most instance methods expect onCreate to have been called on the instance from getInstance.
 */
public class GpApplication {
    private static final String TAG="cn.velnonia.app.GpApplication";
    private static GpApplication gpApplication;
    /**
     * Starts false, so the first mainActivityOnResume counts as a switch from background and sends
     * the foreground command; moveToBack sets it back to false.
     */
    public boolean isForeground = false;
    public DataHelper dataHelper;
    public Context context;
    /**
     * Set to true by showVideoInvite just before the call screen is started; nothing in this class
     * sets it back to false.
     */
    public static boolean isSWTJCreated;
    public static boolean isInMeeting;
    public boolean isConversationVisible = false;
    /**
     * Kept as the inverse of the flag given to switchToConversationFragment; true until that
     * method is first called with true.
     */
    public boolean isOtherFragment = true;
    /**
     * Replaced by a fresh UserInfo in init, which restores only the stored id.
     */
    public UserInfo selfInfo = new UserInfo();
    public long deltaT;
    public DatabaseHelper dbhelper;

    /**
     * Creates the instance lazily on the first call; every later call returns that same object.
     */
    public static GpApplication getInstance() {
        if (gpApplication == null) {gpApplication = new GpApplication();}
        return gpApplication;
    }

    private NotificationManager mNotificationManager;
    private Notification.Builder mBuilder;
    /**
     * Builds the one Builder that showNotify reuses for every message; the title, text and click
     * intent set here are placeholders that showNotify overwrites.
     */
    private void initNotify(){
        mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //Building Notification：
        mBuilder = new Notification.Builder(context);
        mBuilder.setContentTitle("测试标题")//设置通知栏标题
                .setContentText("测试内容") //设置通知栏显示内容
                .setContentIntent(this.getDefalutIntent(android.app.Notification.FLAG_AUTO_CANCEL)) //设置通知栏点击意图
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT) //设置该通知优先级
                .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                .setDefaults(Notification.DEFAULT_SOUND )
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.gp_ic_launcher))
                .setSmallIcon(R.mipmap.gp_ic_launcher);
        Log.i(TAG,"Build.VERSION.SDK_INT==" + Build.VERSION.SDK_INT + ",,,26");
        // From API 26 a notification must name a channel, so the "workgroup" channel id is only
        // set on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId("workgroup");
        }
    }

    /**
     * Wraps an empty Intent with request code 1; it only serves as the click action until
     * showNotify sets the real one.
     */
    private PendingIntent getDefalutIntent(int flags){
        PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, new Intent(), flags);
        return pendingIntent;
    }
    /**
     * Maps a session name to an inner map whose only key, "LastNotify", holds the id of the newest
     * notification shown for that session.
     */
    private Map<String, Map<String, Integer>> sessionNotify = new HashMap<>();
    /**
     * Shows one notification per incoming message, replacing the previous one for the same
     * session. msgid is both the notification id and the request code of both PendingIntents, so
     * different messages get separate intents, and FLAG_UPDATE_CURRENT refreshes the extras when
     * an msgid repeats.
     */
    public void showNotify(String snapshot,String for_last_msg,int msgid, String action,int count) {
        String nameString = action;//会话id或者名字
        if (mBuilder == null) {
            initNotify();
        }
        Map<String, Integer> map = sessionNotify.get(nameString);
        // Cancelling the earlier id keeps at most one notification per session in the tray.
        if (map != null) {
            Integer lastNotify = map.get("LastNotify");
            int notifyId = lastNotify.intValue();
            //如果有了就删除旧的通知
            mNotificationManager.cancel(notifyId);
        }

        StringBuilder s = new StringBuilder();
        // A count of 0 or 1 adds no prefix; for example, count 5 with text "hi" shows "[5条]hi".
        if(count == 1 || count == 0){
            s = new StringBuilder();
        }else{
            s = new StringBuilder("[" + count + "条]");
        }
        mBuilder.setAutoCancel(true)//点击后让通知将消失
                .setWhen(System.currentTimeMillis())
                .setContentTitle(snapshot)
                .setContentText( s + for_last_msg);


        Intent  myintent = new Intent();
        // getPushClass gives the class name passed to onCreate, or the one stored under "class" if
        // the field is empty.
        Intent intent=myintent.setClassName(context.getPackageName(), getPushClass());
        // With SINGLE_TOP, an instance already on top gets the intent through onNewIntent, where
        // mainActivityonNewIntent reads the sessionName extra.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("sessionName", nameString);

        PendingIntent sender = PendingIntent.getActivity(context, msgid,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(sender);


        // The delete intent tells NotifyReceiver, with type 3 and the session name, when the user
        // swipes the notification away; FLAG_ONE_SHOT lets it fire once.
        Intent intent1 = new Intent(context, NotifyReceiver.class);
        intent1.setAction("gp_notification_cancelled");
        intent1.putExtra("type",3);
        intent1.putExtra("sessionName", nameString);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, msgid, intent1, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setDeleteIntent(pendingIntent);
        Notification notification = mBuilder.build();

        // Posting under msgid is what lets the cancel above and clearNotify remove this exact
        // notification later.
        mNotificationManager.notify(msgid, notification);

        // 记录该会话最后一次通知的id
        if (map == null) {
            // The first notification for a session creates its inner map; later ones only
            // overwrite LastNotify.
            map = new HashMap<>();
            map.put("LastNotify", msgid);
            sessionNotify.put(nameString, map);
        } else {
            map.put("LastNotify", msgid);
        }
    }



    /**
     * Cancels the newest tracked notification of the session and forgets the session; an unknown
     * session name does nothing.
     */
    public void clearNotify(String action) {
        Map<String, Integer> map = sessionNotify.get(action);
        if (map != null) {
            Integer lastNotify = map.get("LastNotify");
            int notifyId = lastNotify.intValue();
            //如果有了就删除旧的通知
            mNotificationManager.cancel(notifyId);
            sessionNotify.remove(action);
        }
    }

    /**
     * cancelAll removes every notification this app has posted, including any not tracked in
     * sessionNotify.
     */
    public void clearAllNotify() {
        sessionNotify.clear();
        mNotificationManager.cancelAll();
    }

    /**
     * Starts EmptyActivityToSWA with isInviter under "isVideoCall", targetId under "message" and
     * isBroadcast under "isBJM". FLAG_ACTIVITY_NEW_TASK is needed because the stored context need
     * not be an Activity.
     */
    public void showVideoInvite(boolean isInviter,String targetId,boolean isBroadcast){

        isSWTJCreated =true;
        Intent i = new Intent(context, EmptyActivityToSWA.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        i.putExtra("isVideoCall", isInviter);
        i.putExtra("message", targetId);
        i.putExtra("isBJM", isBroadcast);
        context.startActivity(i);
    }

    /**
     * 系统消息未读数目
     */
    private int unReadNumOfSystemNotice = 0;

    public int getUnReadNumOfSystemNotice() {
        return unReadNumOfSystemNotice;
    }

    public void setUnReadNumOfSystemNotice(int unReadNumOfSystemNotice) {
        this.unReadNumOfSystemNotice = unReadNumOfSystemNotice;
    }

    /**
     * 视频会议未读数目
     */
    private int unReadNumOfVideoMeeting = 0;

    public int getUnReadNumOfVideoMeeting() {
        return unReadNumOfVideoMeeting;
    }

    public void setUnReadNumOfVideoMeeting(int unReadNumOfVideoMeeting) {
        this.unReadNumOfVideoMeeting = unReadNumOfVideoMeeting;
    }

    /**
     * Publishes a total through the UnReadNum holder; the private overload below computes that
     * total from the database.
     */
    public void updateUnReadNum(int unReadNum){
        UnReadNum.getInstance().setVar(unReadNum);
    }

    private DataSaver dataSaver;

    public DataSaver getDataSaver() {
        return dataSaver;
    }

    /**
     * Only the first call constructs and starts the saver. Later calls reuse that same instance
     * and call setOnWork(true), the counterpart of stopDataSaver.
     */
    public void setDataSaver() {
        if (dataSaver == null) {
            Log.i(TAG,"信息存储线程启动");
            dataSaver = new DataSaver();
            dataSaver.start();
        } else {
            Log.i(TAG,"信息存储线程重新启动");
            dataSaver.setOnWork(true);
        }
    }

    public void stopDataSaver() {
        if (dataSaver != null) {
            dataSaver.setOnWork(false);
        }
    }

    private MessageSaver messageSaver;

    public MessageSaver getMessageSaver() {
        return messageSaver;
    }

    /**
     * Same pattern as setDataSaver: the first call starts the MessageSaver, and later calls only
     * switch it back on.
     */
    public void setMessageSaver() {
        if (messageSaver == null) {
            Log.i(TAG,"消息存储线程启动");
            messageSaver = new MessageSaver();
            messageSaver.start();
        } else {
            Log.i(TAG,"消息存储线程重新启动");
            messageSaver.setOnWork(true);
        }
    }

    public void stopMessageSaver() {
        if (messageSaver != null) {
            messageSaver.setOnWork(false);
        }
    }

    /**
     * Static so that the static MessageHandler can reach it; kept free of duplicates by
     * addActivity.
     */
    private static LinkedList<RtxBaseActivity> activitys = new LinkedList<RtxBaseActivity>();//接收全局消息的activity

    /**
     * The contains check makes repeated registration harmless, so each activity receives each
     * broadcast message once.
     */
    public void addActivity(RtxBaseActivity activity) {
        if (!activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public void removeActivity(RtxBaseActivity activity) {
        activitys.remove(activity);
    }

    /**
     * The contains check in addFragment keeps each fragment in the list at most once.
     */
    private static LinkedList<RtxBaseFragment> fragments = new LinkedList<>();//接收全局消息的fragment

    public void addFragment(RtxBaseFragment fragment) {
        if (!fragments.contains(fragment)) {
            fragments.add(fragment);
        }
    }

    public void removeFragment(RtxBaseFragment fragment) {
        fragments.remove(fragment);
    }
    /**
     * Iterates over a copy so that the list may change while activities finish, for example
     * through removeActivity, without a ConcurrentModificationException. The fragment list is left
     * as it is.
     */
    public void clearAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activitys)) {
            activity.finish();
        }
        activitys.clear();
    }

    /**
     * 一个全局的Handler，把消息分发给已注册的每一个Activity和Fragment
     */
    private MessageHandler handler = new MessageHandler();
    /**
     * Uses the no-argument Handler constructor, so messages run on the Looper of the thread that
     * first calls getInstance. Each message goes to all registered activities first, then to all
     * fragments.
     */
    static class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // One try covers both loops, so an exception in one receiver skips the receivers after
            // it for that message, but the handler keeps working.
            try {
                for (RtxBaseActivity activity : activitys) {
                    activity.processMessage(msg);
                }
                for (RtxBaseFragment fragment : fragments) {
                    fragment.processMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * Posts to the same handler as sendMessage, so conversation screens get the message only by
     * being registered like any other receiver.
     */
    public void sendMessageToConversation(Message msg) {
        handler.sendMessage(msg);
    }

    public void sendEmptyMessageToConversation(int what) {
        handler.sendEmptyMessage(what);
    }

    public void switchToConversationFragment(boolean isConversationFragment) {
        if (isConversationFragment) {
            isOtherFragment = false;
        } else {
            isOtherFragment = true;
        }
    }

    /**
     * Recounts unread messages whenever a user id is known. On a switch from background it marks
     * the proxy as foreground and sends the "F" command, but only when logged in. isForeground
     * becomes true either way.
     */
    public void mainActivityOnResume() {
        Log.i("GpApplication", "mainActivityOnResume");
        // 更新未读消息个数
        if(selfInfo.getId() != null && !selfInfo.getId().isEmpty()) updateUnReadNum();
        // 如果由后台切换到了前台
        if (!isForeground) {
            MarsServiceProxy.inst.setForeground(true);
            if (selfInfo.isLogin()) {
                MarsServiceProxy.send(new CMD_Foreground_TaskWrapper("F"));
            }
            isForeground = true;
        }
    }


    /**
     * Adds up getReceiveMsgNo over the rows dbhelper returns for the current user; for example,
     * rows with 2, 0 and 5 give 7. On an exception it returns 0 and leaves the UnReadNum holder
     * unchanged, because the publish call comes after the loop.
     */
    private int updateUnReadNum(){
        int count = 0;
        try {
            List<Bean> list_all = dbhelper.getNearByTime(selfInfo.getId());
            for(Bean b:list_all){
                count += b.getReceiveMsgNo();
            }
            updateUnReadNum(count);
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return  0;
        }
    }

    public void mainActivityOnPause() {
        Log.i("GpApplication", "mainActivityOnPause");
    }

    public void mainActivityOnDestroy() {
        Log.i("GpApplication", "mainActivityOnDestroy");
    }

    /**
     * Acts only on intents that carry sessionName, as the notification intents from showNotify do.
     * It removes that session's notification, calls listener.onSuccess, and posts message 3018
     * with the session name to every registered receiver. listener must be non-null in that case.
     */
    public void mainActivityonNewIntent(Intent intent, BroadListener listener) {
        Log.i("GpApplication", "mainActivityonNewIntent");
        String sessionName = intent.getStringExtra("sessionName");
        if(sessionName != null){
            clearNotify(sessionName);//通知点击后返回应用时移除该会话的通知
            listener.onSuccess();
            Message msg = new Message();
            msg.what = 3018;
            msg.obj = sessionName;
            sendMessage(msg);
        }
    }

    /**
     * Mirror of the foreground switch in mainActivityOnResume: the proxy is marked as background,
     * "B" is sent only when logged in, and isForeground becomes false either way.
     */
    public void moveToBack() {
        Log.i("GpApplication", "moveToBack");
        MarsServiceProxy.inst.setForeground(false);
            if (selfInfo.isLogin()) {
                MarsServiceProxy.send(new CMD_Foreground_TaskWrapper("B"));
            } else {
                Log.e("GpApplication", "moveToBack not login");
            }
            isForeground = false;
    }

    /**
     * Same as the four-argument version with isDebugVersion false.
     */
    public void onCreate(Context context, String pushClass, String pushType) {
        onCreate(context, pushClass, pushType, false);
    }

    public void onCreate(Context context, String pushClass, String pushType, final boolean isDebugVersion) {
        Log.i(TAG,"onCreate");

        this.context = context;
        StreamingEnv.init(context);
        System.loadLibrary("stlport_shared");
        System.loadLibrary("marsxlog");
        // 获取进程名
        String processName = getProcessName();
        // If this process's pid is not among the running processes, initialization stops here and
        // dataHelper, dbhelper and the proxies stay unset.
        if(processName == null) return;
        // 初始化全局异常捕获器
        CrashHandler.getInstance().init(context, processName, isDebugVersion);
        // 开启Xlog
        if(isDebugVersion) openXlog(processName, isDebugVersion);
        dataHelper = DataHelper.getInstance(context);

        // 保存活动属性
        setPushClass(pushClass);


        //获取版本名与推送类型
        version = getVersion1(context);
        // pushType "0" selects pushId "2" and the nj request values, and "1" selects pushId "1"
        // and the gc values. Any other value keeps the default pushId "2" and leaves versionHead
        // and callbackuri null, and these values are still stored below.
        if(pushType.equals("0")){
            pushId = "2";
            versionHead = "mynjreq";
            callbackuri = "changeunreadcallbacknj";
        }else if(pushType.equals("1")){
            pushId="1";
            versionHead = "mygcreq";
            callbackuri = "changeunreadcallbackgc";
        }

        //保存到本地
        dataHelper.putString("pushId",pushId);
        dataHelper.putString("versionHead",versionHead);
        dataHelper.putString("callbackuri",callbackuri);


        Log.i(TAG, "processName====" + processName);
        // 只初始化主进程
        if (!processName.contains(":")) {
            initSDK(context);
            init(context);
            initNotify();
        } else {
            // ":push"进程执行的代码
            if (processName.contains(":push")) {
                // pushService进程
            }
        }
    }

    /**
     * Every step sits in one try, so an exception in any SDK setup skips all the steps after it
     * and is only printed.
     */
    private void initSDK(Context context){

        try {
            //图片加载框架初始化
            ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
            config.threadPriority(5);// 设置线程的优先级
            config.denyCacheImageMultipleSizesInMemory();
            // The memory cache is capped at 4 * 1000 * 1000 = 4,000,000 bytes, and images used
            // least often are evicted first.
            config.memoryCache(new UsingFreqLimitedMemoryCache(4 * 1000 * 1000));
            config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // 1000 * 1024 * 1024 = 1,048,576,000 bytes of disk cache.
            config.diskCacheSize(1000 * 1024 * 1024); // 缓存达到此容量，删除最前的文件
            config.tasksProcessingOrder(QueueProcessingType.LIFO);//上拉刷新后的图片要最后加载
            ImageLoader.getInstance().init(config.build());

            //百度地图
            SDKInitializer.initialize(context);

            //七牛视频直播SDK
            StreamingEnv.init(context);
            //mob分享初始化
            MobSDK.init(context);

            TbsDownloader.needDownload(context, false);

            initX5();//QbSdk结束初始化
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the "BANK.db" database and restores only the saved user id into a fresh UserInfo,
     * which mainActivityOnResume later uses for the unread count. It then binds both service
     * proxies to the main Looper and starts the two saver threads.
     */
    private void init(Context context){
        dbhelper = new DatabaseHelper(context, "BANK.db");
        selfInfo = new UserInfo();
        String id = dataHelper.getString("id", "");
        if (!id.isEmpty()) {
            selfInfo.setId(id);
        }
        MarsServiceProxy.init(context, Looper.getMainLooper(), null);

        // push事件
        NotifyServiceProxy.init(context, Looper.getMainLooper(), null);

        // 启动信息存储后台线程
        setDataSaver();
        // 启动消息存储后台线程
        setMessageSaver();

    }

    /**
     * The callback only logs whether the X5 core loaded; setDownloadWithoutWifi allows the core to
     * be fetched over mobile data too.
     */
    private void initX5(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean x5CoreLoaded) {
                // x5內核初始化完成的回調，為true表示x5內核加載成功，否則表示x5內核加載失敗，會自動切換到系統內核。
                Log.d("app", " onViewInitFinished is "+ x5CoreLoaded);
            }
            @Override
            public void onCoreInitFinished() {
            }
        };
        // 非wifi网络情况下也下载内核
        QbSdk.setDownloadWithoutWifi(true);

        //x5内核初始化接口
        QbSdk.initX5Environment(context, cb);
    }

    /**
     * 获取程序进程名称
     */
    private String getProcessName() {
        // Finds this process by matching its pid against the running app processes; it returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Xlog
     */
    private void openXlog(String processName, boolean isDebugVersion) {
        //#sdcard目录下的路径
        String SDCARD = Environment.getExternalStorageDirectory().getAbsolutePath();
        //日志文件目录
        final String logPath = SDCARD + "/workgroup/log";
        //xlog初始化
        final String nameprefix = processName.indexOf(":") == -1 ? "workgroup" : "workgroup" + processName.substring(processName.indexOf(":") + 1);
        if (isDebugVersion) {
            // Debug builds open the appender at level 0 and also echo to the console; the other
            // branch uses level 4 without console output.
            Xlog.appenderOpen(0, 0, "", logPath, nameprefix, "");
            Xlog.setConsoleLogOpen(true);
        } else {
            Xlog.appenderOpen(4, 0, "", logPath, nameprefix, "");
            Xlog.setConsoleLogOpen(false);
        }

        // From here on, calls to the Mars Log class are written through Xlog to files under
        // workgroup/log on external storage. Each file name starts with "workgroup" plus the part
        // of the process name after the colon, so a process ending in ":push" uses
        // "workgrouppush".
        Log.setLogImp(new Xlog());
    }

    public void onLowMemory() {
        Log.d("GpApplication", "onLowMemory");
    }

    /**
     * Acts only in the main process. A level of 80 or more finishes every registered activity and
     * returns without clearing the cache. A level from 60 to 79 only clears the image memory
     * cache, and lower levels do nothing. For example, level 60 clears the cache and level 80 only
     * finishes activities.
     */
    public void onTrimMemory(int level) {
        // 获取进程名
        String processName = getProcessName();
        Log.d("GpApplication", "onTrimMemory:" + level + "processName==" + processName);
        if (processName != null) {
            // 只主进程有用
            if (!processName.contains(":")) {
                if (level >= 80) {// TRIM_MEMORY_COMPLETE
                    clearAllActivity();
                    return;
                }
                if (level >= 60) {// TRIM_MEMORY_MODERATE
                    ImageLoader.getInstance().clearMemoryCache();
                }
            }
        }
    }

    public void onTerminate() {
        Log.d("GpApplication", "onTerminate");
    }

    /**
     * Sends the sleep command, pauses both savers, marks the user logged out and stops whichever
     * of the three services appear in the running list. Passing Integer.MAX_VALUE asks for every
     * running service. Activity cleanup and the process kill run even if the try block fails.
     */
    public void exit() {
        try {
            Log.d("GpApplication", "GpApplication exit");
            // 完全退出
            MarsServiceProxy.send(new CMD_Sleep_TaskWrapper());
            stopDataSaver();
            stopMessageSaver();
            selfInfo.setLogin(false);

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo sysService : list) {
                if (PlayerService.class.getName().equals(sysService.service.getClassName())) {
                    Intent i = new Intent(context, PlayerService.class);
                    context.stopService(i);
                }
                if (CoreService.class.getName().equals(sysService.service.getClassName())) {
                    Intent i = new Intent(context, CoreService.class);
                    context.stopService(i);
                }
                if (NotifyReceiver.NotifyService.class.getName().equals(sysService.service.getClassName())) {
                    Intent i = new Intent(context, NotifyReceiver.NotifyService.class);
                    context.stopService(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 退出所有activity
        clearAllActivity();
        // 杀掉进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Stores the token and device id only when non-empty. If a stored name exists and differs from
     * name, the login flag is reset so that a fresh login is sent. Without a network connection it
     * fails at once. When already logged in it succeeds without contacting the server; otherwise
     * the login task reports back through its onOK and onError callbacks. LogOn does not store
     * name itself.
     */
    public void LogOn(final String name, final String psw, String deviceId, String token, final BroadListener listener){
        if(token != null && !token.isEmpty()) setToken(token);
        if(deviceId != null && !deviceId.isEmpty()) setDeviceId(deviceId);

        if(name !=null && !name.isEmpty()){
            String oldName = dataHelper.getString("name", "");
            if(!oldName.isEmpty() && !name.equals(oldName)){
                //账户有改变，重置登录状态
                selfInfo.setLogin(false);
            }
        }

        if(NetWorkUtil.isNetworkConn(context)){
            if (!selfInfo.isLogin()) {
                MarsServiceProxy.send(new CMD_Login_TaskWrapper(name,psw) {
                    @Override
                    public void onOK() {
                        super.onOK();
                        listener.onSuccess();
                    }
                    @Override
                    public void onError() {
                        super.onError();
                        listener.onFailure();
                    }
                });
            } else {
                listener.onSuccess();
            }
        }else{
            //无网络
            Log.e(TAG,"没有网络");
            listener.onFailure();
        }
    }

    /**
     * Besides the logout command, it clears the stored id, name and password along with the cached
     * fields, resets syncnumber to 0 and finishes all registered activities.
     */
    public void LogOut(){
        MarsServiceProxy.send(new CMD_Logout_TaskWrapper());
        selfInfo.setLogin(false);
        dataHelper.putString("id", "");
        dataHelper.putString("name","");
        name = null;
        dataHelper.putString("password","");
        psw = null;
        dataHelper.putInt("syncnumber",0);
        clearAllActivity();
    }

    /**
     * Builds a group of type "G" for RtxGroupActivity and opens it only after the group query
     * succeeds. The query asks for groups newer than the latest time in GroupDao, passed as a
     * string, and on an error nothing is opened.
     */
    public void OpenGroupChat(final String id,String name) {
        final Intent intent = new Intent(context, RtxGroupActivity.class);
        Group group = new Group();
        group.setId(id);
        group.setG_type("G");
        group.setName(name);
        intent.putExtra("newseq", 0);
        intent.putExtra("seq", 0);
        intent.putExtra("Bean",group);
        intent.putExtra("needzhuan","no");
        // started from the application context, so in a new task
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GroupDao dao = GroupDao.getDBProxy(GpApplication.getInstance().context);
        long time = dao.findMaxTime(selfInfo.getId());
        Log.i("OpenChat", time + "----");
        MarsServiceProxy.send(new CMD_QueryAllGroups_TaskWrapper(String.valueOf(time)) {
            @Override
            public void onOK() {
                GpApplication.this.context.startActivity(intent);
            }
            @Override
            public void onError() {
            }
        });
    }

    public String pushClass;
    /**
     * The default "2" matches the value chosen for pushType "0" in onCreate.
     */
    public String pushId = "2";
    public String deviceType = "E";
    private String versionHead;
    private String callbackuri;

    /**
     * The value is also stored under "class", so getPushClass can still find it after the field is
     * lost.
     */
    public void setPushClass(String pushClass) {
        this.pushClass = pushClass;
        dataHelper.putString("class", pushClass);
    }

    /**
     * Returns the field when it is set, then falls back to storage; an empty string means it was
     * set in neither place.
     */
    public String getPushClass() {
        if (pushClass != null && !pushClass.isEmpty()) {
            return pushClass;
        }
        return dataHelper.getString("class", "");
    }

    private String name;
    private String psw;
    private String deviceId;
    private String token;
    /**
     * Name, password, token and device id follow the same rule: the cached field wins, then the
     * stored value, then "".
     */
    public String getName() {
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return dataHelper.getString("name", "");
    }
    public void setName(String name) {
        this.name = name;
        dataHelper.putString("name", name);
    }

    public String getPsw() {
        if (psw != null && !psw.isEmpty()) {
            return psw;
        }
        return dataHelper.getString("password", "");
    }
    public void setPsw(String psw) {
        this.psw = psw;
        dataHelper.putString("password", psw);
    }

    public String getToken() {
        if (token != null && !token.isEmpty()) {
            return token;
        }
        return dataHelper.getString("gptoken", "");
    }
    public void setToken(String token){
        this.token = token;
        // Unlike the other setters, this one checks dataHelper for null, so before onCreate only
        // the field is set.
        if(dataHelper != null) dataHelper.putString("gptoken",token);
    }

    public String getDeviceId() {
        if (deviceId != null && !deviceId.isEmpty()) {
            return deviceId;
        }
        return dataHelper.getString("gpdeviceid", "");
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        dataHelper.putString("gpdeviceid", deviceId);
    }

    //默认版本名为 V10
    public String version = "V10";
    /**
     * Reads the installed package's versionName; if the lookup throws, it returns "V10", the same
     * value as the field's default.
     */
    public String getVersion1(Context context) {
        String s = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            s = pi.versionName; //返回版本名
        }catch (Exception e){
            e.printStackTrace();
            s = "V10";
        }
        return s;
    }

    public List<String> getClicked_group() {
        return clicked_group;
    }

    public void setClicked_group(List<String> clicked_group) {
        this.clicked_group = clicked_group;
    }

    /**
     * Holds the ids of groups that have been clicked; the setter replaces the whole list rather
     * than copying into it.
     */
    private List<String> clicked_group = new ArrayList<>();//存放被点击过的group

    private org.apache.http.client.HttpClient gpHttpClient;

    /**
     * Returns null until createGpHttpClient has been called.
     */
    public org.apache.http.client.HttpClient getGpHttpClient() {
        return gpHttpClient;
    }

    /** The module's one HTTP client (ImageManager2's picture downloads), made on first use. */
    public org.apache.http.client.HttpClient createGpHttpClient() {
        // Creates the client only once with Apache HttpClients.createDefault; later calls return
        // the same instance.
        if (gpHttpClient == null) {
            gpHttpClient = org.apache.http.impl.client.HttpClients.createDefault();
        }
        return gpHttpClient;
    }
}
