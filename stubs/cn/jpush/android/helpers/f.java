/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.helpers;

import android.content.Context;
import android.content.pm.PackageInfo;

/** Whether the application a message offers is already installed at that version or later. */
public class f {
    public static boolean a(String packageName, int versionCode, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode >= versionCode;
        } catch (Exception e) {
            return false;
        }
    }
}
