/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService uses it; called members only. */
package cn.jpush.android.service;

import android.os.Handler;
import android.os.Looper;

/** The download service's handler on the main thread. */
public class f extends Handler {
    public f(DownloadService service) {
        super(Looper.getMainLooper());
    }
}
