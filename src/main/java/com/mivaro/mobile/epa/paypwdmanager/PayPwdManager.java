package com.mivaro.mobile.epa.paypwdmanager;

import android.app.Activity;
import android.content.Intent;

import com.mivaro.mobile.epa.paypwdmanager.activity.PayPwdManagerActivity;
import com.mivaro.mobile.epa.paypwdmanager.common.PpmLogonRequest;
import com.mivaro.mobile.epa.paypwdmanager.model.PpmInfo;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdConfig;

import org.apache.http.client.CookieStore;

/**
 * Entry of the pay-password manager: sets (or, after a risk check, resets) the user's pay password
 * and reports the outcome once to the caller's listener.
 */
public class PayPwdManager {

    public enum SourceType {
        SDK_ANDROID("SDK_ANDROID"), EPP_ANDROID("EPP_ANDROID"), SN_ANDROID("SN_ANDROID"), OTHER_ANDROID("OTHER_ANDROID");

        private final String result;

        SourceType(String result) {
            this.result = result;
        }

        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return result;
        }
    }

    public enum SetPayPwdResult {
        SUCCESS("success"), FAIL("fail"), CANCEL("cancel"), NEED_LOGON("5015"), PENDING("pending");

        private final String result;

        SetPayPwdResult(String result) {
            this.result = result;
        }

        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return result;
        }
    }

    public interface SetPayPwdListener {
        void callBack(SetPayPwdResult result, String message);
    }

    public interface TrackListener {
        void clickTrack(String eventId, String eventValue);
    }

    private static final PayPwdManager INSTANCE = new PayPwdManager();

    private SetPayPwdListener setPayPwdListener;
    private TrackListener trackListener;
    private PpmLogonRequest.PpmLogonReq autoLogonListener;

    private PayPwdManager() {
    }

    public static PayPwdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the manager's first screen. cookieStore is the session the caller already holds (null:
     * the SDK's own); reset goes through the status query and the reset risk checks, set through
     * the set risk checks.
     */
    public void setPayPwd(SourceType sourceType, String appId, String channelId, String appVersion, Activity activity,
            PpmInfo ppmInfo, CookieStore cookieStore, SetPayPwdListener listener, TrackListener trackListener,
            boolean isReset) {
        PayPwdConfig.init(sourceType.getResult(), appId, channelId, appVersion, ppmInfo, cookieStore);
        this.setPayPwdListener = listener;
        this.trackListener = trackListener;
        Intent intent = new Intent(activity, PayPwdManagerActivity.class);
        intent.putExtra("isReset", isReset);
        activity.startActivity(intent);
    }

    public void setAutoLogonListener(PpmLogonRequest.PpmLogonReq listener) {
        autoLogonListener = listener;
    }

    public SetPayPwdListener getSetPayPwdListener() {
        return setPayPwdListener;
    }

    public TrackListener getTrackListener() {
        return trackListener;
    }

    public PpmLogonRequest.PpmLogonReq getAutoLogonListener() {
        return autoLogonListener;
    }

    public boolean isFromEPP() {
        return SourceType.EPP_ANDROID.getResult().equals(PayPwdConfig.getSourceType());
    }

    public boolean isFromSNEPP() {
        return SourceType.SN_ANDROID.getResult().equals(PayPwdConfig.getSourceType());
    }
}
