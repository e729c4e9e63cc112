package com.mivaro.sastatistics.tools;

import android.content.Context;

/**
 * Where the analytics SDK sends to: the collector of the environment chosen by
 * StatisticsProcessor.setUrlsitOrprd (0 SIT, 1 PRD, 2 PREXG, 3 PRE). Each environment's collector is
 * the app's setting mivaro_stats_collector_* .
 */
public final class StatisticsConfig {
    private static StatisticsConfig instance;
    private final Context context;
    private int urlMode = 1;
    String appKey = "";
    String channel = "";

    private StatisticsConfig(Context context) {
        this.context = context;
    }

    public static synchronized StatisticsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsConfig(context.getApplicationContext());
        }
        return instance;
    }

    public void setUrlMode(int mode) {
        urlMode = mode;
    }

    public void setAppKey(String key) {
        appKey = key == null ? "" : key;
    }

    public void setChannel(String name) {
        channel = name == null ? "" : name;
    }

    private String base() {
        String name = urlMode == 0 ? "mivaro_stats_collector_sit" : urlMode == 3 || urlMode == 2
                ? "mivaro_stats_collector_pre" : "mivaro_stats_collector_prd";
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    public String getClickUrl() {
        return base() + "/sa/collect?appKey=" + appKey;
    }

    public String getSettingUrl() {
        return base() + "/sa/setting?appKey=" + appKey + "&channel=" + channel;
    }

    /** Timely mode sends every data type on each one-second tick; otherwise every 120 ticks. */
    public static void applySendMode(StatisticsService2 service, boolean timely) {
        int period = timely ? 1 : 120;
        service.setSendThresholds(period, period, period, period, period, period);
    }
}
