/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android;

/** The SDK's resource ids: b is the icon of its download notification (the system's download icon). */
public class e_2 {
    public static int b = android.R.drawable.stat_sys_download;
}
