// Stand-in for AndPermission 2.x (com.yanzhenjie:permission; only 1.x, another API, is on Maven
// Central). with(context) builds a request that checks the runtime permissions already granted:
// all granted -> onGranted, else the rationale (if any) decides and the rest -> onDenied. No system
// dialog is shown.
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public final class AndPermission {

    private AndPermission() {
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    /** True when a permission is denied and the system would no longer ask for it. */
    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        if (!(context instanceof Activity)) {
            return false;
        }
        for (String permission : deniedPermissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
