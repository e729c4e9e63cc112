/*
 * Scans the installed application list for two fixed package names and records in static flags
 * whether each was seen. The getters only report those flags, so scanInstalledPackages must run
 * before them. The flags are only ever set to true, so once set they stay true for the life of the
 * process.
 */
package com.mivaro.mobile.epa.riskinfomodule.util.xposed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.mivaro.mobile.epa.riskinfomodule.util.c.AppListUtil;

import java.util.List;

/**
 * xpose 应用的包名
 */

public class XposedAppScanner {

    /**
     * installer app
     */
    private static boolean xposedInstallerFound;

    /**
     * virtual App
     */
    private static boolean vaExposedFound;

    public static void scanInstalledPackages(Context context) {
        List<ApplicationInfo> installedApps = AppListUtil.getInstalledApplications(context, PackageManager.GET_META_DATA);
        // A null or empty list leaves both flags unchanged.
        if (installedApps == null || installedApps.isEmpty()) {
            return;
        }
        for (ApplicationInfo applicationInfo : installedApps) {
            if ("de.robv.android.xposed.installer".equals(applicationInfo.packageName))
                xposedInstallerFound = true;
            else if ("io.va.exposed".equals(applicationInfo.packageName)) {
                vaExposedFound = true;
            }
        }
    }

    public static boolean isXposedInstallerFound() {
        return xposedInstallerFound;
    }

    public static boolean isVaExposedFound() {
        return vaExposedFound;
    }
}
