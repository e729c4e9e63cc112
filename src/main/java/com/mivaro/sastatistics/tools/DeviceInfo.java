package com.mivaro.sastatistics.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.mivaro.sastatistics.model.CommonParams;
import com.mivaro.sastatistics.network.VolleyService;

import java.util.UUID;

/**
 * The system fields sent with every batch (app, device, visitor, session, user, network).
 */
public final class DeviceInfo {
    private static DeviceInfo instance;
    private final Context context;
    private final PreferenceHelper prefs;
    private String sessionId = "";
    private String userId = "";
    static String channel = "";
    static String loginName = "";

    private DeviceInfo(Context context) {
        this.context = context;
        prefs = PreferenceHelper.getInstance(context);
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context.getApplicationContext());
        }
        return instance;
    }

    /** Login name sent with later batches (login_nm); empty after logout. */
    public static void setLoginName(String name) {
        loginName = name == null ? "" : name;
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    /** Starts a new session and returns its id. */
    public String resetSession() {
        sessionId = UUID.randomUUID().toString().replace("-", "");
        prefs.put("sessionID", sessionId);
        return sessionId;
    }

    private String visitorId() {
        String vid = prefs.get("vid", "");
        if (vid.isEmpty()) {
            vid = UUID.randomUUID().toString().replace("-", "");
            prefs.put("vid", vid);
        }
        return vid;
    }

    public CommonParams getCommonParams() {
        CommonParams p = new CommonParams();
        p.appName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            p.appVersion = info.versionName;
        } catch (Exception e) {
            p.appVersion = "";
        }
        p.clientType = "android";
        p.os = "Android " + Build.VERSION.RELEASE;
        p.model = Build.MODEL;
        p.visitorId = visitorId();
        p.dlChannel = channel;
        p.dlIp = prefs.get("ip", "");
        p.sessionId = sessionId;
        p.loginName = loginName;
        p.userId = userId;
        p.networkType = VolleyService.isNetworkAvailable(context) ? "online" : "offline";
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        p.screenResolution = dm.widthPixels + "*" + dm.heightPixels;
        p.earlyVersion = prefs.get("early_version", "");
        return p;
    }
}
