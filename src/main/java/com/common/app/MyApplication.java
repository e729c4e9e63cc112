/*
 * Extends HttpOperationApplication with startup setup, shared backup lists and shared-preference
 * helpers. The constructor registers MyService as the operation service, creates the four Details
 * lists and the activity list, then calls onCreate, which runs init and then editCount. init fills
 * MelridexContext.mSystemInfo with the database version, app name, storage path, SD card flag, a
 * 200 MB max block, network state and version string. It also sets the pool sizes to 4 and 8 and
 * loads the configs and device info. Each preference helper opens the default SharedPreferences on
 * first use and writes with commit.
 */
package com.common.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Display;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.CrashHandler;
import com.galnovik.android.melridex.exception.ExceptionFile;
import com.galnovik.android.melridex.http.base.HttpOperationApplication;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends HttpOperationApplication {

    /**
     * The getters below return these same list objects, so callers that add to a returned list
     * change the shared state.
     */
    private ArrayList<Details> mBackUpAlbumList;
    private ArrayList<Details> mBackUpVideoList;
    private ArrayList<Details> mBackUpLoadingList;
    private ArrayList<Details> mBackUpSuccessList;
    private TextView mBackupNum;
    public SharedPreferences prefs;
    private List<Activity> activities;

    public List<Activity> getActivities() {
        return activities;
    }

    public void setActivities(List<Activity> activities) {
        this.activities = activities;
    }

    public ArrayList<Details> getmBackUpLoadList() {
        return mBackUpLoadingList;
    }

    public void setmBackUpLoadList(ArrayList<Details> mBackUpLoadList) {
        this.mBackUpLoadingList = mBackUpLoadList;
    }

    public ArrayList<Details> getmBackUpSuccessList() {
        return mBackUpSuccessList;
    }

    public void setmBackUpSuccessList(ArrayList<Details> mBackUpSuccessList) {
        this.mBackUpSuccessList = mBackUpSuccessList;
    }

    public TextView getmBackupNum() {
        return mBackupNum;
    }

    public void setmBackupNum(TextView mBackupNum) {
        this.mBackupNum = mBackupNum;
    }

    public ArrayList<Details> getmBackUpVideoList() {
        return mBackUpVideoList;
    }

    public void setmBackUpVideoList(ArrayList<Details> mBackUpVideoList) {
        this.mBackUpVideoList = mBackUpVideoList;
    }

    public ArrayList<Details> getmBackUpAlbumList() {
        return mBackUpAlbumList;
    }

    public void setmBackUpAlbumList(ArrayList<Details> mBackUpAlbumList) {
        this.mBackUpAlbumList = mBackUpAlbumList;
    }

    public MyApplication() {
        setOperationService(MyService.class);
        mBackUpAlbumList = new ArrayList<Details>();
        mBackUpVideoList = new ArrayList<Details>();
        mBackUpLoadingList = new ArrayList<Details>();
        mBackUpSuccessList = new ArrayList<Details>();
        activities = new ArrayList<Activity>();
        // onCreate is called from the constructor, so init and editCount run when the object is
        // built. They read MelridexContext.cxt, which must already be non-null at that point, or
        // the getString call outside the try throws.
        this.onCreate();
    }


    public void onCreate() {
        init();
        editCount();
    }

    private void changeStorePath() {
        if (MelridexContext.mSystemInfo.hasSdcard()) {
            String sdcardPath = MelridexContext.mSystemInfo.getSdPath();
            ExceptionFile instance = ExceptionFile.getInstance();
            instance.setStorePath(sdcardPath);
        }
    }

    private void newException() {
        // The crash handler is set up only when APP_IntelligencePortal is false, and it then sends
        // reports saved from earlier runs.
        if (!MelridexConst.APP_IntelligencePortal) {
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(MelridexContext.cxt);
            crashHandler.sendPreviousReportsToServer();
        }
    }

    /**
     * 累计启动次数
     */
    public void editCount() {
        // The counter key holds the number of launches: the first run reads the default 0 and
        // stores 1, and the next run stores 2. commit writes synchronously on the calling thread.
        if (prefs == null)
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        int count = prefs.getInt("counter", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("counter", ++count);
        editor.commit();
    }

    public void setCurActivity(Activity curActivity) {
        this.curActivity = curActivity;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    /**
     * 判断分辨率
     *
     * @param curActivity
     */
    public void getDisPlay(Activity curActivity) {
        // The stored activity is replaced only when none is set, so a later call with a different
        // activity still measures the first one.
        if (this.curActivity == null) {
            this.curActivity = curActivity;
        }
        Display display = this.curActivity.getWindowManager().getDefaultDisplay();
        // Heights at or above maxHeigth mark the display PADA. Heights above displayHeigth but
        // below maxHeigth mark it HVGA, and any other height leaves the stored display setting
        // unchanged.
        if (display.getHeight() >= MelridexConst.maxHeigth) {
            MelridexContext.mSystemInfo.setDisplay(MelridexConst.PADA);
        } else if (display.getHeight() > MelridexConst.displayHeigth) {
            MelridexContext.mSystemInfo.setDisplay(MelridexConst.HVGA);
        }
    }

    private void init() {
        // newException runs first, so the crash handler, when enabled, is installed before any
        // later step of setup.
        newException();
        // 12 is the fallback when ls_db_version cannot be read or parsed; for example, a value of
        // abc makes Integer.valueOf throw and 12 is kept.
        int version = 12;
        try {
            version = Integer.valueOf(MelridexContext.cxt.getString(R.string.ls_db_version));
        } catch (Exception e) {
            e.getClass().getName();
            if (e.getMessage() != null) {
                e.getMessage();
            }
        }
        MelridexContext.mSystemInfo.setDBVersion(version);
        // Unlike the version lookup, this getString has no try, so an exception here ends init and
        // the constructor.
        MelridexContext.mSystemInfo.setAppName(MelridexContext.cxt.getString(R.string.ls_app_type));
        String sdcardpath = Utils.getSystemStorePath3();
        MelridexContext.mSystemInfo.setSdPath(sdcardpath);
        MelridexContext.mSystemInfo.setSdcard(Utils.checkSDCard());
        setCorePoolSize(4);
        setMaxPoolSize(8);
        MelridexContext.mSystemInfo.setMaxBlock(200 * 1024 * 1024);// 200mb
        checkNetWork();
        ActionDB.getConfigs(MelridexContext.cxt);
        Utils.getDeviceInfo(MelridexContext.cxt);
        String version1 = MelridexContext.cxt.getResources().getString(R.string.ls_version);
        MelridexContext.mSystemInfo.setVersion(version1);
        MLog.getNewInstance(MelridexContext.cxt);

    }

    private void checkNetWork() {
        int type = Utils.checkNetworkType(MelridexContext.cxt);
        // A type of 0 means no connection and any other value sets the net flag to true; the raw
        // type is stored as the net status either way.
        if (type == 0) {
            MelridexContext.mSystemInfo.setNet(false);
        } else
            MelridexContext.mSystemInfo.setNet(true);
        MelridexContext.mSystemInfo.setNetStatus(type);
    }

    /**
     * Returns 0 when the key is missing. It also returns 0 when the read fails, for example when
     * the key holds a String so getLong throws ClassCastException.
     */
    public long getProValue(String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        }
        long value = 0;
        try {
            value = prefs.getLong(key, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void setProValue(String key, long value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Returns the empty string for a missing key or for a failed read, such as a key stored as a
     * long.
     */
    public String getProMultipart(String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        }
        String value = "";
        try {
            value = prefs.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * String overload of setProValue: a key written here is read back with getProMultipart, while
     * getProValue on it falls back to 0.
     */
    public void setProValue(String key, String value) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Removing a key that is not present still commits, with no change.
     */
    public void removeProValue(String key) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MelridexContext.cxt);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.commit();
    }

    public void sendBroadcast(Intent intent) {
        // The broadcast goes through MelridexContext.cxt and is dropped silently while that is
        // null.
        if (MelridexContext.cxt != null) {
            MelridexContext.cxt.sendBroadcast(intent);
        }
    }
}
