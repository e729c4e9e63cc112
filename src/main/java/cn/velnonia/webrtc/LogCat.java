package cn.velnonia.webrtc;

import android.util.Log;

/**
 * The call screens' debug log.
 */
public class LogCat {
    private static final String TAG = "WebRtc";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
