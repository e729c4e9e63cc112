package com.mivaro.statistics;

import android.app.Application;
import android.content.Context;

import com.mivaro.statistics.tools.LogUtils2;
import com.mivaro.statistics.tools.StatisticsService;
import com.mivaro.statistics.upload.StatisticsUploader;

/**
 * Entry of the Cloudytrace SDK: configured through {@link Build}, then hands user, performance
 * and custom data to {@link StatisticsService}. The collector is the app's setting
 * mivaro_cloudytrace_collector (host and path prefix). Calls before start are dropped.
 */
public final class CloudytraceStatisticsProcessor {
    private CloudytraceStatisticsProcessor() {
    }

    public static Build setAppKey(String appKey) {
        return new Build(appKey);
    }

    /** Settings collected before start. */
    public static final class Build {
        private final String appKey;
        private String channel = "";
        private int urlTag = ServerEnv.PRD.ordinal();
        private boolean crash;

        Build(String appKey) {
            this.appKey = appKey;
        }

        public Build enableLocation(boolean on) {
            return this;
        }

        public Build enableDebug(boolean on) {
            LogUtils2.setEnabled(on);
            return this;
        }

        public Build setChannel(String name) {
            channel = name;
            return this;
        }

        public Build setUrlsitOrprd(int tag) {
            urlTag = tag;
            return this;
        }

        public Build enableCrash(boolean on) {
            crash = on;
            return this;
        }

        /** Native crashes need the vendor's native library, which this build has not. */
        public Build enableNativeCrash(boolean on) {
            return this;
        }

        public void start(Application application) {
            int id = application.getResources().getIdentifier("mivaro_cloudytrace_collector", "string",
                    application.getPackageName());
            if (id != 0) {
                String collector = application.getString(id);
                StatisticsUploader.prodDomain = collector;
                StatisticsUploader.preDomain = collector;
                StatisticsUploader.preXgDomain = collector;
                StatisticsUploader.ctlogDomain = collector;
                StatisticsUploader.logsitDomain = collector;
            }
            boolean first = StatisticsService.getInstance() == null;
            StatisticsService service = StatisticsService.init(application, appKey, channel);
            service.setEnv(urlTag);
            if (crash && first) {
                service.enableCrash();
            }
        }
    }

    public static void setUrlsitOrprd(int tag) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().setEnv(tag);
        }
    }

    public static void setUserId(String userId) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().setUserId(userId);
        }
    }

    public static void setPerfData(String info, String adid, String version, String iosttid, String appstartid) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().setPerfData(info, adid, version, iosttid, appstartid);
        }
    }

    /** On coming to the front the queued records go. */
    public static void onResume(Context context) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().flushQueues();
        }
    }

    public static void onPause(Context context) {
        LogUtils2.info("onPause " + context.getClass().getName());
    }

    public static void setCustomData(String cid, String cpath, Object data) {
        setCustomData(cid, cpath, data, false, true);
    }

    public static void setCustomData(String cid, String cpath, Object data, boolean isEnd) {
        setCustomData(cid, cpath, data, isEnd, true);
    }

    public static void setCustomData(String cid, String cpath, Object data, boolean isEnd, boolean isRepeat) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().sendCustomData(cid, cpath, data, isEnd, isRepeat);
        }
    }

    public static void setNoResUrlSamplingRate(int rate) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().setSamplingRates(-1, rate);
        }
    }

    public static void setResUrlSamplingRate(int rate) {
        if (StatisticsService.getInstance() != null) {
            StatisticsService.getInstance().setSamplingRates(rate, -1);
        }
    }
}
