package com.galnovik.android.melridex.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;

/**
 * Restoring messages needs the app to be the default SMS app: asks the user to switch, and
 * offers to switch back to the previous app afterwards.
 */
public class SmsDefaultAppManage {

    private final Activity activity;
    private String previousApp;

    public SmsDefaultAppManage(Activity activity) {
        this.activity = activity;
    }

    public boolean isDefaultApp() {
        return activity.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(activity));
    }

    /** Asks to make this app the default SMS app (package null: this app). */
    public void showSettingDialog(String packageName) {
        if (previousApp == null && !isDefaultApp()) {
            previousApp = Telephony.Sms.getDefaultSmsPackage(activity);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME,
                packageName == null ? activity.getPackageName() : packageName);
        activity.startActivity(intent);
    }

    /** Asks to give the default back to the app that had it. */
    public void recoverySmsApp() {
        if (previousApp != null && isDefaultApp()) {
            showSettingDialog(previousApp);
        }
    }
}
