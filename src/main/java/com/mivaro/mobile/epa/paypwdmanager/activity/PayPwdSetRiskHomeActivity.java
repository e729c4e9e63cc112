/*
 * Starts the flow for setting a payment password. It runs a RiskCheckManager verification, or
 * skips it when the risk_code extra is "10", then opens PayPwdSetActivity with the resulting
 * session. Outcomes from the risk check, the set page's result code or the back key are reported
 * to the SetPayPwdListener held by PayPwdManager, and the activity then finishes itself. Auto
 * logon requests from the risk check are bridged to the host's PpmLogonReq, and the risk check's
 * callback is kept in a field until the host reports completion.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.ResourceUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.RiskSessionUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.TrackUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.paypwdmanager.common.PpmLogonRequest;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.common.RcmLogonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdSetRiskHomeActivity extends Activity {

    private static String TAG = PayPwdSetRiskHomeActivity.class.getSimpleName();

    /**
     * Read from the risk_code extra; passed to the risk check and added to the session as "code".
     */
    private String riskCode;

    //风控埋点监听
    private RiskCheckManager.TrackListener trackListener = new RiskCheckManager.TrackListener() {
        @Override
        public void clickTrack(String clickAction, String description) {
            TrackUtil.clickTrack(clickAction, description);
        }
    };

    //风控验证结果监听
    private RiskCheckManager.RiskCheckListener riskCheckListener = new RiskCheckManager.RiskCheckListener() {
        @Override
        public void callBack(RiskCheckManager.RiskCheckResult result, String sessionJsonStr) {

            // Results are compared by their getResult() strings. CHANGE is reported to the caller
            // as CANCEL, FAIL as FAIL and NEED_LOGON as NEED_LOGON, each finishing the activity;
            // only SUCCESS goes on to the set page.
            if (RiskCheckManager.RiskCheckResult.SUCCESS.getResult().equals(result.getResult())) {
                //验证通过时
                launchSetActivity(sessionJsonStr);
            } else if (RiskCheckManager.RiskCheckResult.CHANGE.getResult().equals(result.getResult())) {
                //以取消返回给调用方
                PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
                if (payPwdListener != null) {
                    payPwdListener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, sessionJsonStr);
                }
                finish();
            } else if (RiskCheckManager.RiskCheckResult.FAIL.getResult().equals(result.getResult())) {
                //验证未通过
                PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
                if (payPwdListener != null) {
                    payPwdListener.callBack(PayPwdManager.SetPayPwdResult.FAIL, sessionJsonStr);
                }
                finish();
            } else if (RiskCheckManager.RiskCheckResult.NEED_LOGON.getResult().equals(result.getResult())) {
                //需要登录
                PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
                if (payPwdListener != null) {
                    payPwdListener.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, sessionJsonStr);
                    // The login toast appears only for the SDK_ANDROID source type and only when a
                    // listener is registered.
                    if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                        ToastUtil2.showToast(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                    }
                }
                finish();
            }
        }
    };

    //自动登录请求
    private RcmLogonRequest.RcmLogonReq logonReq = new RcmLogonRequest.RcmLogonReq() {

        @Override
        public void gotoAutoLogon(RcmLogonRequest.RcmLogonCallBack callBack) {
            // Stores the risk check's callback before calling the host, so a host that reports
            // completion at once still finds logonCallBack set. Without a host listener, nothing
            // is called.
            PpmLogonRequest.PpmLogonReq ppmLogonReq = PayPwdManager.getInstance().getAutoLogonListener();
            if (ppmLogonReq != null) {
                logonCallBack = callBack;
                ppmLogonReq.gotoAutoLogon(logonFinishCallBack);
            }
        }
    };

    /**
     * Forwards the host's logon outcome to the callback saved by logonReq.
     */
    private PpmLogonRequest.PpmLogonCallBack logonFinishCallBack = new PpmLogonRequest.PpmLogonCallBack() {
        @Override
        public void logonFinish(boolean success) {
            if (logonCallBack != null) {
                logonCallBack.logonFinish(success);
            }
        }
    };

    private RcmLogonRequest.RcmLogonCallBack logonCallBack;

    //启动设置密码页面
    private void launchSetActivity(String sessionJsonStr) {
        // Starts from an empty object when the session string is empty and adds riskCode under
        // "code" when present. It then opens the set page with request code 1000; session text
        // that cannot be parsed ends with FAIL instead.
        try {
            JSONObject sessionJson;
            if (TextUtils.isEmpty(sessionJsonStr)) {
                sessionJson = new JSONObject();
            } else {
                sessionJson = new JSONObject(sessionJsonStr);
            }
            if (!TextUtils.isEmpty(riskCode)) {
                sessionJson.put("code", riskCode);
            }
            Intent intent = new Intent(this, PayPwdSetActivity.class);
            intent.putExtra("sessionJson", sessionJson.toString());
            startActivityForResult(intent, 1000);
        } catch (JSONException e) {
            ToastUtil2.showToast("验证返回数据非法");
            failAndFinish();
        }
    }

    /**
     * 失败返回
     */
    private void failAndFinish() {
        PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
        if (payPwdListener != null) {
            // FAIL is reported with an empty session string.
            payPwdListener.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked. RESULT_OK reports SUCCESS with RiskSessionUtil's
        // session, 1024 maps to NEED_LOGON, 1025 to CANCEL, and any other code, such as
        // RESULT_CANCELED, to FAIL; each path then finishes.
        if (resultCode == RESULT_OK) {
            PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
            if (payPwdListener != null) {
                payPwdListener.callBack(PayPwdManager.SetPayPwdResult.SUCCESS, RiskSessionUtil.getSession());
            }
        } else if (resultCode == 1024) {
            PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
            if (payPwdListener != null) {
                payPwdListener.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, "");
                if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig
                        .getSourceType())) {
                    ToastUtil2.showToast(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                }
            }
        } else if (resultCode == 1025) {
            PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
            if (payPwdListener != null) {
                payPwdListener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
            }
        } else {
            PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
            if (payPwdListener != null) {
                payPwdListener.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {

        // Back pressed while this activity is in front reports CANCEL to the caller.
        PayPwdManager.SetPayPwdListener payPwdListener = PayPwdManager.getInstance().getSetPayPwdListener();
        if (payPwdListener != null) {
            payPwdListener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            riskCode = getIntent().getStringExtra("risk_code");
        }

        // Code "10" skips the risk check and opens the set page with a session holding only that
        // code.
        if ("10".equals(riskCode)) {
            try {
                JSONObject sessionJson = new JSONObject();
                sessionJson.put("code", riskCode);
                Intent intent = new Intent(this, PayPwdSetActivity.class);
                intent.putExtra("sessionJson", sessionJson.toString());
                startActivityForResult(intent, 1000);
            } catch (JSONException e) {
                ToastUtil2.showToast("验证返回数据非法");
                failAndFinish();
            }
        } else {
            startRiskCheck(riskCode);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void startRiskCheck(String riskCode){
        //启动风控验证
        RiskCheckManager riskCheckManager = RiskCheckManager.getInstance();
        // logonReq goes to the risk check only when the host registered an auto logon listener;
        // otherwise null is passed.
        boolean logonReady = PayPwdManager.getInstance().getAutoLogonListener() != null;

        // Device and app values from PayPwdConfig are pushed into the manager before riskCheck
        // starts.
        riskCheckManager.setDeviceValues(
                PayPwdConfig.getDeviceId(),
                PayPwdConfig.getDeviceModel(),
                PayPwdConfig.getDeviceBrand(),
                PayPwdConfig.getOsVersion(),
                PayPwdConfig.getNetworkType(),
                PayPwdConfig.getAppVersion(),
                PayPwdConfig.getLongitude(),
                PayPwdConfig.getLatitude());
        // Results arrive in riskCheckListener and click events in trackListener.
        riskCheckManager.riskCheck(PayPwdConfig.getSourceType(),
                PayPwdConfig.getChannelId(), this, riskCheckListener,
                trackListener, logonReady ? logonReq : null, riskCode, false);
    }
}
