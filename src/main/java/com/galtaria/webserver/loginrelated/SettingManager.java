/*
 * Process-wide singleton that keeps app settings in the default SharedPreferences: two AppHolder
 * lists stored as Gson JSON under separate keys, plus a first-start flag. getAppHolder reads the
 * saved list and falls back to a bundled asset, parsed the same way, only when nothing is stored.
 * getUpdateAppHolder reads the update list, which clearUpdateHolder removes. Parse failures are
 * swallowed and give null. destory drops the singleton, so the next getInstance builds a new one
 * with whatever Context is passed at that point.
 */
package com.galtaria.webserver.loginrelated;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class SettingManager implements IManager {

    private static final String IS_FIRST_LOGIN = "isfirstlogin";
    private static final String APP = "app";
    private static final String UPDATE = "update";
    /**
     * Shared instance; the Context given on the first getInstance call is kept until destory
     * clears this field.
     */
    private static SettingManager mInstance = null;
    private Context mContext = null;

    private SettingManager(Context context) {
        mContext = context;
    }

    /**
     * synchronized so that two threads calling at once cannot both create an instance; later calls
     * ignore their context argument.
     */
    public synchronized static SettingManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SettingManager(context);
        }
        return mInstance;
    }

    /**
     * 保存h5app列表
     *
     * @param holder
     */
    private void saveAppList(AppHolder holder) {
        Gson gson = new Gson();
        String appList = gson.toJson(holder);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        // commit writes synchronously, so the calling thread blocks until the value is stored.
        shared.edit().putString(APP, appList).commit();
    }

    /**
     * update application ,save local
     * @param holder
     */
    private void saveUpdateAppHolder(AppHolder holder) {
        Gson gson = new Gson();
        String appList = gson.toJson(holder);
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        shared.edit().putString(UPDATE, appList).commit();
    }

    /**
     * clear update ,after update success
     */
    public void clearUpdateHolder() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        shared.edit().remove(UPDATE).commit();
    }

    public AppHolder getUpdateAppHolder() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        String appJson = shared.getString(UPDATE, null);
        // A missing or empty stored value and malformed JSON both lead to null.
        if (!TextUtils.isEmpty(appJson)) {
            try {
                Gson gson = new Gson();
                AppHolder appHolder = gson.fromJson(appJson, AppHolder.class);
                return appHolder;
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 获取H5 列表，如果是第一次启动则从本地配置文件获取默认的list,否则从preferece中获取
     *
     * @return
     */
    public AppHolder getAppHolder() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        String appJson = shared.getString(APP, null);
        AppHolder appHolder = null;
        // A stored value that fails to parse gives null without trying the asset; only an absent
        // or empty value uses the default list.
        if (!TextUtils.isEmpty(appJson)) {
            try {
                Gson gson = new Gson();
                appHolder = gson.fromJson(appJson, AppHolder.class);
            } catch (Exception e) {
            }
        } else {
            appHolder = getDefultAppList();
        }
        return appHolder;
    }

    /**
     * 从本地获取H5应用列表
     *
     * @return
     */
    public AppHolder getDefultAppList() {
        AppHolder appHolder = null;
        String appList = null;
        InputStream is = null;
        try {
            is = mContext.getAssets().open("setting/l");
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            appList = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception ex) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        if (!TextUtils.isEmpty(appList)) {
            try {
                Gson gson = new Gson();
                appHolder = gson.fromJson(appList, AppHolder.class);
            } catch (Exception e) {
            }
        }
        return appHolder;
    }

    /**
     * 保存app no first start
     */
    public void saveHasStarted() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = shared.edit();
        // Stored as false once the app has started; isFirstStarted reports true while the key is
        // absent.
        editor.putBoolean(IS_FIRST_LOGIN, false);
        editor.commit();
    }

    /**
     * get is firststart application
     *
     * @return
     */
    public boolean isFirstStarted() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(mContext);
        boolean isfirst = shared.getBoolean(IS_FIRST_LOGIN, true);
        return isfirst;
    }

    @Override
    public void destory() {
        // Only the static reference is cleared; the stored preferences stay in place.
        mInstance = null;
    }

}
