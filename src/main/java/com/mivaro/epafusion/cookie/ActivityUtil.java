/*
 * Treats a null activity as finished, so callers need only one check before using it.
 */
package com.mivaro.epafusion.cookie;

import android.app.Activity;

public class ActivityUtil {
    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing();
    }
}
