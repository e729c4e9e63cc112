package com.mivaro.statistics;

/**
 * Collector environments of the Cloudytrace SDK; the ordinals are the url tags of
 * CloudytraceStatisticsProcessor.setUrlsitOrprd (0 SIT, 1 PRD, 2 PREXG, 3 PRE).
 */
public enum ServerEnv {
    SIT, PRD, PREXG, PRE
}
