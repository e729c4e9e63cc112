/*
 * Null-tolerant checks for whether an Activity or Fragment is gone, so callers can skip UI work;
 * null counts as gone in every overload.
 */
package com.mivaro.mobile.epa.kits.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * Activity生命周期工具类
 */
public class ActivityLifeCycleUtil {

    public static boolean isActivityDestory(Context context) {
        if (context == null) {
            return true;
        } else {
            // Any non-null Context passed here must be an Activity, since the cast throws
            // ClassCastException otherwise.
            return isActivityDestory((Activity) context);
        }
    }

    public static boolean isActivityDestory(Activity activity) {
        if (activity == null) {
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isDestroyed()) {
                return true;
            }
        }

        if (activity.isFinishing()) {
            return true;
        }

        return false;
    }

    public static boolean isFragmentDestory(Activity activity, Fragment fragment) {
        if (fragment == null) {
            return true;
        } else {
            // A fragment counts as gone when its host Activity is gone or it has been detached.
            return isActivityDestory(activity) || fragment.isDetached();
        }
    }

    @TargetApi(13)
    public static boolean isFragmentDestory(Activity activity, android.app.Fragment fragment) {
        if (fragment == null) {
            return true;
        } else {
            return isActivityDestory(activity) || fragment.isDetached();
        }
    }

}
