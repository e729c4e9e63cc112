/*
 * Tracks, as a singleton set of Application.ActivityLifecycleCallbacks, which Activity was most
 * recently created or resumed and whether the app has any started Activity. Started and stopped
 * callbacks keep a running count that decides the foreground flag, while created, resumed and
 * destroyed callbacks keep the current-Activity reference. The state changes only once the
 * instance is registered with the Application to receive callbacks.
 */
package com.mivaro.mobile.epa.kits.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * 全局Activity生命周期统一管理,用于跟踪当前显示的Activity及前后台状态
 */
public final class ActivityLifecycleCallbackImpl implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "ActivityLifecycleCallbackImpl";
    private static volatile ActivityLifecycleCallbackImpl mActLifeCallBackImpl;
    /**
     * Set on create and resume, cleared only when that same Activity is destroyed; null before any
     * Activity appears.
     */
    private Activity mCurrentShowActivity;
    /**
     * Activities started and not yet stopped; e.g. A started (1), B started (2), A stopped (1)
     * leaves the app in the foreground.
     */
    private int mCount = 0;
    private boolean isForeground = false;

    public final boolean isForeground() {
        return isForeground;
    }

    public final Activity getCurrentShowActivity() {
        return mCurrentShowActivity;
    }

    private ActivityLifecycleCallbackImpl() {
    }

    public static ActivityLifecycleCallbackImpl getInstance() {
        if (mActLifeCallBackImpl == null) {
            synchronized (ActivityLifecycleCallbackImpl.class) {
                if (mActLifeCallBackImpl == null) {
                    mActLifeCallBackImpl = new ActivityLifecycleCallbackImpl();
                }
            }
        }
        return mActLifeCallBackImpl;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentShowActivity = activity;
        LogUtils.d(TAG, "onActivityCreated:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        mCount = mCount + 1;
        LogUtils.d(TAG, "onActivityStarted:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Foreground turns true on resume, not on start.
        isForeground = true;
        mCurrentShowActivity = activity;
        LogUtils.d(TAG, "onActivityResumed:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        LogUtils.d(TAG, "onActivityPaused:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);

    }

    @Override
    public final void onActivityStopped(Activity activity) {
        mCount = mCount - 1;
        // Only the last stop brings the count to zero and marks the app as background.
        if (mCount == 0) {
            isForeground = false;
        }
        LogUtils.d(TAG, "onActivityStopped:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);

    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LogUtils.d(TAG, "onActivitySaveInstanceState:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);

    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Identity check, so destroying an older Activity does not clear the one now shown.
        if (mCurrentShowActivity == activity) {
            mCurrentShowActivity = null;
        }
        LogUtils.d(TAG, "onActivityDestroyed:" + activity.getClass().getSimpleName() + "  isForeground:" + isForeground);

    }

    /**
     * Returns an empty string rather than null when no Activity is tracked.
     */
    public final String getCurrentActivityClassName() {
        if (mCurrentShowActivity != null)
            return mCurrentShowActivity.getClass().getName();
        else {
            return "";
        }
    }
}
