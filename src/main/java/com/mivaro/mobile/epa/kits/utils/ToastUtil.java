/*
 * Shows short text messages either through a CustomedToast window or through a platform Toast,
 * choosing on each call from the device and permission checks below. The CustomedToast path is
 * taken only when the system-alert-window app op is allowed and the SDK level is not 25. Otherwise
 * a platform Toast is built, kept in a shared static field so the next call can cancel it, and
 * shown under a lock. MIUI is detected by running getprop in a shell and Flyme from build strings.
 * On SDK 24 and 25 the Toast's internal handler is replaced through reflection with a wrapper that
 * logs BadTokenException.
 */
package com.mivaro.mobile.epa.kits.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.view.CustomedToast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ToastUtil {

    /**
     * These are display times in milliseconds handed to CustomedToast; the platform Toast path
     * uses the Toast.LENGTH constants instead.
     */
    private static final int SHORT_DELAY = 2000; // 2 seconds
    private static final int LONG_DELAY = 3500; // 3.5 seconds

    /**
     * Holds the last platform Toast so that a new message or close can cancel it first. It is
     * volatile so other threads see the latest reference.
     */
    private static volatile Toast toast = null;
    /**
     * Shared by every call, so once showMessageCenter sets it, later messages on either path are
     * centred too.
     */
    private static Boolean center = false;
    private static Object synObj = new Object();

    public static void showMessage(Context context, final int resId) {
        showMessage(context, ResUtil.getString(context, resId));
    }

    public static void showMessage(Context context, final int resId, final int duration) {
        showMessage(context, ResUtil.getString(context, resId), duration);
    }

    public static void showMessage(Context context, String msg) {
        if (msg == null || msg.length() == 0 || context == null) {
            return;
        }

        // Because the last clause also requires isFloatWindowOpAllowed, this is true only when the
        // op is allowed and the SDK is not 25. isMiui is still evaluated first, which launches a
        // shell on each call.
        if (((!isMiui() && !isFlyme()) || isFloatWindowOpAllowed(context)) && !isAndroid711()
                && isFloatWindowOpAllowed(context)) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            if (CustomedToast.getToast(context).isShowing()) {
                CustomedToast.getToast(context).remove();
            }
            // Up to 10 characters gets 2000 ms and 11 to 18 gets 3500 ms. Longer text uses the
            // CustomedToast overload that takes no duration.
            if (msg.length() <= 10) {
                CustomedToast.show(context, msg, SHORT_DELAY, center);
            } else if (msg.length() <= 18) {
                CustomedToast.show(context, msg, LONG_DELAY, center);
            } else {
                CustomedToast.show(context, msg);
            }
        } else if (msg.length() < 10) {
            showMessage(context, msg, Toast.LENGTH_SHORT);
        } else {
            showMessage(context, msg, Toast.LENGTH_LONG);
        }
    }

    public static void showMessage(Context context, String msg, int duration) {
        if (context == null){
            return;
        }


        // The Toast and the ToastHandler built in hookToastHandler need a Looper on the calling
        // thread. The check avoids a second prepare, which Looper.prepare rejects with an
        // exception.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        if (((!isMiui() && !isFlyme()) || isFloatWindowOpAllowed(context)) && !isAndroid711()
                && isFloatWindowOpAllowed(context)) {
            if (CustomedToast.getToast(context).isShowing()) {
                CustomedToast.getToast(context).remove();
            }
            // Any duration other than the two Toast constants leaves the delay at 0 ms.
            int shortDutaion = 0;
            if (duration == Toast.LENGTH_SHORT) {
                shortDutaion = SHORT_DELAY;
            } else if (duration == Toast.LENGTH_LONG) {
                shortDutaion = LONG_DELAY;
            }
            CustomedToast.show(context, msg, shortDutaion, center);
        } else {
            // Cancelling the earlier Toast and removing a visible custom toast first lets the new
            // message replace the old one instead of queuing behind it.
            if (toast != null) {
                toast.cancel();
            }

            if (CustomedToast.getToast(context).isShowing()) {
                CustomedToast.getToast(context).remove();
            }
            toast = Toast.makeText(context, msg, duration);
            if (center) {
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
            show();
        }
    }


    public static void showMessage(int msg) {
        showMessage(EpaKitsApplication.getInstance(), msg);
    }

    public static void showMessage(String msg) {
        showMessage(EpaKitsApplication.getInstance(), msg);
    }

    public static void showMessageCenter(String msg) {
        center = true;
        showMessage(EpaKitsApplication.getInstance(), msg);
    }

    /**
     * Serialises hooking and showing so that two threads do not work on the shared toast at once.
     * An exception from either step is logged and dropped.
     */
    private static void show() {
        synchronized (synObj) {
            try {
                hookToastHandler(toast);
                toast.show();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Cancels both kinds of message; any exception is ignored.
     */
    public static void close(Context context) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            if (CustomedToast.getToast(context).isShowing()) {
                CustomedToast.getToast(context).remove();
            }
        } catch (Exception e) {

        }
    }

    public static boolean isFlyme() {
        try {
            String display = Build.DISPLAY;
            String fingerprint = Build.FINGERPRINT;
            String incremental = Build.VERSION.INCREMENTAL;
            // && binds tighter than ||, so this is true when any of the three build strings
            // contains "Flyme" and the SDK is above 22.
            return (!TextUtils.isEmpty(display) && display.contains("Flyme")
                    || !TextUtils.isEmpty(fingerprint) && fingerprint.contains("Flyme")
                    || !TextUtils.isEmpty(incremental) && incremental.contains("Flyme"))
                    && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
        } catch (Exception e) {
            return false;
        }
    }


    public static boolean isMiui() {
        // True only when the first output line for the property is non-empty; an empty list from a
        // failed shell gives false.
        List<String> props = getSystemProperties(new String[]{"ro.miui.ui.version.name"});
        return (props == null || props.isEmpty())
                ? false : !TextUtils.isEmpty(props.get(0));
    }


    public static List<String> getSystemProperties(final String[] propName) {
        List<String> properties = new ArrayList<>();
        if (propName == null || propName.length == 0) {
            return properties;
        }

        Process process = null;
        DataOutputStream os = null;
        BufferedReader reader = null;
        BufferedReader errorReader = null;

        try {
            // Each non-empty property becomes one getprop command written to the shell's stdin.
            // The trailing exit ends the shell so that waitFor can return.
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String prop : propName) {
                if (!TextUtils.isEmpty(prop)) {
                    os.write(("getprop " + prop).getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            String line;

            // Each stdout line is collected in order. Exceptions are swallowed, so a failure
            // returns the lines read so far, possibly none.
            while ((line = reader.readLine()) != null) {
                properties.add(line);
            }
        } catch (IOException ex) {
        } catch (Exception e) {
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (errorReader != null) {
                    errorReader.close();
                }
            } catch (IOException e) {
            }
            if (process != null) {
                process.destroy();
            }
        }

        return properties;
    }

    private static boolean isFloatWindowOpAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Op code 24 goes to checkOp; before KitKat, bit 27 of the application flags is tested
            // instead.
            return checkOp(context, 24); // AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
        } else {
            return ((context.getApplicationInfo().flags & (1 << 27)) == 1 << 27);
        }
    }

    private static boolean checkOp(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Class.forName(manager.getClass().getName());
                // checkOp(int, int, String) is found and invoked through reflection with the
                // calling uid and package name. Only MODE_ALLOWED counts, and any exception falls
                // through to false.
                Method method = manager.getClass().getDeclaredMethod("checkOp", int.class, int.class, String.class);
                int property = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                return AppOpsManager.MODE_ALLOWED == property;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return false;
        }
        return false;
    }

    private static boolean isAndroid711() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    /**
     * Forwards each message to the Toast's original handler and logs a BadTokenException instead
     * of rethrowing it. It is built without a Looper argument, so it binds to the calling thread's
     * Looper.
     */
    static class ToastHandler extends Handler {
        private Handler mHandler;

        public ToastHandler(Handler handler) {
            mHandler = handler;
        }

        @Override
        public void handleMessage(Message msg) {
            if (mHandler != null) {
                try {
                    LogUtils.i("Toast","proxy handleMessage");
                    mHandler.handleMessage(msg);
                } catch (WindowManager.BadTokenException e) {
                    LogUtils.logException(e);
                }
            }
        }
    }

    private static void hookToastHandler(Toast toast) {
        if (toast == null) {
            return;
        }
        // Only SDK 24 and 25 get the handler replaced; on other versions the toast is left
        // untouched.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // Reads the Toast's private mTN object and swaps its mHandler for a ToastHandler that
            // wraps the old one. Missing fields or access errors are logged, and the toast is then
            // shown unwrapped.
            Field tnField = Toast.class.getDeclaredField("mTN");
            tnField.setAccessible(true);
            Object tn = tnField.get(toast);
            Field handlerField = tn.getClass().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
            handlerField.set(tn, new ToastHandler((Handler) handlerField.get(tn)));
        } catch (NoSuchFieldException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        }
    }
}
