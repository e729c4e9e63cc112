/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.data;

import android.content.Context;

/** The SDK's report of a message's download result; the stand-in reports to no server. */
public class b_2 {
    public static void a(Context context, c_2 message, String packageName, String detail) {
    }
}
