package com.mivaro.mobile.epa.kits.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The kit's toast with a duration in milliseconds: one at a time, removed when its time is up
 * or when the next message replaces it.
 */
public final class CustomedToast {
    private static final int DEFAULT_DURATION = 3500;
    private static CustomedToast instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private Toast toast;
    private boolean showing;
    private final Runnable hide = this::remove;

    private CustomedToast(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CustomedToast getToast(Context context) {
        if (instance == null) {
            instance = new CustomedToast(context);
        }
        return instance;
    }

    public static void show(Context context, String msg) {
        show(context, msg, DEFAULT_DURATION, false);
    }

    public static void show(Context context, String msg, int durationMs, boolean center) {
        getToast(context).showText(msg, durationMs, center);
    }

    private void showText(String msg, int durationMs, boolean center) {
        remove();
        toast = Toast.makeText(context, msg, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        showing = true;
        handler.postDelayed(hide, durationMs);
    }

    public boolean isShowing() {
        return showing;
    }

    public void remove() {
        handler.removeCallbacks(hide);
        if (toast != null) {
            toast.cancel();
        }
        showing = false;
    }
}
