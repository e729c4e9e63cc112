package com.mivaro.maa.http;

import com.mivaro.maa.log.MaaLogger;

/**
 * Stand-in for the APM vendor's connection optimiser (an outside service's jar): the screen
 * monitor asks it to recheck the network when the screen comes on; it only notes the request.
 */
public final class HttpOptimizer {
    private HttpOptimizer() {
    }

    public static void startHttpsCheckThread() {
        MaaLogger.debug("HttpOptimizer", "https check requested");
    }

    public static void startCheckThread() {
        MaaLogger.debug("HttpOptimizer", "network check requested");
    }
}
