// Stand-in (identity part) for the SenseID silent-liveness SDK, a vendor SDK no registry serves.
package com.sensetime.senseid.sdk.liveness.silent.common.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.sensetime.senseid.sdk.liveness.silent.common.type.Size;

import java.io.File;

public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }

    /** True when an su binary is on one of the usual paths. */
    public static boolean isRoot() {
        for (String p : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su"}) {
            if (new File(p).exists()) {
                return true;
            }
        }
        return false;
    }
}
