/*
 * Fetches the installed applications from the package manager, returning an empty list instead of
 * null when the context is null or the query throws.
 */
package com.mivaro.mobile.epa.riskinfomodule.util.c;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：获取已安装的app列表
 */

public class AppListUtil {

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flag) {
        if (context == null) {
            return new ArrayList<ApplicationInfo>();
        }
        // Locking on the class object lets only one thread query the package manager at a time.
        synchronized (AppListUtil.class) {
            PackageManager pm = context.getPackageManager();
            try {
                return pm.getInstalledApplications(PackageManager.GET_META_DATA);
            } catch (Exception e) {
                LogUtils.logException(e);
                return new ArrayList<ApplicationInfo>();
            }
        }
    }
}
