package com.mivaro.sastatistics.monitor;

import com.mivaro.sastatistics.tools.StatisticsService2;

/**
 * Keeps the statistics service that connectivity changes concern.
 */
public final class ConnectivityMonitor {
    private static final ConnectivityMonitor INSTANCE = new ConnectivityMonitor();
    private StatisticsService2 service;

    public static ConnectivityMonitor getInstance() {
        return INSTANCE;
    }

    public void register(StatisticsService2 service) {
        this.service = service;
    }

    public StatisticsService2 getService() {
        return service;
    }
}
