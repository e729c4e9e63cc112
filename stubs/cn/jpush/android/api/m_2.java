/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import cn.jpush.android.data.c_2;

/** The SDK's notifications. */
public class m_2 {
    /** Fills an old-style notification's text. */
    public static void a(Notification notification, Context context, String title, String content, PendingIntent intent) {
        notification.contentIntent = intent;
        notification.extras.putString(Notification.EXTRA_TITLE, title);
        notification.extras.putString(Notification.EXTRA_TEXT, content);
    }

    /** The notification id of a message (kind 0: its result, 1: its download progress). */
    public static int a(c_2 message, int kind) {
        return (String.valueOf(message.c).hashCode() & 0xfffffff) * 2 + kind;
    }

    /** The notification of a message, opening intent on a tap. */
    public static Notification a(Context context, int id, Intent intent, c_2 message, boolean cancelable,
            boolean fromReceiver) {
        PendingIntent pending = fromReceiver
                ? PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(context).setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentTitle(message.s).setContentIntent(pending).setAutoCancel(cancelable).build();
    }

    /** Ids of the SDK's own resources of a type by name: the stand-in ships none. */
    public static HashMap<String, Integer> a(String type, String[] names) {
        return new HashMap<String, Integer>();
    }
}
