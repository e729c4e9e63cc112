/*
 * Stand-in for the ByteDance AppLog analytics SDK (vendor SDK, no registry serves it): keeps the
 * config, user id and header it is given; events go nowhere, the last hundred are kept.
 */
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;

public final class AppLog {

    private static InitConfig config;
    private static String userUniqueId;
    private static HashMap<String, Object> header;

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        header = info;
    }

    /** The last events sent, oldest first: the name, then the parameters if any. */
    public static final java.util.List<String> events = new java.util.ArrayList<String>();

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        events.add(params == null ? event : event + " " + params);
        if (events.size() > 100) {
            events.remove(0);
        }
    }
}
