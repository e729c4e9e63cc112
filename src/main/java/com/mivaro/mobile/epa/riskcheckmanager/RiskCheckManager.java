/*
 * A process-wide singleton that starts risk checks. Each of the three entry methods validates its
 * arguments, passes the device fingerprint and sign string to DeviceInfoHolder, and stores the
 * listeners, risk code and display flags in this object. It then asks CheckCallBackProvider for
 * the CheckCallBack of its check type and calls startCheck on it. The getters expose these stored
 * values to the code that runs during a check. Each call overwrites the shared fields, so only the
 * most recent call's listeners and flags are kept.
 */
package com.mivaro.mobile.epa.riskcheckmanager;

import android.app.Activity;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskcheckmanager.b.CheckCallBack;
import com.mivaro.mobile.epa.riskcheckmanager.b.CheckCallBackProvider;
import com.mivaro.mobile.epa.riskcheckmanager.common.RcmLogonRequest;
import com.mivaro.mobile.epa.riskcheckmanager.util.ActivityDestroyChecker;
import com.mivaro.mobile.epa.riskcheckmanager.util.CardTypeUtil;
import com.mivaro.mobile.epa.riskcheckmanager.f.DeviceInfoHolder;

public class RiskCheckManager {
    private static final String TAG = "RiskCheckManager";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RiskCheckManager rcManager;
    private RiskCheckListener mRiskCheckListener;
    private TrackListener mTrackListener;
    private String mRiskCode;

    private RcmLogonRequest.RcmLogonReq mAutoLogonListener;
    private boolean changeHide;
    private boolean pswHide;

    CheckCallBack iCheckCallBack;
    private String isLogin;
    private String token;

    public String getIsLogin() {
        return isLogin;
    }

    public String getToken() {
        return token;
    }

    public CheckCallBack getICheckCallBack() {
        return iCheckCallBack;
    }

    /**
     * The instance is created lazily. The second null check inside the lock stops two threads that
     * both saw null from creating two instances.
     */
    public static RiskCheckManager getInstance() {
        LogUtils.d(TAG, "getInstance=============");
        if (rcManager == null) {
            synchronized (RiskCheckManager.class) {
                if (rcManager == null) {
                    rcManager = new RiskCheckManager();
                }
            }
        }
        return rcManager;
    }

    public boolean isPswHide() {
        return pswHide;
    }

    public String getRiskCode() {
        return mRiskCode;
    }

    public boolean isChangeHide() {
        return changeHide;
    }

    public RiskCheckListener getRiskCheckListener() {
        return mRiskCheckListener;
    }

    public TrackListener getTrackListener() {
        return mTrackListener;
    }

    public RcmLogonRequest.RcmLogonReq getAutoLogonListener() {
        return mAutoLogonListener;
    }

