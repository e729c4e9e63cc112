/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService uses it; called members only. */
package cn.jpush.android.service;

/** The download service's callback for one message (whether it notifies at once, its notification id). */
public class e_2 {
    public e_2(DownloadService service, boolean forceNotification, int notificationId) {
    }
}
