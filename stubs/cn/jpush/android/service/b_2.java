/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService uses it; called members only. */
package cn.jpush.android.service;

import android.os.Bundle;

import cn.jpush.android.data.c_2;

/** The SDK's downloader of a message's file, reporting to its callback e_2; the stand-in downloads nothing.
 *  a(status): any failed download may be tried again. */
public class b_2 {
    public b_2(DownloadService service, c_2 message, Bundle state, e_2 callback, int timeoutMillis) {
    }

    public static boolean a(int status) {
        return status != 0;
    }
}
