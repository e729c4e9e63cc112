/*
 * Stand-in for the SenseTime silent-liveness SDK (not served by any registry): there is no camera
 * liveness engine here, so a face shot never completes (confirm is never called and no picture is
 * taken); the calling screen stays the liveness screen.
 */
package com.sensetime.liveness.silent.util;

import android.app.Activity;
import android.content.Context;

public final class STLiveProxy {

    private static final STLiveProxy INSTANCE = new STLiveProxy();

    private Activity silentActivity;

    private STLiveProxy() {
    }

    public static STLiveProxy getInstance() {
        return INSTANCE;
    }

    public void toSTLive(Activity activity, ISTLive callback) {
        silentActivity = activity;
    }

    public Activity getSTSilentActivity() {
        return silentActivity;
    }

    public byte[] getImagesLive() {
        return null;
    }

    public void close(Context context) {
        silentActivity = null;
    }
}
