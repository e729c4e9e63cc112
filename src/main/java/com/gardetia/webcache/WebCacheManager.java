/*
 * Gathers statistics for a memory cache, a disk cache and network downloads, and turns them into
 * status text for CacheInfoOverlay. getInstance builds the single instance with a CacheWorker that
 * holds two handlers. One runs on a background HandlerThread, applies event messages carrying JSON
 * payloads to the three stats objects and appends lines to a daily log file. The other runs on the
 * main looper, pushes the status text to the overlay and re-posts itself every delayMillis. A
 * message 16 tick refreshes all stats every 500 ms from creation on, and senders are ignored while
 * enabled is false.
 */
package com.gardetia.webcache;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public final class WebCacheManager {

    /**
     * One download sample: the wall-clock time it was recorded, the milliseconds it took and its
     * size in bytes.
     */
    static final class SpeedSample {
        long timestamp;
        long timeUsed;
        long size;
    }

    /**
     * Running figures for one cache; refresh rebuilds the summary text from them, and the worker
     * reads that text when composing the status.
     */
    static class CacheStats {
        private long size;
        private long maxSize;
        private String sizeText;
        private String maxSizeText;
        /**
         * Set directly by the worker's message handlers from each event's count field.
         */
        int count;
        private int hitCount = 0;
        private int missCount = 0;
        private int avgResponseTime;
        private long maxResponseTime;
        private double hitRatio;
        private String hitRatioText;
        /**
         * Milliseconds since this object was created; refresh also formats it into elapsedText.
         */
        private long uptimeMs;
        String elapsedText;

        /**
         * Last text built by refresh, read by sendDelayedStatus through getSummary.
         */
        private String summary = "";

        private long startTime = System.currentTimeMillis();
        //记录最新响应时间 取最新50个
        private LinkedList<Long> responseTimes = new LinkedList<Long>();
        /**
         * Parallel to responseTimes: the wall-clock time each entry was added, also newest first
         * and under the same 50-entry cap.
         */
        private LinkedList<Long> responseTimeStamps = new LinkedList<Long>();

        public CacheStats() {

        }

        public final String getSummary() {
            synchronized (summary) {
                return summary;
            }
        }

        public final void setSummary(String summary) {
            synchronized (summary) {
                this.summary = summary;
            }
        }

        /**
         * Keeps the raw byte count and its formatted text in step; toString shows only the text.
         */
        public final void setSize(long size) {
            this.size = size;
            this.sizeText = WebCacheUtils.formatSize(size);
        }


        public final void setMaxSize(long size) {
            this.maxSize = size;
            this.maxSizeText = WebCacheUtils.formatSize(size);
        }

        /**
         * 记录一次响应耗时及是否命中缓存
         *
         */
        public final void recordResponse(long time, boolean hitCache) {
            // Once 50 times are held, the oldest one at the end is dropped before the new one goes
            // to the front, so the 51st call still leaves 50 entries, with the first recorded time
            // gone.
            if (responseTimes.size() >= 50) {
                responseTimes.removeLast();
                responseTimes.addFirst(time);

                responseTimeStamps.removeLast();
                responseTimeStamps.addFirst(System.currentTimeMillis());
            } else {
                responseTimes.addFirst(time);
                responseTimeStamps.addFirst(System.currentTimeMillis());
            }
            // Each call counts as exactly one hit or one miss; nothing in this class resets the
            // counters.
            if (hitCache) {
                hitCount++;
            } else {
                missCount++;
            }

            refresh();
        }

        /**
         * Recomputes the average over the held times, the largest time seen, the uptime and the
         * hit ratio, then stores toString as the summary. With no held times the loop is skipped
         * and the average keeps its previous value.
         */
        public void refresh() {
            //计算平均响应时间
            long total = 0;
            for (int i = 0; i < responseTimes.size(); i++) {
                total += responseTimes.get(i);
                // The average is rewritten on every pass, but only the last pass counts: for 10,
                // 20 and 30 it ends as 60 / 3 = 20, and long division truncates, so 10 and 15 give
                // 12.
                avgResponseTime = (int) (total / responseTimes.size());

                // maxResponseTime is never lowered, so a large time still counts after it has left
                // the list.
                if (maxResponseTime < responseTimes.get(i)) {
                    maxResponseTime = responseTimes.get(i);
                }
            }
            uptimeMs = System.currentTimeMillis() - startTime;
            elapsedText = WebCacheUtils.formatDuration(uptimeMs);

            // Zero hits gives 0 directly, which avoids dividing by zero before anything is
            // recorded; 3 hits and 1 miss give 0.75, shown as 75.00%.
            if (hitCount == 0) {
                hitRatio = 0;
            } else {
                hitRatio = hitCount / (double) (missCount + hitCount);
            }
            hitRatioText = String.format("%.2f", hitRatio * 100) + "%";

            setSummary(toString());
        }

        @Override
        public String toString() {
            String stats = "";
            stats += ("size:" + sizeText + "/" + maxSizeText + "\n");
            stats += ("count:" + count + "\n");
            stats += ("avgResponseTime:" + avgResponseTime + "ms\n");
            stats += ("maxResponseTime:" + maxResponseTime + "ms\n");
            stats += ("hitRatio:" + hitRatioText + "(" + hitCount + "/" + (hitCount + missCount) + ")\n");
            return stats;
        }

    }

    //网络状态
    final static class NetStats extends CacheStats {
        private List<SpeedSample> timeSamples = new ArrayList<>();
        private List<SpeedSample> sizeSamples = new ArrayList<>();

        /**
         * Download speed in KB per second over the last 10 seconds, computed in refresh.
         */
        private float speed;
        private String speedText = WebCacheUtils.formatSpeed(0);
        private long avgTime;
        private String avgTimeText;

        /**
         * Guards both sample lists in the constructor, recordSample and refresh.
         */
        private Object lock = new Object();

        public NetStats() {
            synchronized (lock) {
                timeSamples = new ArrayList<>();
                sizeSamples = new ArrayList<>();
            }
        }

        /**
         * @param time
         * @param size 单位为byte
         */
        public final void recordSample(long time, long timeUsed, long size) {
            synchronized (lock) {
                // Drops the oldest samples from the front while more than 101 are held, so after
                // the add the list holds at most 102.
                while (sizeSamples.size() > 100 + 1) {
                    sizeSamples.remove(0);
                }
                SpeedSample sample = new SpeedSample();
                sample.size = size;
                // The window in refresh compares against this timestamp, so it must be a
                // wall-clock time in milliseconds.
                sample.timestamp = time;
                sample.timeUsed = timeUsed;
                sizeSamples.add(sample);
            }
        }

        @Override
        public final void refresh() {
            synchronized (lock) {
                if (timeSamples.size() > 0) {
                    long timespan = 10 * 1000;//时间跨度
                    //获取最近10s的平均响应时间
                    long now = System.currentTimeMillis();
                    long sumSize = 0;
                    long sumTime = 0;
                    for (int i = 0; i < timeSamples.size(); i++) {
                        if (timeSamples.get(i).timestamp > System.currentTimeMillis() - timespan) {
                            sumSize += timeSamples.get(i).size;
                            sumTime += timeSamples.get(i).timeUsed;
                        }
                    }
                    avgTime = (sumSize / sumTime);
                    avgTimeText = WebCacheUtils.formatDuration(avgTime);
                } else {
                    avgTime = 0;
                    avgTimeText = WebCacheUtils.formatDuration(avgTime);
                }

                if (sizeSamples.size() > 0) {
                    //获取平均网络速度
                    if (sizeSamples.size() > 0) {
                        long timespan = 10 * 1000;//时间跨度
                        //获取最近10s的平均速度
                        long now = System.currentTimeMillis();
                        long sumSize = 0;
                        long sumTime = 0;
                        for (int i = 0; i < sizeSamples.size(); i++) {
                            // Only samples newer than now minus 10,000 ms count; older ones stay
                            // in the list until the size cap in recordSample removes them.
                            if (sizeSamples.get(i).timestamp > System.currentTimeMillis() - timespan) {
                                sumSize += sizeSamples.get(i).size;
                                sumTime += sizeSamples.get(i).timeUsed;
                            }
                        }
                        // With no time in the window, or only zero-duration samples, the speed is
                        // 0 rather than a division by a zero time.
                        if (sumTime == 0) {
                            speed = 0;
                        } else {
                            // Bytes are first divided by 1024 with long division: 2,048,000 bytes
                            // over 4,000 ms give 2000 / 4.0 = 500 KB/s, and 1,500 bytes count as
                            // only 1 KB.
                            speed = (sumSize / 1024) / (sumTime / (float) 1000);
                        }

                        speedText = WebCacheUtils.formatSpeed(speed);
                    } else {
                        speed = 0;
                        speedText = WebCacheUtils.formatSpeed(speed);
                    }
                }
                // Runs even when no sizes are held; the previous speed text is then shown, which
                // at first is a zero speed.
                setSummary("speed:" + speedText);
            }
        }
    }

    /**
     * Plain stats type used for both the disk cache and the memory cache.
     */
    static final class BasicCacheStats extends CacheStats {

    }

    /**
     * Gate checked by sendMessage, the status senders and trackError; setDebugEnabled(true)
     * switches it on.
     */
    boolean enabled = false;
    /**
     * When false, the main-thread loop skips the overlay update but keeps rescheduling itself.
     */
    boolean debugEnabled = false;

    private long startTime = System.currentTimeMillis();
    CacheWorker worker;
    BasicCacheStats diskCacheStats;
    BasicCacheStats memCacheStats;
    NetStats netStats;
    /**
     * Folder under the app's external log directory that holds one log file per day.
     */
    private static String logDirName = "mynjcacchelog";
    private static WebCacheManager instance;
    /**
     * Delay between the status updates posted by the main-thread loop.
     */
    long delayMillis = 500;

    /**
     * Holds the two handlers and the log path: event messages go to workHandler on the
     * webCacheDisplay thread, and status text goes to uiHandler on the main thread.
     */
    public final class CacheWorker {
        /**
         * Used in getInstance to name the log file, so the file name is fixed to the day the
         * instance was created.
         */
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        HandlerThread workerThread;
        Handler workHandler;
        String logFilePath;
        private HashMap<String, Object> extras = new HashMap<>();
        Handler uiHandler;

        /**
         * Drops the message while disabled or before workHandler exists; handlers that read a
         * payload cast data to JSONObject.
         */
        public final void sendMessage(int msgType, Object data) {
            if (!enabled) {
                return;
            }
            if (workHandler != null) {
                workHandler.obtainMessage(msgType, data).sendToTarget();
            }
        }

        public final void sendStatus() {
            if (!enabled) {
                return;
            }
            sendDelayedStatus(0);
        }

        /**
         * Builds the status text on the calling thread from errorCount, the memory cache's uptime
         * and the three summaries, then queues it as message 15 for the main thread.
         */
        public final void sendDelayedStatus(long delayMillis1) {
            if (!enabled) {
                return;
            }
            if (uiHandler != null) {
                String info = "";
                String diskCacheInfo = "";
                String memCacheInfo = "";
                String speedInfo = "";
                //error
                info += ("error:" + errorCount + "\n");
                //runtime
                info += ("running:" + memCacheStats.elapsedText + "\n");
                //网络速度
                info += ("NET WORK INFO:" + "\n");
                speedInfo += netStats.getSummary() + "\n";
                info += speedInfo;

                //inmemory
                info += ("MEM CACHE INFO:" + "\n");
                memCacheInfo += memCacheStats.getSummary() + "\n";
                info += memCacheInfo;

                info += ("--------------------------------" + "\n");

                //disk
                info += ("DISK CACHE INFO:" + "\n");
                diskCacheInfo += diskCacheStats.getSummary() + "\n";
                info += diskCacheInfo;

                info += ("--------------------------------" + "\n");
                // 15: 缓存信息显示消息
                if (delayMillis1 == 0) {
                    uiHandler.obtainMessage(15, info).sendToTarget();
                } else {
                    uiHandler.sendMessageDelayed(uiHandler.obtainMessage(15, info), delayMillis1);
                }
            }
        }

        /**
         * Always 500 ms regardless of delayMillis, and not gated by enabled; the message 16
         * handler calls this again, so the tick keeps repeating.
         */
        final void scheduleTick() {
            // 16: 定时刷新统计消息
            workHandler.sendMessageDelayed(workHandler.obtainMessage(16), 500);
        }

        /**
         * Appends one line of the form time [cmd] msg to the day's file, creating its folder
         * first. The file is opened and closed on every call, and any failure is only printed.
         */
        final void writeLog(String cmd, String msg) {
            if (!WebCache.isInited()) {
                return;
            }
            File logFile = new File(logFilePath);
            File logFolder = logFile.getParentFile();
            if (!logFolder.exists()) {
                logFolder.mkdirs();
            }
            BufferedWriter bw = null;
            try {
                String logName = timeFormat.format(Calendar.getInstance().getTime());
                String logMsg = logName + " [" + cmd + "] " + msg;
                logFile = new File(logFilePath);

                bw = new BufferedWriter(new FileWriter(logFile, true));
                bw.write(logMsg + "\r\n");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        bw.flush();
                        bw.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    private Context appContext;

    private WebCacheManager(Context app) {
        appContext = app;
    }

    /**
     * Creates the instance on the first call and ignores the context on later calls; both handlers
     * are built before the stats objects.
     */
    public static WebCacheManager getInstance(Context appContext) {
        if (instance == null) {
            instance = new WebCacheManager(appContext);
            instance.worker = instance.new CacheWorker();
            // Main-looper handler that shows the status text and keeps the display loop going.
            instance.worker.uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 15: {
                            //向悬浮窗发送消息
                            if (instance.debugEnabled) {
                                CacheInfoOverlay overlay = CacheInfoOverlay.getInstance();
                                String info = (String) msg.obj;
                                if (overlay.enabled) {
                                    try {
                                        if (overlay.canDrawOverlay(overlay.context)) {
                                            // The overlay view is built lazily, the first time
                                            // there is text to show and drawing is allowed.
                                            if (overlay.layout == null) {
                                                overlay.initView(overlay.context);
                                            }
                                            overlay.infoView.setText(info);
                                            overlay.windowManager.updateViewLayout(overlay.layout, overlay.layoutParams);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        WebCacheLog.logError(CacheInfoOverlay.class.getSimpleName(), "showInfo", e);
                                    }
                                }
                            }
                            // Clearing queued 15 messages before posting the next keeps a single
                            // delayed update pending, so the loop repeats every delayMillis. It
                            // stops once enabled is false, because sendDelayedStatus then posts
                            // nothing.
                            instance.worker.uiHandler.removeMessages(15);
                            instance.worker.sendDelayedStatus(instance.delayMillis);
                            break;
                        }
                        default:
                            break;
                    }
                    return true;
                }
            });

            instance.worker.workerThread = new HandlerThread("webCacheDisplay");
            instance.worker.workerThread.start();

            // Background handler that applies each event payload to the stats, writes log lines
            // and requests a status update.
            instance.worker.workHandler = new Handler(instance.worker.workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Cache set-up finished; this payload uses the lowercase key timeused.
                        case 0: {
                            //缓存初始化
                            JSONObject data = (JSONObject) msg.obj;
                            instance.worker.writeLog("cacheinit", "timeused:" + data.optLong("timeused") + "ms");
                            instance.worker.sendStatus();
                            break;
                        }
                        // Periodic refresh of all three stats, followed by re-arming the tick.
                        case 16: {
                            //定时刷新统计
                            instance.netStats.refresh();
                            instance.diskCacheStats.refresh();
                            instance.memCacheStats.refresh();
                            instance.worker.sendStatus();
                            instance.worker.scheduleTick();
                            break;
                        }
                        // All required keys are read before any stat is set. A payload missing one
                        // of them throws, the exception is caught, and the disk stats stay
                        // unchanged.
                        case 5: {
                            //硬盘缓存初始化
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long maxSize = data.getLong("maxSize");
                                long fileSize = data.getLong("size");
                                int count = data.getInt("count");
                                // Accepts either spelling of the key: a payload holding only
                                // timeUsed of 40 gives 40, and one with neither gives 0.
                                long timeUsed = data.optLong("timeused", data.optLong("timeUsed"));
                                long loadTime = timeUsed;
                                instance.diskCacheStats.setSize(fileSize);

                                instance.diskCacheStats.setMaxSize(maxSize);
                                instance.diskCacheStats.count = count;

                                instance.diskCacheStats.refresh();
                                instance.worker.writeLog("diskcacheinit", "loaditem:" + count + "timeused:" + (timeUsed) + "ms");
                                instance.worker.sendStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // A disk read. maxSize is applied before the other keys are read, so a
                        // payload missing size still updates maxSize before the exception is
                        // caught; founded true counts as a hit.
                        case 9: {
                            //硬盘缓存读取
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                instance.diskCacheStats.setMaxSize(data.getLong("maxSize"));
                                instance.diskCacheStats.setSize(data.getLong("size"));
                                instance.diskCacheStats.count = (data.getInt("count"));
                                instance.diskCacheStats.recordResponse(data.getLong("timeUsed"), data.getBoolean("founded"));

                                instance.worker.sendStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Only logged; the disk stats are not touched.
                        case 6: {
                            //硬盘缓存回收
                            JSONObject data = (JSONObject) msg.obj;
                            long timeused = data.optLong("timeused");
                            instance.worker.writeLog("diskcacheevict", "timeused:" + (timeused) + "ms");
                            break;
                        }
                        // The opt reads never throw, so missing keys become 0; the new figures
                        // reach the summary on the next refresh.
                        case 7: {
                            //硬盘缓存写入
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long newSize = data.optLong("dataSize");
                                long maxSize = data.optLong("maxSize");
                                int count = data.optInt("count");
                                long timeUsed = data.optLong("timeUsed");
                                instance.diskCacheStats.setSize(newSize);
                                instance.diskCacheStats.count = count;
                                instance.diskCacheStats.setMaxSize(maxSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        // Memory cache set-up; as in the disk case, every key is read before any
                        // stat changes.
                        case 10: {
                            //内存缓存初始化
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long maxSize = data.getLong("maxSize");
                                long usedSize = data.getLong("size");
                                int count = data.getInt("count");
                                long loadTime = data.getLong("timeUsed");
                                instance.memCacheStats.setMaxSize(maxSize);
                                instance.memCacheStats.count = count;
                                instance.memCacheStats.setSize(usedSize);

                                instance.memCacheStats.refresh();
                                instance.worker.writeLog("memcacheinit", "loaditem:" + count + " timeused:" + (loadTime) + "ms");
                                instance.worker.sendStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Same handling as the disk write, applied to the memory stats.
                        case 11: {
                            //内存缓存写入
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long newSize = data.optLong("dataSize");
                                long maxSize = data.optLong("maxSize");
                                int count = data.optInt("count");
                                long timeUsed = data.optLong("timeUsed");
                                instance.memCacheStats.setSize(newSize);
                                instance.memCacheStats.count = count;
                                instance.memCacheStats.setMaxSize(maxSize);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            break;
                        }
                        // All keys are read first, so a bad payload leaves the memory stats
                        // unchanged; founded decides hit or miss.
                        case 13: {
                            //内存缓存读取
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long fileSize = data.getLong("size");
                                long maxSize = data.getLong("maxSize");
                                long timeUsed = data.getLong("timeUsed");
                                boolean founded = data.getBoolean("founded");
                                int count = data.getInt("count");

                                instance.memCacheStats.setMaxSize(maxSize);
                                instance.memCacheStats.setSize(fileSize);
                                instance.memCacheStats.count = count;
                                instance.memCacheStats.recordResponse(timeUsed, founded);

                                instance.worker.sendStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Only afterCount and afterSize are applied; missing keys read as 0.
                        case 14: {
                            //内存缓存回收
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                long beforeSize = data.optLong("beforeSize");
                                long afterSize = data.optLong("afterSize");
                                int beforeCount = data.optInt("beforeCount");
                                int afterCount = data.optInt("afterCount");
                                long timeUsed = data.optLong("timeUsed");
                                instance.memCacheStats.count = afterCount;
                                instance.memCacheStats.setSize(afterSize);
                                instance.memCacheStats.refresh();

                                instance.worker.sendStatus();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            break;
                        }
                        // The sample is stamped with the time this handler runs, so the 10-second
                        // window counts from when the message is handled, not when it was sent.
                        case 18: {
                            //网络下载完成
                            try {
                                JSONObject data = (JSONObject) msg.obj;
                                //获取文件大小
                                long fileSize = data.optLong("size");
                                //下载耗费时间
                                long timeUsed = data.optLong("timeUsed");
                                instance.netStats.recordSample(System.currentTimeMillis(), timeUsed, fileSize);
                                instance.netStats.refresh();
                                instance.worker.sendStatus();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Logs the error fields sent by trackError and raises the count shown in
                        // the status.
                        case 17: {
                            //错误信息
                            JSONObject data = (JSONObject) msg.obj;
                            instance.worker.writeLog("error", "className:" + data.optString("className") + " message:" + data.optString("message") + "localizedMessage:" + data.optString("localizedMessage") + "errorInfo:" + data.optString("errorInfo"));
                            instance.errorCount++;
                            instance.worker.sendStatus();
                            break;
                        }
                        default:
                            break;
                    }
                }

            };
            // Created here, before scheduleTick below, because the first tick refreshes all three
            // objects.
            instance.diskCacheStats = new BasicCacheStats();
            instance.memCacheStats = new BasicCacheStats();
            instance.netStats = new NetStats();

            // Log path: the external log directory, then logDirName, then a file named by
            // dayFormat.
            String path = instance.appContext.getExternalFilesDir("log") + File.separator + logDirName;
            instance.worker.logFilePath = path + File.separator + instance.worker.dayFormat.format(Calendar.getInstance().getTime());
            instance.worker.scheduleTick();

            // On a new instance debugEnabled is still false here, so the overlay starts disabled
            // until setDebugEnabled(true).
            CacheInfoOverlay.getOrCreateInstance(appContext);

            if (!instance.debugEnabled) {
                CacheInfoOverlay.getInstance().setEnabled(false);
            } else {
                CacheInfoOverlay.getInstance().setEnabled(true);
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so it is null before the first getInstance call.
     */
    public static WebCacheManager peekInstance() {
        return instance;
    }

    /**
     * Turning debug off disables the overlay but does not clear enabled, so events keep being
     * processed.
     */
    public final void setDebugEnabled(boolean enabled) {
        CacheInfoOverlay.getInstance().setEnabled(enabled);
        this.debugEnabled = enabled;
        if (enabled) {
            this.enabled = true;
        }
    }

    /**
     * Raised on the worker thread by message 17 and shown first in the status text.
     */
    int errorCount = 0;

    /**
     * Packs the class name, both messages and the full stack trace into a JSON payload and sends
     * it as message 17; does nothing while enabled is false.
     */
    public final void trackError(String className, Exception e) {
        if (!enabled) {
            return;
        }
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(baos);
            e.printStackTrace(writer);
            writer.flush();
            String errInfo = baos.toString("utf-8");
            JSONObject json = new JSONObject();
            json.put("className", className);
            json.put("message", e.getMessage());
            json.put("localizedMessage", e.getLocalizedMessage());
            json.put("errorInfo", errInfo);
            worker.sendMessage(17, json);
            WebCacheLog.logError(getClass().getSimpleName(), "trackError", e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
