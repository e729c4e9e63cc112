package com.galnovik.android.melridex.http.base;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import com.galnovik.android.melridex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's background service: screens bind it while the module is open, and it shows the
 * backup notification with the names of the files being backed up.
 */
public class MyService extends Service {

    private static final int NOTIFY_ID = 1338;
    private static final String CHANNEL = "melridex_backup";

    private final IBinder binder = new MyBinder();
    private final List<String> notices = new ArrayList<String>();

    public class MyBinder extends Binder {
        public MyService getService() {
            return MyService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Shows the service's notification. */
    public void startNotify() {
        show(getString(R.string.ls_app_name));
    }

    /** Adds a line (a file being backed up) to the notification. */
    public void addNotify(String text) {
        String all;
        synchronized (notices) {
            notices.add(text);
            all = TextUtils.join("\n", notices);
        }
        show(all);
    }

    private void show(String text) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.ls_app_name),
                    NotificationManager.IMPORTANCE_LOW));
            b = new Notification.Builder(this, CHANNEL);
        } else {
            b = new Notification.Builder(this);
        }
        b.setSmallIcon(R.drawable.ls_app_icon).setContentTitle(getString(R.string.ls_app_name))
                .setContentText(text).setStyle(new Notification.BigTextStyle().bigText(text));
        nm.notify(NOTIFY_ID, b.build());
    }

    @Override
    public void onDestroy() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
        super.onDestroy();
    }
}
