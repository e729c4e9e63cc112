/*
 * Public facade that delegates every call to the NanjingCertProxy singleton. getInstance must be
 * called first, since the other methods use INSTANCE directly. onDestroy unregisters the proxy and
 * drops the reference so the next getInstance fetches it again.
 */
package com.pingan.nanjingcert.open;

import android.app.Application;
import android.content.Context;

import com.pingan.nanjingcert.listener.IPaCallback;

/**
 * 拉起人脸识别
 */
public class PAAuth implements IPAAuth {

    private static volatile IPAAuth INSTANCE = null;

    private PAAuth() {
    }

    public static IPAAuth getInstance() {
        if (INSTANCE == null) {
            synchronized (PAAuth.class) {
                if (INSTANCE == null) {
                    // Holds the proxy itself, so every call here reaches NanjingCertProxy's shared
                    // state.
                    INSTANCE = NanjingCertProxy.getInstance();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getSdkVersion() {
        return INSTANCE.getSdkVersion();
    }

    @Override
    public void init(Application application, String appNo) {
        INSTANCE.init(application, appNo);
    }

    @Override
    public void padAuth(Context context, String name, String cardNo, IPaCallback callback) {
        INSTANCE.padAuth(context, name, cardNo, callback);
    }

    @Override
    public void phoneAuth(Context context, String name, String cardNo, IPaCallback callback) {
        INSTANCE.phoneAuth(context, name, cardNo, callback);
    }

    @Override
    public void onDestroy() {
        if (null != INSTANCE) {
            INSTANCE.onDestroy();
            // Only this reference is cleared; the proxy keeps its own instance, so a later
            // getInstance returns the same object.
            INSTANCE = null;
        }
    }
}
