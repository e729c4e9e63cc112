/*
 * Stand-in for the ByteDance AppLog analytics SDK (vendor SDK, no registry serves it): keeps the
 * config, user id and header it is given; events are dropped.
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

    public static void onEventV3(String event) {
    }

    public static void onEventV3(String event, JSONObject params) {
    }
}
