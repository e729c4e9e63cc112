/*
 * Stand-in for the JPush push SDK (vendor SDK; push is an outside service): a registration id made
 * once per install and kept in the app's preferences, the stop/resume switch, clearing the
 * notifications the app posted, and delivering a message or the registration that a test hands it as the
 * SDK's own broadcasts to the app (nothing while push is stopped).
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {

    private static final String PREFS = "jpush_standin";

    private JPushInterface() {
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            sp.edit().putString("registrationId", id).commit();
        }
        return id;
    }

    public static void stopPush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("stopped", false).commit();
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancelAll();
        }
    }

    /** A custom message as the SDK broadcasts it to the app's receiver. */
    public static void deliverMessage(Context context, String title, String message) {
        if (context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("stopped", false)) {
            return;
        }
        context.sendBroadcast(appIntent(context, "cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.TITLE", title).putExtra("cn.jpush.android.MESSAGE", message));
    }

    /** The registration broadcast, with this install's registration id. */
    public static void deliverRegistration(Context context) {
        context.sendBroadcast(appIntent(context, "cn.jpush.android.intent.REGISTRATION")
                .putExtra("cn.jpush.android.REGISTRATION_ID", getRegistrationID(context)));
    }

    private static Intent appIntent(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName()).addCategory(context.getPackageName());
    }
}
