package com.mivaro.statistics.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.queue.SendBusiJsonTask;
import com.mivaro.statistics.queue.SendBusiTask;
import com.mivaro.statistics.queue.SendCodePerfTask;
import com.mivaro.statistics.queue.SendCrashTask;
import com.mivaro.statistics.queue.SendHttpErrorTask;
import com.mivaro.statistics.queue.SendLogFileTask;
import com.mivaro.statistics.upload.StatisticsUploader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Cloudytrace SDK's engine: system fields, custom data, logs, HTTP errors and crashes go to
 * the collector through {@link StatisticsUploader}; crashes and HTTP errors are queued in
 * {@link LocalDataStore} first and leave with the queue tasks on each start and resume.
 */
public final class StatisticsService {
    private static StatisticsService instance;
    public final Context context;
    private final AppConfig appConfig = new AppConfig();
    private final UploadConfig uploadConfig = new UploadConfig();
    private final LocalDataStore store;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<String> sentOnce = new HashSet<String>();
    private final Random random = new Random();
    private String env = String.valueOf(com.mivaro.statistics.ServerEnv.PRD.ordinal());
    private String channel = "";
    private String userId = "";
    private JSONObject perf = new JSONObject();
    int resUrlSamplingRate = 100;
    int noResUrlSamplingRate = 100;

    private StatisticsService(Context context, String appKey, String channel) {
        this.context = context.getApplicationContext();
        appConfig.appKey = appKey == null ? "" : appKey;
        this.channel = channel == null ? "" : channel;
        store = LocalDataStore.getInstance(context);
    }

    /** Null until the SDK has started. */
    public static StatisticsService getInstance() {
        return instance;
    }

    public static synchronized StatisticsService init(Context context, String appKey, String channel) {
        if (instance == null) {
            instance = new StatisticsService(context, appKey, channel);
            instance.execute(new Runnable() {
                @Override
                public void run() {
                    StatisticsUploader.getInstance(instance.context).sendSampling(instance.sysData(), instance.env);
                }
            });
            instance.flushQueues();
        }
        return instance;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public void setEnv(int urlTag) {
        env = String.valueOf(urlTag);
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public void setPerfData(String info, String adid, String version, String iosttid, String appstartid) {
        try {
            perf = new JSONObject().put("info", info).put("adid", adid).put("version", version)
                    .put("iosttid", iosttid).put("appstartid", appstartid);
        } catch (JSONException e) {
            LogUtils2.printError(e);
        }
    }

    public void setSamplingRates(int res, int noRes) {
        if (res >= 0) {
            resUrlSamplingRate = res;
        }
        if (noRes >= 0) {
            noResUrlSamplingRate = noRes;
        }
    }

    public String sysData() {
        JSONObject sys = new JSONObject();
        try {
            sys.put("appKey", appConfig.appKey).put("channel", channel).put("userId", userId)
                    .put("os", "Android " + Build.VERSION.RELEASE).put("model", Build.MODEL)
                    .put("package", context.getPackageName()).put("perf", perf);
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sys.put("appVersion", info.versionName);
        } catch (Exception e) {
            LogUtils2.printError(e);
        }
        return sys.toString();
    }

    void execute(Runnable task) {
        executor.execute(task);
    }

    /** Sends what the queues hold (crashes, HTTP errors, business errors, code timings, log files). */
    public void flushQueues() {
        StatisticsUploader sender = StatisticsUploader.getInstance(context);
        execute(new SendCrashTask(store, appConfig.appKey, sender));
        execute(new SendHttpErrorTask(store, appConfig.appKey, sender));
        execute(new SendBusiTask(store, appConfig.appKey, sender));
        execute(new SendBusiJsonTask(store, appConfig.appKey, sender));
        execute(new SendCodePerfTask(store, appConfig.appKey, sender));
        execute(new SendLogFileTask(store, appConfig.appKey, sender));
    }

    /**
     * Custom data of a module (cid) and path; a record that is not repeatable goes once per run.
     */
    public void sendCustomData(String cid, String cpath, Object data, boolean isEnd, boolean isRepeat) {
        final JSONObject custom = new JSONObject();
        try {
            custom.put("cid", cid).put("cpath", cpath)
                    .put("data", data instanceof java.util.Map ? new JSONObject((java.util.Map<?, ?>) data) : data)
                    .put("end", isEnd).put("time", TimeUtils.currentTimeMillis());
        } catch (JSONException e) {
            LogUtils2.printError(e);
            return;
        }
        String key = cid + "|" + cpath + "|" + String.valueOf(data);
        synchronized (sentOnce) {
            if (!isRepeat && !sentOnce.add(key)) {
                return;
            }
        }
        final String sys = sysData();
        execute(new Runnable() {
            @Override
            public void run() {
                StatisticsUploader.sendCustom(sys, custom.toString(), env);
            }
        });
    }

    /** A request that failed: queued as an HTTP error when its sampling rate picks it. */
    public void recordHttpError(HttpInformationEntry entry) {
        int rate = entry.statusCode > 0 ? resUrlSamplingRate : noResUrlSamplingRate;
        if (random.nextInt(100) >= rate) {
            return;
        }
        store.enqueue("sendQueuecusHttpError", sysData(), entry.toJson());
        flushQueues();
    }

    /** Installs the crash catcher: a crash is queued before the previous handler runs. */
    public void enableCrash() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                store.enqueue("sendQueuecrash", sysData(), trace.toString());
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /** The app key the uploads carry. */
    public static final class AppConfig {
        String appKey = "";

        public String getAppKey() {
            return appKey;
        }
    }

    /** How uploads go; the collector's sampling answer may switch HTTPS on. */
    public static final class UploadConfig {
        boolean https;

        public boolean isHttpsEnabled() {
            return https;
        }

        public void setHttpsEnabled(boolean on) {
            https = on;
        }
    }
}
