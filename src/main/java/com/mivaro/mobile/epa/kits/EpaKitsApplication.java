/*
 * Process-wide static holder for the Application, a message callback and a device-permission
 * consent flag. setContext accepts only the first non-null Application and registers the activity
 * lifecycle callback at that moment. getInstance returns null until that first call.
 */
package com.mivaro.mobile.epa.kits;

import android.app.Application;

import com.mivaro.mobile.epa.kits.utils.ActivityLifecycleCallbackImpl;

public class EpaKitsApplication {

    private static Application mContext;

    public static synchronized Application getInstance() {
        return mContext;
    }

    /**
     * @deprecated see {@link #setContext(Application)}
     */
    @Deprecated
    public static synchronized void setmContext(Application context) {
        setContext(context);
    }

    public static synchronized void setContext(Application context) {
        // The null check on mContext makes later calls no-ops, so the lifecycle callback is
        // registered at most once.
        if(context != null && mContext == null){
            mContext = context;
            context.registerActivityLifecycleCallbacks(ActivityLifecycleCallbackImpl.getInstance());
        }
    }

    public interface MsgCallback {
        void onUpdate(String sessionId, String message);
    }

    private static MsgCallback sMsgCallback;

    public static synchronized void setMsgCallback(MsgCallback callback) {
        sMsgCallback = callback;
    }

    /**
     * Marked volatile, so its plain accessors give other threads the latest value without the
     * locking the other accessors use.
     */
    private static volatile boolean isAgreeDevicePermission;
    public static boolean isAgreeDevicePermission() {
        return isAgreeDevicePermission;
    }

    public static void setAgreeDevicePermission(boolean isAgreeDevicePermission) {
        EpaKitsApplication.isAgreeDevicePermission = isAgreeDevicePermission;
    }

    public static MsgCallback getMsgCallback() {
        return sMsgCallback;
    }
}
