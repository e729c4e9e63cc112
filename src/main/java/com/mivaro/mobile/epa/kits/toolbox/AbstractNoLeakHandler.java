/*
 * Handler base that holds its Activity only through a weak reference, so pending messages do not
 * keep it alive, and hands each message to continueHandleMessage only while that Activity still
 * exists and is neither destroyed nor finishing.
 */
package com.mivaro.mobile.epa.kits.toolbox;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 防止发生内存泄露的handler
 */
public abstract class AbstractNoLeakHandler extends Handler {

    private static String TAG = "NoLeakHandler";
    protected WeakReference<Activity> mActivityWeakReference;

    public AbstractNoLeakHandler(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // A cleared reference returns null, which isActivityDestory reports as destroyed, so the
        // message is logged and dropped.
        if (mActivityWeakReference == null || ActivityLifeCycleUtil.isActivityDestory(mActivityWeakReference.get())) {
            LogUtils.d(TAG, "activity is destroy!");
            return;
        } else {
            continueHandleMessage(msg);
        }
    }

    public abstract void continueHandleMessage(Message msg);

}
