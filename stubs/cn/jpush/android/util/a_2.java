/* Stand-in for an obfuscated JPush SDK internal (push SDK, no registry serves it), under the name
 * cn.jpush.android.service.DownloadService imports it; called members only. */
package cn.jpush.android.util;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.data.c_2;

/** The SDK's intents: opening a message, showing it, installing a downloaded package. */
public class a_2 {
    /** The intent that opens the app on a message's notification. */
    public static Intent a(Context context, c_2 message, boolean fromUser) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return intent != null ? intent : new Intent();
    }

    /** Shows a message that only notifies: the stand-in shows nothing. */
    public static void b(Context context, c_2 message) {
    }

    /** Offers the package at filePath for installing: the stand-in installs nothing. */
    public static void e(Context context, String filePath) {
    }
}
