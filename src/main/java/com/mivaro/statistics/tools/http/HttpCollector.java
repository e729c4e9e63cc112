package com.mivaro.statistics.tools.http;

import com.mivaro.statistics.beans.HttpInformationEntry;
import com.mivaro.statistics.tools.StatisticsService;

/**
 * Collects the timings of the HTTP request running on each thread; off until the Cloudytrace SDK
 * has started.
 */
public final class HttpCollector {
    private static final HttpCollector INSTANCE = new HttpCollector();
    private final ThreadLocal<HttpInformationEntry> entries = new ThreadLocal<HttpInformationEntry>();

    public static HttpCollector getInstance() {
        return INSTANCE;
    }

    public static boolean isDisabled() {
        return StatisticsService.getInstance() == null;
    }

    /** Starts a new record for this thread's request. */
    public static HttpInformationEntry startRecord() {
        HttpInformationEntry entry = new HttpInformationEntry();
        INSTANCE.entries.set(entry);
        return entry;
    }

    public HttpInformationEntry getEntry() {
        HttpInformationEntry entry = entries.get();
        return entry != null ? entry : startRecord();
    }

    /** Ends this thread's record and hands it back. */
    public HttpInformationEntry finish() {
        HttpInformationEntry entry = getEntry();
        entries.remove();
        return entry;
    }
}
