package com.ixlavik.intelligenceportal_extends;

import android.app.Application;
import android.content.Context;

import com.google.gson.JsonObject;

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

    }

    public static void phoneAuth(Context con, String phoneNum, String businType, IZnmhPaCallback callback) {

    }

    public static void onDestry() {
    }
}
