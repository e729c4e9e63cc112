package cn.zaltalor.sdk.wiiauth.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.Base64;
import android.view.View;

import cn.zaltalor.sdk.wiiauth.authterm.entity.IDCardInfo;
import cn.zaltalor.sdk.wiiauth.net.bean.resp.IDAuthApplResp;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Helpers of the identity SDK's screens, and the hand-over of their result to the host app. */
public final class AuthUtil {
    /** Extra holding the server's authentication application (JSON) that starts a mode-79 check, as Auth79NfcActivity hands it on. */
    public static final String KEY_AUTH_APPL_RESP = "idAuthAppResp";
    private static final long FAST_CLICK_MILLIS = 800;
    private static long lastClick;

    /** Receives each result of the SDK: a code (10000 success, 1000x failures) and, when known, token and portrait. */
    public interface ResultListener {
        void onResult(int code, String certToken, String portraitBase64);
    }

    /** Set by the host app to receive the results. */
    public static ResultListener resultListener;

    private AuthUtil() {
    }

    public static void sendResult(int code) {
        sendResult(null, null, code);
    }

    public static void sendResult(String certToken, String portraitBase64, int code) {
        Logger.log("result:" + code);
        if (resultListener != null) {
            resultListener.onResult(code, certToken, portraitBase64);
        }
    }

    /** True when called again within 800 ms of the last call. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = lastClick != 0 && now - lastClick < FAST_CLICK_MILLIS;
        lastClick = now;
        return fast;
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** The terminal's ID card JSON, or null when it is not readable. */
    public static IDCardInfo parseIdCardInfo(String json) {
        try {
            IDCardInfo info = new Gson().fromJson(json, IDCardInfo.class);
            return info == null || info.getIdnum() == null ? null : info;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The server's authentication application handed over in the screen's arguments, or null. */
    public static IDAuthApplResp parseAuthApplResp(Bundle arguments) {
        if (arguments == null || arguments.getString(KEY_AUTH_APPL_RESP) == null) {
            return null;
        }
        try {
            return new Gson().fromJson(arguments.getString(KEY_AUTH_APPL_RESP), IDAuthApplResp.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The authentication code bound to the reader's nonce: Base64 of SHA-256(nonce bytes + code). */
    public static String encryptAuthCode(String code, String nonceBase64) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(Base64.decode(nonceBase64 == null ? "" : nonceBase64, Base64.DEFAULT));
            md.update(code.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isBleSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** Reading the card can switch to the BLE reader only where there is BLE. */
    public static boolean isSwitchModeEnabled() {
        return isBleSupported();
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    /** Width and height of a view; getSize is the height, the distance a page slides. */
    public static final class ViewSize {
        private final int width;
        private final int height;

        ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getSize() {
            return height;
        }
    }

    public static ViewSize getViewSize(View view) {
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            w = view.getMeasuredWidth();
            h = view.getMeasuredHeight();
        }
        return new ViewSize(w, h);
    }
}
