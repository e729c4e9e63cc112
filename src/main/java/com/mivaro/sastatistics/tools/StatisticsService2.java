/*
 * Collects analytics records (pages, searches, registrations, orders, custom events, voice items
 * and launches) in one shared instance, keeping each category both in the in-memory pendingData
 * and as JSON lists in PreferenceHelper so unsent items survive a restart. Native events are
 * recorded directly, while H5 events and every page view are posted to MessageHandler2 and
 * recorded on the handler's thread. onResume starts a one-second timer and replays the stored send
 * queue, and onPause closes open pages, adds a launch record and pushes everything through
 * sendBizData. Batches run in order on a single-thread executor and go out through sendData, and
 * whatever fails is appended to a capped, numbered queue in preferences. A server time received
 * with the SDK config calibrates later timestamps through getSessionTime.
 */
package com.mivaro.sastatistics.tools;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.mivaro.sastatistics.model.AppSetting;
import com.mivaro.sastatistics.model.AppSetting.SdkConfig;
import com.mivaro.sastatistics.model.AppSetting.SendItemsConfig;
import com.mivaro.sastatistics.model.CommonParams;
import com.mivaro.sastatistics.model.StatisticsData;
import com.mivaro.sastatistics.model.StatisticsData.CustomEventInfo;
import com.mivaro.sastatistics.model.StatisticsData.LaunchInfo;
import com.mivaro.sastatistics.model.StatisticsData.OrderInfo2;
import com.mivaro.sastatistics.model.StatisticsData.PageInfo;
import com.mivaro.sastatistics.model.StatisticsData.RegisterInfo;
import com.mivaro.sastatistics.model.StatisticsData.Sampler;
import com.mivaro.sastatistics.model.StatisticsData.SearchInfo;
import com.mivaro.sastatistics.model.StatisticsData.VoiceInfo;
import com.mivaro.sastatistics.monitor.ConnectivityMonitor;
import com.mivaro.sastatistics.network.BizDataEncoder;
import com.mivaro.sastatistics.network.VolleyService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StatisticsService2 {
    /**
     * Lazily created singleton, holding the application context rather than whatever context the
     * first caller passed.
     */
    private static StatisticsService2 instance;
    private Context context; // 上下文引用
    /**
     * Passed to every Sampler's isSampled check in sendBizData, and set back to 0 each time
     * stopLoopSend runs.
     */
    long lastSendTime;
    /**
     * Counts pages opened in this session; newSession zeroes it, and its current value is stamped
     * as the section or id of pages, orders, searches and custom events.
     */
    private int pageCount = 0;
    private String lastPageName = "";
    private String currentPageName = "";
    StatisticsConfig storage;
    // 网络状态监听
    private ConnectivityMonitor connectivityMonitor;
    private NetBroadCastReceiver netReceiver;
    PreferenceHelper prefStore;
    /**
     * Keyed 1 to 7, one Sampler per data category, matching the case labels in sendBizData;
     * setSendThresholds can change the modulus of keys 1 to 6.
     */
    private Map<Integer, Sampler> sendTypeConfigs;
    /**
     * Unsent records held in memory; every add is mirrored into the matching preference list so
     * loadPendingData can rebuild this object after a restart.
     */
    StatisticsData pendingData;
    /**
     * Starts at 20 and is replaced by a non-zero totalSendItems from the SDK config.
     */
    private int sendThreshold = 20;
    private Timer timer;
    private TimerTask timerTask;

    private String appStartTime = "";
    private long lastPauseTime = 0;
    private DeviceInfo deviceInfo;
    /**
     * Custom events gathered during the two-second batching window; MessageHandler2 moves them
     * into pendingData and clears the list.
     */
    private List<CustomEventInfo> customEvents;
    private LongSparseArray<PageInfo> pageStartCache;
    private LongSparseArray<PageInfo> pageEndCache;
    /**
     * When true, sendData writes the current common parameters to the "sys_data" preference before
     * sending, then resets the flag. Setting a user id, starting a session and receiving a config
     * all raise it.
     */
    private boolean sysDataChanged = true;
    /**
     * Non-empty while an H5 page is open; h5PageInfo then holds that page's record until
     * saveH5PageInfo stores it.
     */
    private String h5Url = "";
    private PageInfo h5PageInfo = null;
    /**
     * Set once a server time has been applied; from then on getSessionTime callers pass it so
     * timestamps come from the calibrated clock.
     */
    private boolean sessionStarted = false;
    /**
     * baseElapsed is the elapsedRealtime reading taken when the server time h5Elapsed arrived, and
     * h5Timestamp is the device wall clock at that moment. Together they let getSessionTime move
     * the server time forward.
     */
    private long baseElapsed = 0;
    private long h5Elapsed = 0;
    private long h5Timestamp = 0;
    /**
     * Text substitutions applied to the stored page JSON before it is parsed in loadPendingData.
     */
    private Map<String, String> h5ReplaceMap;
    private boolean receiverRegistered = false;
    /**
     * True between onResume and onPause; it stops a second onResume from starting a new session or
     * timer again.
     */
    boolean appVisible;

    // 消息服务
    private MessageHandler2 handler;
    private ExecutorService executor;
    VolleyService sender;

    /**
     * Exposure keys already seen, used by isDuplicateExposure to drop repeated exposure events.
     */
    private List<String> exposureCache;
    /**
     * Shared map assigned as the ext of each H5 page record; handlePageInfo only clears and
     * refills it when an ad type value is present.
     */
    private Map<String, String> extraParams = new HashMap<>(); // 其他字段

    public static StatisticsService2 getInstance(Context context) {
        if (instance == null) {
            // The application context is stored, so the singleton never keeps a caller's Activity
            // alive.
            Context appContext = context.getApplicationContext();
            instance = new StatisticsService2(appContext);
        }
        return instance;
    }

    private StatisticsService2(Context context) {
        super();
        this.context = context;
        storage = StatisticsConfig.getInstance(context);
        connectivityMonitor = ConnectivityMonitor.getInstance();
        // Registers this instance with the connectivity monitor before any other state is built.
        connectivityMonitor.register(this);
        prefStore = PreferenceHelper.getInstance(context);
        // The stored session id is blanked on every construction.
        prefStore.put("sessionID", "");
        // The first-start timestamp "fst" is written only once, when no value exists yet, so it
        // keeps the earliest start time across restarts.
        if (TextUtils.isEmpty(prefStore.get("fst", ""))) {
            String time = DateUtil.currentTimestamp();
            prefStore.put("fst", time);
        }
        // One Sampler per category key 1 to 7, each built with its own key number. sendBizData
        // looks them up by the same numbers, so the keys have to match its switch.
        Map<Integer, Sampler> configs = new HashMap<Integer, Sampler>();
        configs.put(1, new Sampler(1));
        configs.put(2, new Sampler(2));
        configs.put(3, new Sampler(3));
        configs.put(4, new Sampler(4));
        configs.put(5, new Sampler(5));
        configs.put(6, new Sampler(6));
        configs.put(7, new Sampler(7));
        sendTypeConfigs = configs;
        pendingData = new StatisticsData();
        deviceInfo = DeviceInfo.getInstance(context);
        customEvents = new ArrayList<CustomEventInfo>();
        pageStartCache = new LongSparseArray<PageInfo>();
        pageEndCache = new LongSparseArray<PageInfo>();
        h5ReplaceMap = new HashMap<String, String>();
        // The Handler uses the looper of the thread running this constructor, so every message
        // branch runs on that thread.
        handler = new MessageHandler2();
        executor = Executors.newSingleThreadExecutor();
        sender = VolleyService.getInstance(context);
        exposureCache = new ArrayList<String>();

        // Initial loading goes to the single-thread executor, so it finishes before any task
        // queued later.
        execute(new InitTask(this));
    }

    /**
     * Returns a calibrated timestamp only when the caller asks for it and a server time has
     * arrived (h5Elapsed > 0). DateUtil.offsetTimestamp then moves the server time forward by the
     * elapsedRealtime passed since baseElapsed. Otherwise it uses the device clock.
     */
    private String getSessionTime(boolean compareTime) {
        String time;
        if (compareTime && h5Elapsed > 0) {
            long currentElapsed = SystemClock.elapsedRealtime();
            time = DateUtil.offsetTimestamp(h5Elapsed, baseElapsed, currentElapsed);
        } else {
            time = DateUtil.currentTimestamp();
        }
        return time;
    }

    private void startLoopSend() {
        // Cancels any earlier timer first, so only one counter task is ever scheduled.
        stopLoopSend();
        // The connectivity receiver is registered only before a session has started and only once;
        // the 10006 branch removes it when the server time arrives.
        if (!sessionStarted && !receiverRegistered && netReceiver == null) {
            receiverRegistered = true;
            netReceiver = new NetBroadCastReceiver(handler);
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(netReceiver, filter);
        }
        Logger.info("StatisticsService", "-startLoopSend->" + Thread.currentThread().getName());
        timer = new Timer();
        timerTask = new CounterTimerTask(this);
        // CounterTimerTask first runs after one second, then every second, until stopLoopSend
        // cancels it.
        timer.schedule(timerTask, 1000L, 1000L);
    }

    /**
     * Only positive arguments overwrite the modulus of Samplers 1 to 6, and zero or negative
     * values keep the current one. For example applyAppSetting passes 0 as the last value, so
     * Sampler 6 keeps its modulus. Sampler 7 is never changed here.
     */
    final void setSendThresholds(int period, int modulus, int remainder, int period2, int period3,
            int period4) {
        if (period > 0) {
            sendTypeConfigs.get(1).modulus = period;
        }
        if (modulus > 0) {
            sendTypeConfigs.get(2).modulus = modulus;
        }
        if (remainder > 0) {
            sendTypeConfigs.get(3).modulus = remainder;
        }
        if (period2 > 0) {
            sendTypeConfigs.get(4).modulus = period2;
        }
        if (period3 > 0) {
            sendTypeConfigs.get(5).modulus = period3;
        }
        if (period4 > 0) {
            sendTypeConfigs.get(6).modulus = period4;
        }
    }

    private void loadSaSettings() {
        // Settings are fetched once: when config is already set, or there is no network, nothing
        // is queued.
        if (config != null) {
            return;
        }
        boolean networkAvailable = VolleyService.isNetworkAvailable(context);
        if (!networkAvailable) {
            return;
        }
        Runnable task = new ReadSettingTask(this);
        Logger.info("StatisticsService", "读取sa设置");
        execute(task);
    }

    private void stopLoopSend() {
        Logger.info("StatisticsService", "-stopLoopSend->" + Thread.currentThread().getName());
        // The receiver is removed and lastSendTime is set to 0 before the timer is cancelled, so
        // the next startLoopSend begins from a zero counter.
        unregisterNetReceiver();
        lastSendTime = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void unregisterNetReceiver() {
        // The flag and the null check together keep unregisterReceiver from being called on a
        // receiver that is not registered.
        if (receiverRegistered && netReceiver != null) {
            context.unregisterReceiver(netReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * 提取缓存数据并发送
     * 
     * @param sendType
     *            发送类型：1-按采样周期发送，2-全部发送，3-按采样周期发送且语音数据全部发送
     */
    private void sendBizData(int sendType) {
        // Each category moves from pendingData into tmpData when sendType is 2 or its Sampler
        // accepts lastSendTime. Voice also moves when sendType is 3, and launches move only when
        // sendType is 2. For each moved category the matching preference list is removed, so its
        // data now lives only in the batch. Example: sendType 1 with only the page Sampler
        // accepting moves pageInfos alone, and searches and orders stay pending.
        if (pendingData.isEmpty()) {
            return;
        }
        StatisticsData tmpData = new StatisticsData();
        for (int sendTypeKey : sendTypeConfigs.keySet()) {
            Sampler config = sendTypeConfigs.get(sendTypeKey);
            String key = "";
            switch (sendTypeKey) {
                case 1:
                    if (2 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.pageInfos.addAll(pendingData.pageInfos);
                        pendingData.pageInfos.clear();
                        prefStore.remove("info_page");
                        key = "page";
                    } else {
                        // Categories that are not due skip the removal below, so their preference
                        // lists keep matching the items still in pendingData.
                        continue;
                    }
                    break;
                case 2:
                    if (2 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.searchInfos.addAll(pendingData.searchInfos);
                        pendingData.searchInfos.clear();
                        key = "info_search";
                    } else {
                        continue;
                    }
                    break;
                case 3:
                    if (2 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.registerInfos.addAll(pendingData.registerInfos);
                        pendingData.registerInfos.clear();
                        key = "info_register";
                    } else {
                        continue;
                    }
                    break;
                case 4:
                    if (2 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.orderInfos.addAll(pendingData.orderInfos);
                        pendingData.orderInfos.clear();
                        key = "info_order";
                    } else {
                        continue;
                    }
                    break;
                case 5:
                    if (2 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.customEventInfos.addAll(pendingData.customEventInfos);
                        pendingData.customEventInfos.clear();
                        key = "info_custom_event";
                    } else {
                        continue;
                    }
                    break;
                case 6:
                    if (2 == sendType || 3 == sendType || config.isSampled(lastSendTime)) {
                        tmpData.voiceInfos.addAll(pendingData.voiceInfos);
                        pendingData.voiceInfos.clear();
                        key = "info_voice";
                    } else {
                        continue;
                    }
                    break;
                case 7:
                    if (2 == sendType) {
                        tmpData.launchInfos.addAll(pendingData.launchInfos);
                        pendingData.launchInfos.clear();
                        key = "info_launch";
                    } else {
                        continue;
                    }
                    break;
                default:
                    continue;
            }
            prefStore.remove(key);
        }

        // Nothing was due, so no task is queued.
        if (tmpData.isEmpty()) { // 本地数据为空
            return;
        }
        Logger.info("StatisticsService", "sendSABizData sendType is " + sendType);
        // The batch goes to the executor, so sending and queueing never run on the caller's
        // thread.
        Runnable task = new SaveBizDataTask(this, tmpData);
        Logger.info("StatisticsService", "excuteSend");
        execute(task);
    }

    private void handleConfigResponse(SdkConfig config) {
        if (config != null) {
            // Zero counts from the server are ignored and the stored values stay. The values are
            // buffered with putNoCommit and written in the single commit below.
            if (0 != config.totalSendItems) {
                prefStore.putNoCommit("totalSendItems", config.totalSendItems);
                sendThreshold = config.totalSendItems;
            }
            if (0 != config.voiceSendItems) {
                prefStore.putNoCommit("voiceSendItems", config.voiceSendItems);
            }
            Logger.info("StatisticsService", "ip = " + config.ip);
            // A new config can change the common parameters, so the next sendData writes sys_data
            // again.
            sysDataChanged = true;
            prefStore.putNoCommit("ip", config.ip);
            prefStore.commit();
            if (!TextUtils.isEmpty(config.serverTime)) {
                // 交给消息线程校准服务器时间
                Message msg = new Message();
                msg.what = 10006;
                msg.obj = config.serverTime;
                handler.sendMessage(msg);
                return;
            }
        } else {
            // A null config leaves the session unstarted, so message 110001 or the next resume
            // will try to load settings again.
            sessionStarted = false;
        }
    }

    /**
     * 退出时将未发送的数据存入发送队列
     */
    static void saveExitData(StatisticsService2 service) {
        // Rebuilds unsent data from preferences and adds it, encoded, to the send queue using the
        // last saved common parameters, or empty ones if none were saved. The preference lists and
        // pendingData are then cleared, so the same records cannot be queued twice.
        Logger.info("StatisticsService", "saveExitDatas start ");
        CommonParams sys = JsonUtil.fromJson(service.prefStore.get("sys_data", ""), CommonParams.class);
        service.saveQueueData(sys == null ? new CommonParams() : sys,
                BizDataEncoder.encodeBizData(service.loadPendingData()));
        service.clearCache();
        service.pendingData.clear();
        Logger.info("StatisticsService", "saveExitDatas end ");
    }

    /**
     * Runs on the handler thread. Any open H5 page is closed and stored first, and only a message
     * with a non-empty "curl" opens a new one. The new record takes lastPageName as its referrer
     * and currentPageName as its origin, then currentPageName becomes the message's "pn". Example:
     * with pageCount at 2 the page gets section "3".
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void handlePageInfo(StatisticsService2 service, Message message) {
        Logger.info("StatisticsService", "pageinfo---activity---onPageInfo---start--");
        Map<String, String> pageInfo = (Map<String, String>) message.obj;
        if (!TextUtils.isEmpty(service.h5Url)) {
            service.saveH5PageInfo();
        }
        String url = pageInfo.get("curl");
        if (!TextUtils.isEmpty(url)) {
            service.h5PageInfo = new PageInfo();
            service.h5Url = url;
            service.h5PageInfo.referPageName = service.lastPageName;
            service.h5PageInfo.pageTitle = "";
            // lastPageName is cleared, so the next page does not inherit this page's referrer.
            service.lastPageName = "";
            service.h5PageInfo.exposed = service.sessionStarted;
            // Pages opened after calibration are marked exposed, and saveH5PageInfo then stamps
            // their end time with the same clock.
            service.h5PageInfo.startTime = service.getSessionTime(service.sessionStarted);
            service.pageCount++;
            service.h5PageInfo.section = String.valueOf(service.pageCount);
            service.h5PageInfo.fromPageName = service.currentPageName;
            service.currentPageName = pageInfo.get("pn");
            service.h5PageInfo.pageName = service.currentPageName;
            Map ext = JsonUtil.toMap(pageInfo.get("ext"));
            service.h5PageInfo.abTest = (String) ext.get("ab_test");
            // The ad type is copied into extraParams only when present; otherwise the map keeps
            // whatever it held before.
            if (!TextUtils.isEmpty((CharSequence) ext.get("_snadtp"))) {
                service.extraParams.clear();
                ((Map) service.extraParams).put("adtype", ext.get("_snadtp"));
            }
            service.h5PageInfo.ext = service.extraParams;
            service.h5PageInfo.viewType = "h5";
            service.h5PageInfo.url = service.h5Url;
            Logger.info("StatisticsService", "pageinfo---activity---onPageInfo---end--");
        }
    }

    static void applySdkConfig(StatisticsService2 service, SdkConfig config) {
        service.handleConfigResponse(config);
    }

    /**
     * Deletes the files listed by voice records, the same way sendData does after a successful
     * send.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void deleteVoiceFiles(List list) {
        cleanVoiceFiles(list);
    }

    /**
     * Sends the page, search, register, order and custom event item counts to setSendThresholds,
     * then applies the SDK config, which may start clock calibration.
     */
    static void applyAppSetting(StatisticsService2 service, AppSetting setting) {
        SendItemsConfig itemsConfig = setting.getSendItemsConfig();
        if (itemsConfig != null) {
            service.setSendThresholds(itemsConfig.pageItems, itemsConfig.searchItems,
                    itemsConfig.registerItems, itemsConfig.orderItems, itemsConfig.customEventItems, 0);
        }
        service.handleConfigResponse(setting.getSdkConfig());
    }

    static void sendSampledData(StatisticsService2 service) {
        service.sendBizData(1);
    }

    /**
     * Always returns true; it only sets the session flag.
     */
    static boolean markSessionStarted(StatisticsService2 service) {
        service.sessionStarted = true;
        return true;
    }

    public final void setUserId(String userId) {
        // Common parameters change with the user id, so the next send writes sys_data again.
        sysDataChanged = true;
        deviceInfo.setUserId(userId);
    }

    public final void onResume() {
        Logger.info("StatisticsService", "commonOnResume ");
        // Only the first resume after a pause does this work. A gap of more than 30 000 ms since
        // the last onPause starts a new session; for example, returning after 45 s resets
        // pageCount, while returning after 10 s keeps the session.
        if (!appVisible) {
            appVisible = true;
            Logger.info("StatisticsService", "isAppVisible = " + appVisible);

            if (System.currentTimeMillis() - lastPauseTime > 30 * 1000) {
                newSession();
            }
            startLoopSend();
        }
        Logger.info("StatisticsService", "appStartTime = " + appStartTime);
        // appStartTime is empty only after construction or resetState, so this part runs once per
        // visible period.
        if (TextUtils.isEmpty(appStartTime)) {
            // Fetches settings if still missing, then hands any stored send queue to the executor
            // while the network is up.
            loadSaSettings();
            Logger.info("StatisticsService", "--start sendQueueData--");
            if (VolleyService.isNetworkAvailable(context)) {
                String waitQueue = prefStore.get("wait_send_queue", "");
                if (!TextUtils.isEmpty(waitQueue)) {
                    Runnable task = new SendQueueTask(this, waitQueue);
                    execute(task);
                    Logger.info("StatisticsService", "--end sendQueueData--");
                } else {
                    Logger.warn("StatisticsService", "--end sendQueueData waitQueue isEmtpy--");
                }
            }
            // The start time is stamped last; addLaunchEvent in onPause pairs it with the end
            // time.
            appStartTime = getSessionTime(sessionStarted);
        }
    }

    public final void onPause() {
        appVisible = false;
        lastPauseTime = System.currentTimeMillis();
        // Order matters here. The open H5 page and the launch record must reach pendingData before
        // sendBizData(2) flushes every category. resetState runs last because addLaunchEvent still
        // reads appStartTime.
        if (!TextUtils.isEmpty(h5Url)) {
            saveH5PageInfo();
        }
        stopLoopSend();
        addLaunchEvent("");
        sendBizData(2);
        resetState();
    }

    public final Context getContext() {
        return context;
    }

    protected final String newSession() {
        // Page numbering restarts with each session; the return value is the new session id from
        // DeviceInfo.
        pageCount = 0;
        sysDataChanged = true;
        return deviceInfo.resetSession();
    }

    /**
     * 加入提交事务发送队列
     */
    private void saveQueueData(CommonParams sys, StatisticsData bizData) {
        // Stores one "common JSON!@!business JSON" entry under a numbered key and lists the key in
        // the comma-separated "wait_send_queue". The new id is one more than the number after the
        // last underscore of the last listed key. Example: "send_id_1,send_id_2" gains send_id_3.
        // Empty batches and failed JSON conversions are not stored.
        Logger.info("StatisticsService", "--start saveQueueData--");
        if (bizData.isEmpty()) {
            Logger.warn("StatisticsService", "--end saveQueueData bizData isEmtpy--");
            return;
        }
        String sys4ServerStr = JsonUtil.toJson(sys);
        String bizData4ServerStr = JsonUtil.toJson(bizData);
        if (TextUtils.isEmpty(sys4ServerStr) || TextUtils.isEmpty(bizData4ServerStr)) {
            return;
        }
        String waitQueue = prefStore.get("wait_send_queue", "");
        StringBuffer queueInfoBuf = new StringBuffer(200);
        queueInfoBuf.append(sys4ServerStr);
        queueInfoBuf.append("!@!");
        queueInfoBuf.append(bizData4ServerStr);
        // An empty queue starts with send_id_1.
        if (TextUtils.isEmpty(waitQueue)) {
            prefStore.putNoCommit("wait_send_queue", "send_id_1");
            prefStore.putNoCommit("send_id_1", queueInfoBuf.toString());
            prefStore.commit();
        } else {
            Logger.info("StatisticsService", "--saveQueueData old queue--" + waitQueue);
            try {
                String[] queueArray = waitQueue.split(",");
                String lastId = queueArray[queueArray.length - 1];
                String[] tmpLastId = lastId.split("_");
                int newlastId = Integer.parseInt(tmpLastId[tmpLastId.length - 1]);
                // With more than 50 keys listed, the oldest stored entry is deleted and its key
                // removed from the list while the new one is added. For example, send_id_1 to
                // send_id_51 become send_id_2 to send_id_52, so the queue stays at 51 keys.
                if (queueArray.length > 50) {
                    String firstId = queueArray[0];
                    String[] tmpfirstId = firstId.split("_");
                    int newFirstId = Integer.parseInt(tmpfirstId[tmpfirstId.length - 1]);
                    prefStore.remove("send_id_" + newFirstId);
                    newlastId++;
                    StringBuilder sb = new StringBuilder();
                    sb.append(waitQueue);
                    sb.append(",").append("send_id_" + newlastId);
                    String newQueue = sb.toString().replace("send_id_" + newFirstId + ",", "");
                    prefStore.putNoCommit("wait_send_queue", newQueue);
                    prefStore.putNoCommit("send_id_" + newlastId, queueInfoBuf.toString());
                } else { // 添加
                    newlastId++;
                    StringBuilder sb = new StringBuilder();
                    sb.append(waitQueue);
                    sb.append(",").append("send_id_" + newlastId);
                    String newQueue = sb.toString();
                    prefStore.putNoCommit("wait_send_queue", newQueue);
                    prefStore.putNoCommit("send_id_" + newlastId, queueInfoBuf.toString());
                }
                prefStore.commit();
            } catch (Throwable e) {
                // If the queue list cannot be parsed, the list is removed; the numbered entries
                // themselves are not deleted here.
                Logger.error("StatisticsService", "save to queue throwable " + e.toString());
                // 异常情况下，信息清空
                prefStore.remove("wait_send_queue");
            }
        }
        Logger.info("StatisticsService", "--end saveQueueData--");
    }

    /**
     * Synchronized, so overlapping calls send one at a time. The batch is encoded once and that
     * encoded form is used both for the request and for queueing. When offline or when sendSdkData
     * reports failure, the batch is queued for a later retry. When it succeeds, the voice files
     * named in the raw batch are deleted.
     */
    protected final synchronized boolean sendData(StatisticsData bizData) {
        Logger.info("StatisticsService", "sending data ...");
        boolean result = false;
        boolean isNetworkAvailable = VolleyService.isNetworkAvailable(context);
        CommonParams sys = deviceInfo.getCommonParams();
        Logger.info("StatisticsService", " save sys  isUpdate = " + sysDataChanged);
        // 系统字段之前有修改刷新到文件中
        if (sysDataChanged) {
            sysDataChanged = false;
            prefStore.put("sys_data", JsonUtil.toJson(sys));
        }
        StatisticsData clickSnDataEncrypt = BizDataEncoder.encodeBizData(bizData);
        if (isNetworkAvailable) {
            result = sender.sendSdkData(storage.getClickUrl(), sys, clickSnDataEncrypt);
        }
        if (!result) {
            saveQueueData(sys, clickSnDataEncrypt);
        } else {
            cleanVoiceFiles(bizData.voiceInfos);
        }
        return result;
    }

    /**
     * 采集才成功后进行声音文件的清除
     */
    private static void cleanVoiceFiles(List<VoiceInfo> voiceInfo) {
        // For each record, the file at absPath is deleted only if it exists; an empty list returns
        // early.
        if (voiceInfo.isEmpty()) {
            Logger.warn("StatisticsService", "voiceInfo isEmpty and don't clean VoicePath ");
            return;
        }
        for (VoiceInfo info : voiceInfo) {
            File temp = new File(info.absPath);
            if (temp.exists()) {
                temp.delete();
                Logger.debug("StatisticsService", "clean voice path ：" + info.absPath);
            }
        }
    }

    /**
     * Removes every preference list written by the add methods, plus the "page" key.
     */
    final void clearCache() {
        prefStore.remove("info_launch");
        prefStore.remove("info_page");
        prefStore.remove("page");
        prefStore.remove("info_search");
        prefStore.remove("info_register");
        prefStore.remove("info_order");
        prefStore.remove("info_custom_event");
        prefStore.remove("info_voice");
    }

    final StatisticsData loadPendingData() {
        // Reuses and clears the shared pendingData, so the caller gets the same object this
        // service records into. Missing or unparseable lists (null from JsonUtil) simply add
        // nothing.
        pendingData.clear();
        String launchInfo = prefStore.get("info_launch", "");
        String searchInfo = prefStore.get("info_search", "");
        String pageInfo = prefStore.get("info_page", "");
        // Replacements are done as plain text on the page JSON before parsing, so every occurrence
        // of each key in h5ReplaceMap is swapped.
        for (String str : h5ReplaceMap.keySet()) {
            if (pageInfo.contains(str)) {
                pageInfo = pageInfo.replace(str, h5ReplaceMap.get(str));
            }
        }
        String registerInfo = prefStore.get("info_register", "");
        String orderInfo = prefStore.get("info_order", "");
        String customEventInfo = prefStore.get("info_custom_event", "");
        String voiceInfo = prefStore.get("info_voice", "");

        List<LaunchInfo> tmpList = JsonUtil.fromJsonList(launchInfo, LaunchInfo.class);
        if (tmpList != null) {
            pendingData.launchInfos.addAll(tmpList);
        }

        List<PageInfo> tmpPageList = JsonUtil.fromJsonList(pageInfo, PageInfo.class);
        if (tmpPageList != null) {
            pendingData.pageInfos.addAll(tmpPageList);
        }

        List<SearchInfo> tmpSearchList = JsonUtil.fromJsonList(searchInfo, SearchInfo.class);
        if (tmpSearchList != null) {
            pendingData.searchInfos.addAll(tmpSearchList);
        }

        List<RegisterInfo> tmpRegPnList = JsonUtil.fromJsonList(registerInfo, RegisterInfo.class);
        if (tmpRegPnList != null) {
            pendingData.registerInfos.addAll(tmpRegPnList);
        }

        List<OrderInfo2> tmpOrderList = JsonUtil.fromJsonList(orderInfo, OrderInfo2.class);
        if (tmpOrderList != null) {
            pendingData.orderInfos.addAll(tmpOrderList);
        }

        List<CustomEventInfo> tmpCustomEventList = JsonUtil.fromJsonList(customEventInfo,
                CustomEventInfo.class);
        if (tmpCustomEventList != null) {
            pendingData.customEventInfos.addAll(tmpCustomEventList);
        }

        List<VoiceInfo> tmpVoiceList = JsonUtil.fromJsonList(voiceInfo, VoiceInfo.class);
        if (tmpVoiceList != null) {
            pendingData.voiceInfos.addAll(tmpVoiceList);
        }
        return pendingData;
    }

    final void resetState() {
        // Clearing appStartTime makes the next onResume stamp a new start time and replay the send
        // queue.
        pageEndCache.clear();
        pageStartCache.clear();
        appStartTime = "";
        lastPageName = "";
        currentPageName = "";
    }

    /**
     * Page views are always recorded on the handler thread through branch 10001, in order with
     * other posted H5 events.
     */
    public final void onPageInfo(Map<String, String> pageInfo) {
        Message msg = new Message();
        msg.what = 10001;
        msg.obj = pageInfo;
        handler.sendMessage(msg);
    }

    public final void onOrderEvent(String orderId, String items, String viewType) {
        // H5 orders are posted to the handler and recorded there; other view types are recorded at
        // once on the caller's thread. viewType must not be null.
        if (viewType.equals("h5")) {
            Message msg = new Message();
            msg.what = 10003;
            msg.obj = new String[] {
                    orderId, items
            };
            handler.sendMessage(msg);
            return;
        }
        addOrderEvent(orderId, items, viewType);
    }

    public final void onSearchEvent(String keyWord, String matchWord, String categoryName,
            String searchType, String channelIds, String categoryId, String pageNumber,
            String abTest, String viewType) {
        // The eight values are packed in this exact order; branch 10005 checks for length 8 and
        // unpacks by position.
        if (viewType.equals("h5")) {
            String[] params = {
                    keyWord, matchWord, categoryName, searchType, channelIds, categoryId,
                    pageNumber, abTest
            };
            Message msg = new Message();
            msg.what = 10005;
            msg.obj = params;
            handler.sendMessage(msg);
            return;
        }
        addSearchEvent(keyWord, matchWord, categoryName, searchType, channelIds, categoryId,
                pageNumber, abTest, viewType);
    }

    public final void onCustomEvent(String eventName, Map<String, String> map, String viewType) {
        // Empty maps and exposures already seen are dropped before any dispatch. The duplicate
        // check also records the exposure key, so a later identical event is dropped.
        if (map == null || map.size() <= 0) {
            Logger.warn("StatisticsService", "CustomEvent map is null or blank");
            return;
        }
        if (isDuplicateExposure(eventName, map)) {
            return;
        }
        if (viewType.equals("h5")) {
            Message msg = new Message();
            msg.what = 10004;
            msg.obj = new Object[] {
                eventName, map
            };
            handler.sendMessage(msg);
            return;
        }
        addCustomEvent(eventName, map, viewType);
    }

    private void addLaunchEvent(String time) {
        Logger.info("StatisticsService", "LaunchEvent start");
        LaunchInfo info = new LaunchInfo();
        // An empty time means the end time is now, from the calibrated clock once the session has
        // started.
        info.appEndTime = TextUtils.isEmpty(time) ? getSessionTime(sessionStarted) : time;
        info.clientTime = info.appEndTime;
        info.appStartTime = appStartTime;
        pendingData.launchInfos.add(info);
        prefStore.addToList("info_launch", info, LaunchInfo.class);
        Logger.info("StatisticsService", "LaunchEvent end");
    }

    private void saveH5PageInfo() {
        Logger.info("StatisticsService", "pageinfo---activity---saveH5PageInfo---start--");
        // The end time uses the same clock choice as the start, taken from the page's exposed
        // flag.
        h5PageInfo.clientTime = getSessionTime(h5PageInfo.exposed);
        h5PageInfo.outType = h5PageInfo.clientTime;
        Logger.debug("StatisticsService", "saveH5PageInfo" + h5PageInfo.toLogString());
        pendingData.pageInfos.add(h5PageInfo);
        prefStore.addToList("info_page", h5PageInfo, PageInfo.class);
        // Clearing h5Url and h5PageInfo marks that no H5 page is open, so callers skip this method
        // until a new page starts.
        h5Url = "";
        h5PageInfo = null;
        Logger.info("StatisticsService", "pageinfo---activity---saveH5PageInfo---end--");
    }

    private void execute(Runnable task) {
        // A missing or shut-down executor is replaced, so tasks still run one at a time in
        // submission order.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(task);
    }

    /**
     * 过滤页面内多埋点导致的重复数据
     * 
     * @param eventName
     *            请求的方法名
     * @param map
     *            请求的参数集合
     * @return true:重复埋点,不需记录
     */
    private boolean isDuplicateExposure(String eventName, Map<String, String> map) {
        // For "exposure", up to three keys are tried in order: expvalue, exposureValue, then
        // pageid, modid and eleid joined by "*@*". Empty keys are skipped. Any non-empty key not
        // yet seen is recorded and the next key is tried. The first key already seen makes the
        // event a duplicate. "searchexposure" checks only expvalue, and any other event name is
        // never a duplicate.
        Logger.error("StatisticsService", "filterExposureInfo - eventName = " + eventName);
        Logger.error("StatisticsService", "filterExposureInfo - exporueCacheList = "
                + exposureCache.size());
        boolean isRepeat = false;
        String[][] keys = { {
                "expvalue"
        }, {
                "exposureValue"
        }, {
                "pageid", "modid", "eleid"
        }, };
        String value;
        switch (eventName) {
            case "exposure":
                isRepeat = false;
                for (int i = 0; i < keys.length; i++) {
                    // The last key group builds a composite such as "p*@*m*@*e" from pageid p,
                    // modid m and eleid e. If any part is blank the builder is reset, the value is
                    // empty and the group is skipped.
                    if (i == keys.length - 1) {
                        StringBuilder sb = new StringBuilder();
                        for (int index = 0; index < keys[i].length; index++) {
                            String tmp = map.get(keys[i][index]);
                            if (TextUtils.isEmpty(tmp)) {
                                sb = new StringBuilder();
                                Logger.error("StatisticsService", "(pageid||modid||eleid) is blank");
                                break;
                            }
                            if (index < keys[i].length - 1) {
                                sb.append(tmp);
                                sb.append("*@*");
                                continue;
                            }
                            sb.append(tmp);
                        }
                        value = sb.toString();
                    } else {
                        value = map.get(keys[i][0]);
                    }
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    if (addExposureKey(value)) {
                        isRepeat = true;
                        break;
                    }
                }
                break;
            case "searchexposure":
                isRepeat = false;
                String temp = map.get(keys[0][0]);
                if (!TextUtils.isEmpty(temp)) {
                    isRepeat = addExposureKey(temp);
                }
                break;
            default:
                break;
        }
        Logger.error("StatisticsService", "filterExposureInfo - hasInfo = " + isRepeat);
        return isRepeat;
    }

    private boolean addExposureKey(String filename) {
        boolean isExists = false;
        // Returns true when the key was already cached; otherwise adds it and returns false.
        if (exposureCache.contains(filename)) {
            isExists = true;
            return isExists;
        } else {
            exposureCache.add(filename);
        }
        return isExists;
    }

    private void addCustomEvent(String eventName, Map<String, String> map, String viewType) {
        Logger.info("StatisticsService", "handlerCustom CustomEvent map start");
        // Writes the current page count into the caller's map as "id", so the caller's map is
        // changed.
        map.put("id", String.valueOf(pageCount));
        CustomEventInfo customEvent = new CustomEventInfo();
        customEvent.eventName = eventName;
        customEvent.eventDetail = map;
        customEvent.viewType = viewType;
        customEvent.clientTime = getSessionTime(sessionStarted);
        customEvents.add(customEvent);
        // 2秒内的自定义事件合并后写入缓存
        if (!handler.hasMessages(3)) {
            handler.sendEmptyMessageDelayed(3, 2 * 1000);
        }
        Logger.info("StatisticsService", "handlerCustom CustomEvent map end");
    }

    private void addOrderEvent(String order, String items, String viewType) {
        Logger.info("StatisticsService", "OrderEvent start");
        OrderInfo2 orderInfo = new OrderInfo2();
        orderInfo.clientTime = getSessionTime(sessionStarted);
        // Null order ids and item strings become empty strings; the section is the current page
        // count.
        orderInfo.orderId = order == null ? "" : order;
        orderInfo.section = String.valueOf(pageCount);
        orderInfo.itemId = items == null ? "" : items;
        orderInfo.viewType = viewType;
        pendingData.orderInfos.add(orderInfo);
        prefStore.addToList("info_order", orderInfo, OrderInfo2.class);
        Logger.info("StatisticsService", "OrderEvent end");
    }

    private void addSearchEvent(String keyWord, String matchWords, String categoryName,
            String searchType, String channelIds, String categoryId, String pageNumber,
            String abTest, String viewType) {
        Logger.info("StatisticsService", "SearchEvent start");

        // Null arguments become empty strings, each copied into the field assigned below, and the
        // section is the current page count.
        SearchInfo searchInfo = new SearchInfo();
        searchInfo.clientTime = getSessionTime(sessionStarted);
        searchInfo.keyword = keyWord == null ? "" : keyWord;
        searchInfo.resultNum = matchWords == null ? "" : matchWords;
        searchInfo.searchType = categoryName == null ? "" : categoryName;
        searchInfo.zsSearchType = searchType == null ? "" : searchType;
        searchInfo.zsKeyWord = channelIds == null ? "" : channelIds;
        searchInfo.tgKeyword = pageNumber == null ? "" : pageNumber;
        searchInfo.tgSearchType = categoryId == null ? "" : categoryId;
        searchInfo.section = String.valueOf(pageCount);
        searchInfo.abTest = abTest == null ? "" : abTest;
        searchInfo.viewType = viewType;
        pendingData.searchInfos.add(searchInfo);
        prefStore.addToList("info_search", searchInfo, SearchInfo.class);
        Logger.info("StatisticsService", "SearchEvent end");
    }

    /**
     * 全局控制配置
     */
    AppSetting config;

    /**
     * Handles events posted to the thread that built the service, so page state, H5 events and
     * clock calibration are changed there.
     */
    final class MessageHandler2 extends Handler {
        private MessageHandler2() {
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 3:
                    // 合并后的自定义事件写入缓存
                    pendingData.customEventInfos.addAll(customEvents);
                    prefStore.addToList("info_custom_event", customEvents, CustomEventInfo.class);
                    customEvents.clear();
                    break;
                case 10001:
                    handlePageInfo(StatisticsService2.this, message);
                    break;
                case 110001:
                    // Settings are fetched again only while no session has started.
                    if (!sessionStarted) {
                        loadSaSettings();
                    }
                    break;
                case 10003: {
                    String[] params = (String[]) message.obj;
                    // The array is used only when both the order id and the items are present.
                    if (params.length > 1) {
                        addOrderEvent(params[0], params[1], "h5");
                    }
                    break;
                }
                case 10004: {
                    Object[] params = (Object[]) message.obj;
                    if (params.length > 1) {
                        addCustomEvent((String) params[0], (Map<String, String>) params[1], "h5");
                    }
                    break;
                }
                case 10005: {
                    String[] params = (String[]) message.obj;
                    if (params.length == 8) {
                        addSearchEvent(params[0], params[1], params[2], params[3], params[4],
                                params[5], params[6], params[7], "h5");
                    }
                    break;
                }
                case 10006:
                    // 根据服务器时间校准会话时间
                    markSessionStarted(StatisticsService2.this);
                    // Stores the calibration anchors that getSessionTime uses: the elapsed clock
                    // now, the server time parsed as a long, and the wall clock now. The
                    // connectivity receiver is then removed.
                    baseElapsed = SystemClock.elapsedRealtime();
                    h5Elapsed = Long.valueOf((String) message.obj);
                    h5Timestamp = new Date().getTime();
                    unregisterNetReceiver();
                    // A start time stamped before calibration is recomputed from the server time,
                    // so launch records use one clock for both ends.
                    if (!TextUtils.isEmpty(appStartTime)) {
                        appStartTime = DateUtil.adjustTimestamp(h5Elapsed, h5Timestamp, appStartTime);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