    /**
     * Starts a check of type PPWD. After startCheck is called, isLogin is set to "1" and token to
     * an empty string.
     */
    public void riskCheck(String deviceFinger, String signString,
                          Activity activity, RiskCheckListener riskCheckListener, TrackListener trackListener,
                          RcmLogonRequest.RcmLogonReq autoLogonListener, String riskCode, boolean hideActionBar) {
        LogUtils.d(TAG, "riskCheck");
        // Invalid arguments are rejected before any shared state changes, so an earlier check's
        // listeners remain in place.
        if (activity == null || TextUtils.isEmpty(riskCode)) {
            LogUtils.e(TAG, "input parameters is null");
            return;
        }
        if (deviceFinger != null) {
            DeviceInfoHolder.setDeviceFinger(deviceFinger);
        } else {
            DeviceInfoHolder.setDeviceFinger(null);
        }
        DeviceInfoHolder.setSignString(signString);
        mRiskCheckListener = riskCheckListener;
        mTrackListener = trackListener;
        mAutoLogonListener = autoLogonListener;
        mRiskCode = riskCode;
        changeHide = hideActionBar;


        // This check comes after the fields are stored. A destroyed activity therefore leaves this
        // call's listeners and risk code set even though no check starts.
        if (ActivityDestroyChecker.isActivityDestroyed(activity)) {
            return;
        }

        iCheckCallBack = CheckCallBackProvider.getInstance().getCheckCallBack(CheckCallBackProvider.CheckType.PPWD);
        // With no callback for this type, the method returns silently, and isLogin and token keep
        // their previous values.
        if (iCheckCallBack == null) return;
        iCheckCallBack.startCheck(activity, riskCode, null);
        // These are assigned only after startCheck returns, so getIsLogin called during startCheck
        // sees the previous check's value.
        isLogin = "1";
        token = "";
    }
    /**
     * Works the same way as riskCheck but uses type MODIFYMOBILE and also records hidePsw.
     */
    public void riskModifyMobileCheck(String deviceFinger, String signString,
                                      Activity activity, RiskCheckListener riskCheckListener, TrackListener trackListener,
                                      RcmLogonRequest.RcmLogonReq autoLogonListener, String riskCode, boolean hideActionBar,boolean hidePsw) {
        LogUtils.d(TAG, "riskCheckModifyMobile");
        if (activity == null || TextUtils.isEmpty(riskCode)) {
            LogUtils.e(TAG, "input parameters is null");
            return;
        }
        if (deviceFinger != null) {
            DeviceInfoHolder.setDeviceFinger(deviceFinger);
        } else {
            DeviceInfoHolder.setDeviceFinger(null);
        }
        DeviceInfoHolder.setSignString(signString);
        mRiskCheckListener = riskCheckListener;
        mTrackListener = trackListener;
        mAutoLogonListener = autoLogonListener;
        mRiskCode = riskCode;
        changeHide = hideActionBar;
        // pswHide is written only here, so the other two entry methods leave whatever value the
        // last call to this method set.
        pswHide = hidePsw;

        if (ActivityDestroyChecker.isActivityDestroyed(activity)) {
            return;
        }

        iCheckCallBack = CheckCallBackProvider.getInstance().getCheckCallBack(CheckCallBackProvider.CheckType.MODIFYMOBILE);
        if (iCheckCallBack == null) return;
        iCheckCallBack.startCheck(activity, riskCode, null);
        isLogin = "1";
        token = "";
    }
    /**
     * Starts a check of type RLPWD using caller-supplied login state. Unlike the other two entry
     * methods, it rejects input without logging.
     */
    public void riskRLPCheck(String deviceFinger, String signString,
                             Activity activity, RiskCheckListener riskCheckListener, TrackListener trackListener,
                             RcmLogonRequest.RcmLogonReq autoLogonListener, String riskCode, String isLogin, String token, boolean hideActionBar) {
        LogUtils.d(TAG, "riskRLPCheck");
        if (activity == null) {
            return;
        }
        if (TextUtils.isEmpty(riskCode)) {
            return;
        }
        // isLogin must be exactly "1" or "0", and "0" also needs a non-empty token. For example,
        // "0" with an empty token is rejected, while "1" with an empty token is accepted.
        if (!"1".equals(isLogin) && !"0".equals(isLogin)) {
            return;
        }
        if ("0".equals(isLogin) && TextUtils.isEmpty(token)) {
            return;
        }

        if (deviceFinger != null) {
            DeviceInfoHolder.setDeviceFinger(deviceFinger);
        } else {
            DeviceInfoHolder.setDeviceFinger(null);
        }
        DeviceInfoHolder.setSignString(signString);
        mRiskCheckListener = riskCheckListener;
        mTrackListener = trackListener;
        mAutoLogonListener = autoLogonListener;
        mRiskCode = riskCode;
        changeHide = hideActionBar;

        if (ActivityDestroyChecker.isActivityDestroyed(activity)) {
            return;
        }

        iCheckCallBack = CheckCallBackProvider.getInstance().getCheckCallBack(CheckCallBackProvider.CheckType.RLPWD);
        if (iCheckCallBack == null) return;
        iCheckCallBack.startCheck(activity, riskCode, null);
        // The caller's values are stored here instead of the fixed "1" and empty token that the
        // other entry methods use.
        this.isLogin = isLogin;
        this.token = token;
    }

    public void setDeviceValues(String eid, String ei, String bi, String ua, String os, String sdt, String providerName, String sc) {
        LogUtils.d(TAG, "setDeviceValues");
        DeviceInfoHolder.setDeviceValues(eid, ei, bi, ua, os, sdt, providerName, sc);
    }

    public void setUserInfo(String authentication, String memberNo, String memberPo, String pcid) {
        CardTypeUtil.setUserInfo(authentication, memberNo, memberPo, pcid);
    }

    public interface RiskCheckListener {
        void callBack(RiskCheckResult resultCodeEnum, String smsCode);
    }

    /**
     * Each constant carries a result string, and toString returns that string. String
     * concatenation therefore yields, for example, "success" rather than "SUCCESS", and NEED_LOGON
     * yields "5015".
     */
    public enum RiskCheckResult {

        SUCCESS("success"),

        FAIL("fail"),

        NEED_LOGON("5015"),
        CHANGE("change");

        private String result;

        private RiskCheckResult(String result) {
            this.result = result;
        }

        /**
         * @return the result value
         */
        public final String getResult() {
            return result;
        }

        @Override
        public final String toString() {
            return this.result;
        }
    }

    public interface TrackListener {
        void clickTrack(String trackTitle, String params);
    }
}
