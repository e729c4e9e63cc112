/*
 * Keeps an application-wide list of open activities and a few cached device and user values.
 * onCreate stores the application context and the instance in static fields, which getContext and
 * getInstance hand out. Activities join the list through addActivity and leave through
 * removeActivity. Both also pass the activity to IntelligencePortal when the server info's isSmart
 * flag equals 1. The finish methods walk the same list to close some or all of the activities, and
 * the version, OS and device id getters fill their fields lazily.
 */
package com.common.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.common.app.spport.intelligenceportal.IntelligencePortal;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IpApplication extends MultiDexApplication {

    /**
     * Only activities passed to addActivity are tracked, and an entry stays until removeActivity,
     * one of the finish methods or exit drops it.
     */
    private List<Activity> activityList = new ArrayList<Activity>(); // 创建一个List
    private static IpApplication instance;
    private String appVersion = "";
    private String osVersion = "";
    private String deviceId = "";
    private String userId = "0001";// 默认为0001
    private String userType = "2";// 默认为2
    private static Context mContext;

    @Override
    public void onCreate() {
        // Both statics are set before super.onCreate, so getContext returns null only until this
        // has run.
        mContext = getApplicationContext();
        instance = this;
        super.onCreate();
    }

    /**
     * MultiDex.install runs after super.attachBaseContext because it needs the attached base
     * context to load the secondary dex files, and classes from those files cannot be used before
     * it returns.
     */
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Returns the object stored by onCreate; if called before that, it builds a plain new instance
     * and keeps it, and that object has no attached context.
     */
    public static IpApplication getInstance() {
        if (null == instance) {
            instance = new IpApplication();
        }
        return instance;
    }

    // 添加Activity
    public void addActivity(Activity activity) {
        // The portal gets the activity only when isSmart equals 1, while the local list is updated
        // either way; adding the same activity twice stores it twice.
        if (MelridexContext.mServerInfo.getIsSmart() == 1){
            IntelligencePortal.getInstance().addActivity(activity);
        }
        activityList.add(activity);

    }

    public void killOtherActivities(Activity lastActivity) {
        // Removal goes through the iterator so the list can shrink inside the loop without a
        // ConcurrentModificationException. Every entry is finished and dropped unless it is
        // lastActivity.
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity == lastActivity) {
                // pass
            } else {
                activity.finish();
                iterator.remove();
            }
        }
    }

    public void removeActivity(Activity activity) {
        if (MelridexContext.mServerInfo.getIsSmart() == 1){
            IntelligencePortal.getInstance().removeActivity(activity);
        }
        // contains followed by remove drops only the first matching entry, so an activity added
        // twice stays listed once; a null activity is ignored.
        if (activityList != null && activity != null) {
            if (activityList.contains(activity)) {
                activityList.remove(activity);
            }
        }

    }

    public void finishAllActivitiesByName(String activityName) {
        if (activityList != null) {
            int size = activityList.size();
            List<Activity> listRnds = new ArrayList<Activity>();
            Activity activity;
            // Matches compare getLocalClassName ignoring case and are collected in listRnds, then
            // removed after the loop so the indexes stay valid while iterating. Activities that
            // are already finishing are not finished again but are still removed.
            for (int i = 0; i < size; i++) {
                activity = activityList.get(i);
                if (activity.getLocalClassName().equalsIgnoreCase(activityName)) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                    listRnds.add(activity);
                }
            }
            activityList.removeAll(listRnds);
        }
    }

    public Activity findActivity(String activityName) {
        if (activityList != null && activityList.size() > 0 && activityName != null
                && !"".equals(StringUtils.trim(activityName))) {
            // Unlike finishAllActivitiesByName, this match is exact and uses the fully qualified
            // class name, for example com.example.MainActivity rather than the local name. It
            // returns null for an empty list or for a null or blank name.
            for (Activity activity : activityList) {
                if (activityName.equals(activity.getClass().getName())) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Finishes every tracked activity that is not already finishing, empties the list, then ends
     * the process with System.exit(0), so no code after the call runs.
     */
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
        System.exit(0);
    }

    /**
     * Same finishing pass as exit, but the process keeps running and the list is left empty.
     */
    public void removeALLActivity() {
        MLog.i("Call the removeALLActivity method!");
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        this.activityList.clear();
    }

    /**
     * 获取应用的versionName
     */
    public String getAppVersion() {
        // The version is looked up again on every call while the field is empty, and a lookup
        // failure leaves it empty, so the next call retries.
        if (null == appVersion || "".equals(appVersion)) {
            try {
                PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                if (e.getMessage() != null) {
                    e.getMessage();
                }
                appVersion = "";
            }
        }
        return appVersion;
    }

    /**
     * 获取Android操作系统版本
     */
    public String getOsVersion() {
        if (null == osVersion || "".equals(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * 获取Android Id
     */
    public String getDeviceId_2() {
        // ANDROID_ID is read once and cached; if it comes back null or empty, later calls read it
        // again.
        if (null == deviceId || "".equals(deviceId)) {
            deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * 获取当前用户的唯一标识
     */
    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    public String getUserType() {
        return userType;
    }


    public void setUserType(String userType) {
        this.userType = userType;
    }
}
