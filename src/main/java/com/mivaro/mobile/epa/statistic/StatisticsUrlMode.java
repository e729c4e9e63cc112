/*
 * Maps an environment tag to the value each back end receives: SA and TrackProxy keep tags 0 to 3
 * and fall back to URL_PRD, while Cloudytrace always gets URL_PRD.
 */
package com.mivaro.mobile.epa.statistic;

import static com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.URL_PRD;
import static com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.URL_PRE;
import static com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.URL_PREXG;
import static com.mivaro.mobile.epa.statistic.CustomStatisticsProxy.URL_SIT;

public class StatisticsUrlMode {

    /**
     * device埋点的环境
     */
    public static int sanitizeDeviceUrlMode(int urlTag) {
        switch (urlTag) {
            case URL_SIT:
            case URL_PRE:
            case URL_PREXG:
            case URL_PRD:
                return urlTag;
            default:
                return URL_PRD;
        }
    }

    public static int sanitizeStatisticsUrlMode(int urlTag) {
        switch (urlTag) {
            case URL_SIT:
            case URL_PRE:
            case URL_PREXG:
            case URL_PRD:
                return urlTag;
            default:
                return URL_PRD;
        }
    }

    /**
     * urlTag is ignored; for example, URL_SIT (0) still yields URL_PRD (1).
     */
    public static int cloudytraceUrlMode(int urlTag) {
        return URL_PRD;
    }
}
