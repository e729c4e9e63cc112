/*
 * Thin static wrapper over EsscSDK and Biap. init registers the app id; startSdk runs the SDK flow
 * and passes its result code to a ZnmhEsscCallback; the getters return Biap values.
 */
package com.ixlavik.intelligenceportal_extends;

import android.app.Activity;
import android.app.Application;

import essclib.pingan.ai.request.biap.Biap;

import hc.mhis.paic.com.essclibrary.EsscSDK;
import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public class ZnmhEsscInterface {

    public interface ZnmhEsscCallback {
        public void onESSCResult(String resultCode);
    }

    public static void init(Application application, String appId) {
        EsscSDK.init(application, appId);
    }

    /**
     * Reports whether EsscSDK.getInstance is null. startSdk calls getInstance directly, so this
     * check belongs before it.
     */
    public static boolean isNull() {
        return EsscSDK.getInstance() == null;
    }

    public static void startSdk(Activity activity, String token, final ZnmhEsscCallback callback) {
        EsscSDK.getInstance().startSdk(activity, token, new ESSCCallBack() {
            @Override
            public void onESSCResult(String s) {
                // The SDK's result string is forwarded unchanged.
                callback.onESSCResult(s);
            }
        });
    }

    public static String getMainUrl() {
        return Biap.getInstance().getMainUrl();
    }

    public static String getPayCode() {
        return Biap.getInstance().getPayCode();
    }

    public static String getPwdValidate() {
        return Biap.getInstance().getPwdValidate();
    }

    public static String getSmsValidate() {
        return Biap.getInstance().getSmsValidate();
    }

    public static String getFaceValidate() {
        return Biap.getInstance().getFaceValidate();
    }

    public static String getQrCode() {
        return Biap.getInstance().getQrCode();
    }

    public static String getWorkerValidate() {
        return Biap.getInstance().getWorkerValidate();
    }


}
