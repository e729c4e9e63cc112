package com.mivaro.mobile.epa.kits.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: asks for those of the given ones not granted yet, and returns them
 * (empty when all are granted).
 */
public final class PermissionUtil {
    private PermissionUtil() {
    }

    public static String[] checkAndApplyAppPermissions(Activity activity, int requestCode, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (activity.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        String[] toApply = missing.toArray(new String[0]);
        if (toApply.length > 0) {
            activity.requestPermissions(toApply, requestCode);
        }
        return toApply;
    }
}
