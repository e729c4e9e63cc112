package com.ixlavik.intelligenceportal.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.ixlavik.intelligenceportal.R;

/** Posts the app's push notifications on their channel (created on API 26+). */
public final class NotificationHelper {

    public static String channelId = "portal_push";
    public static String channelName = "消息推送";

    private NotificationHelper() {
    }

    public static void showNotification(Context context, String channelId, String channelName, String title,
            String content, PendingIntent intent, long when, int notifyId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(content)
                .setContentIntent(intent).setWhen(when).setAutoCancel(true);
        manager.notify(notifyId, builder.build());
    }
}
