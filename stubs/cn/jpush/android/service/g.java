/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService uses it; called members only. */
package cn.jpush.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The download service's handler of "no external storage" (message 0); the stand-in shows nothing. */
public class g extends Handler {
    public g(DownloadService service, Context context) {
        super(Looper.getMainLooper());
    }
}
