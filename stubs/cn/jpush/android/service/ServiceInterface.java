/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService uses it; called members only. */
package cn.jpush.android.service;

import android.content.Context;

import cn.jpush.android.data.c_2;

/** The SDK's service calls: a(…) would hand a waiting message back to the SDK's service; the stand-in has none. */
public class ServiceInterface {
    public static void a(Context context, c_2 message) {
    }
}
