package com.mivaro.mobile.epa.epatrustloginandroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivaro.mobile.epa.epatrustloginandroid.common.EPATrustLoginListener;
import com.mivaro.mobile.epa.epatrustloginandroid.common.TLInfo;

/**
 * Stand-in for the maker's trust-login SDK, a sign-in service that is not rebuilt: it signs
 * nobody in, and answers 1 (failed) on the main thread, as the SDK does when the trust login is
 * refused.
 */
public final class TrustLoginProxy {
    private static final TrustLoginProxy INSTANCE = new TrustLoginProxy();

    public static TrustLoginProxy getInstance() {
        return INSTANCE;
    }

    public void doEPATrustLogin(Context context, String version, TLInfo info, final EPATrustLoginListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onTrustLoginResult(1);
            }
        });
    }
}
