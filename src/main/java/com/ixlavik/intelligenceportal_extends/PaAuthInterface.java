package com.ixlavik.intelligenceportal_extends;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;
import com.pingan.nanjingcert.listener.IPaCallback;
import com.pingan.nanjingcert.open.PAAuth;

public class PaAuthInterface {
    public static long lastQreustTime = 0;
    public static String appId="YOUR_PA_APP_ID";

    /**
     * Receives the phoneAuth result as a Gson JsonObject.
     */
    public interface IZnmhPaCallback {
        void onComplete(JsonObject jo);
    }

    public static void init(Application application) {
        PAAuth.getInstance().init(application, appId);
    }

    /** Face certification by the certification SDK; callers pass the name and the ID number. The SDK's {code, msg, data} goes to the callback. */
    public static void phoneAuth(Context con, String phoneNum, String businType, final IZnmhPaCallback callback) {
        PAAuth.getInstance().phoneAuth(con, phoneNum, businType, new IPaCallback() {
            @Override
            public void onComplete(JsonObject result) {
                callback.onComplete(result);
            }
        });
    }

    public static void onDestry() {
        PAAuth.getInstance().onDestroy();
    }
}
