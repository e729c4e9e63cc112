package com.galnovik.android.melridex.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The transfer notification (id 1337): shown while files go up or down, replaced when done.
 */
public class NotificationUtils {

    public static final int TRANSFER_ID = 1337;
    private static final String CHANNEL = "melridex_transfer";

    private NotificationUtils() {
    }

    public static void notifyUpload(Context context, int icon, String ticker, String title, String text) {
        notifyUploadContext(context, icon, ticker, title, text, null);
    }

    /** Shows the transfer notification; a tap opens target when it is given. */
    public static void notifyUploadContext(Context context, int icon, String ticker, String title,
            String text, Class<?> target) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(context, CHANNEL);
        } else {
            b = new Notification.Builder(context);
        }
        b.setSmallIcon(icon).setTicker(ticker).setContentTitle(title).setContentText(text).setAutoCancel(true);
        if (target != null) {
            Intent intent = new Intent(context, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(TRANSFER_ID, b.build());
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }
}
