/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.helpers;

import android.content.Context;

/** The SDK's report of a message's state code to the push server; the stand-in reports to no server. */
public class i {
    public static void a(String messageId, int code, Context context) {
    }
}
