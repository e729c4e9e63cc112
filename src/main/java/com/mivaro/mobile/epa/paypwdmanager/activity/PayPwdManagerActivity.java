/*
 * Starts the pay-password flow behind a looping dot animation. It first exchanges a random number
 * through ExchangeRmdNumUtil; on success it saves the user info and then branches on isReset. In
 * reset mode it queries the pay-password status and may go on to the reset risk list; otherwise it
 * queries the set-password risk list. The two callback fields share isReset and riskCode, and they
 * either open the next screen or report a result to the PayPwdManager listener. onCreate must
 * create both repositories before exchangeRmdNum runs, because its success path calls them.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.exchangerandomnum.connector.ExchangeRmdNumInterface;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.b.PayPwdSetRepository;
import com.mivaro.mobile.epa.paypwdmanager.net.RiskCheckRepository;
import com.mivaro.mobile.epa.paypwdmanager.utils.ActivityStateUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.ResourceUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.paypwdmanager.utils.UserInfoStore;
import com.mivaro.mobile.epa.paypwdmanager.model.PayPwdStatusResult;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskCheckList;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskItem;
import com.mivaro.mobile.epa.paypwdmanager.view.LoadingDialog;

/**
 * 支付密码管理流程Activity
 */
public class PayPwdManagerActivity extends Activity {

    private static String TAG = PayPwdManagerActivity.class.getSimpleName();

    private TextView dotsView;
    /**
     * Defaults to true when the intent lacks the "isReset" extra. It picks the
     * status-then-reset-risk path (true) or the set-risk path (false), and it is forwarded to
     * PayPwdResetRiskHomeActivity.
     */
    private boolean isReset = true;
    private String riskCode; //风险层级编码 当返回多个type时，根据这个判断是否进行混合验证
    /**
     * Compared with PayPwdStatusResult.reviewStatus after a "0000" status response.
     */
    private String noReviewCode = "0"; // 无未完成的密码重置申请单
    private String reviewCode = "1"; // 有未完成的密码重置申请单

    private PayPwdSetRepository setRepository;
    private RiskCheckRepository riskRepository;

    /**
     * Message 1000 drives the dot animation: updateDots re-posts it every second, so the loop runs
     * until onDestroy removes it.
     */
    private Handler dotsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    updateDots();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Uses PayPwdConfig values and the activity itself as context. SUCCESS continues the flow
     * through setRepository or riskRepository, while FAIL and NEED_LOGON report to the listener
     * and finish.
     */
    private void exchangeRmdNum() {
        LogUtils.d(TAG, "doExchangeRmdNum");

        ExchangeRmdNumUtil.exchangeRmdNum(PayPwdConfig.getRmdNum(), ExchangeRmdNumUtil.SourceType.fromString(PayPwdConfig.getSourceType()), PayPwdConfig.getAppId(), PayPwdConfig.getChannelId(), this, PayPwdConfig.getCookieStore(), new ExchangeRmdNumUtil.ExchangeRmdNumListener() {
            @Override
            public void callBack(ExchangeRmdNumUtil.ExchangeRmdNumResult result, ExchangeRmdNumInterface value, String msg) {
                PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
                // The exchange answers asynchronously and may arrive after the activity is gone;
                // returning here skips saving user info and starting follow-up requests.
                if (ActivityStateUtil.isActivityDestroyed(PayPwdManagerActivity.this)) {
                    return;
                }

                switch (result) {
                    case SUCCESS:
                        // 保存用户信息
                        UserInfoStore.saveUserInfo(value.getUserName(), value.getIdNo(), value.getIdType(), value.getBindMobile());
                        if (isReset) {
                            // In reset mode the logon id is stored for later screens;
                            // PayPwdManualReviewStatusActivity reads it back from PayPwdConfig.
                            PayPwdConfig.setLogonId(value.getLogonId());
                            setRepository.queryPayPwdStatus(setPayPwdCallback);
                        } else {
                            riskRepository.querySetPwdRiskList(riskCheckCallback);
                        }
                        break;
                    case FAIL:
                        LogUtils.e(TAG, "ExchangeRmdNumListener FAIL: " + msg);
                        if (listener != null) {
                            listener.callBack(PayPwdManager.SetPayPwdResult.FAIL, msg);
                        }
                        finish();
                        break;
                    case NEED_LOGON:
                        LogUtils.e(TAG, "ExchangeRmdNumListener NEED_LOGON");
                        if (listener != null) {
                            listener.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, msg);
                            // The login toast appears only when a listener exists and the source
                            // type is SDK_ANDROID.
                            if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                                ToastUtil2.showToast(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                            }
                        }
                        finish();
                        break;
                    // Any other result leaves the activity open with the dots still animating.
                    default:
                        break;
                }
            }
        });
    }
    
    /**
     * Cycles the text one dot longer per tick and wraps after three: a length of 2 gives three
     * dots, and a length of 3 resets to one dot. Empty text becomes a single dot.
     */
    private void updateDots() {
        StringBuilder newDots = new StringBuilder();
        if (dotsView.getText().length() < 3) {
            for (int i = 0; i < dotsView.getText().length() + 1; i++) {
                newDots.append(".");
            }
            dotsView.setText(newDots.toString());
        } else {
            dotsView.setText(".");
        }
        // Clearing any pending 1000 message before re-posting keeps at most one in the queue, so
        // the animation never speeds up.
        if (dotsHandler.hasMessages(1000)) {
            dotsHandler.removeMessages(1000);
        }

        dotsHandler.sendEmptyMessageDelayed(1000, 1000);
    }

    @Override
    public void onBackPressed() {
        PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
        if(listener != null) {
            listener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd_manager);

        // Read before the repositories exist; the flow branches on it as soon as the exchange
        // succeeds.
        if (null != getIntent()) {
            isReset = getIntent().getBooleanExtra("isReset", true);
        }
        LogUtils.d(TAG, "mIsReset: " + isReset);

        riskRepository = new RiskCheckRepository();
        dotsView = (TextView) findViewById(R.id.dots);
        findViewById(R.id.ppm_sdk_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Sent with no delay, so the first dot shows right away and later ticks follow every 1000
        // ms.
        dotsHandler.sendEmptyMessage(1000);
        setRepository = new PayPwdSetRepository();
        exchangeRmdNum();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the looping message stops the animation, so no further updateDots calls follow
        // destruction.
        dotsHandler.removeMessages(1000);
    }

    /**
     * Handles the pay-password status query that runs only in reset mode.
     */
    private PayPwdSetRepository.SetPayPwdCallback setPayPwdCallback = new PayPwdSetRepository.SetPayPwdCallback() {
        @Override
        public void onSuccess(PayPwdStatusResult mResult) {
            // The loading dialog is dismissed before the destroyed check, so it is closed even
            // when the activity has already gone.
            LoadingDialog.getInstance().dismiss();
            if (ActivityStateUtil.isActivityDestroyed(PayPwdManagerActivity.this)) {
                return;
            }

            // A null result ends the handler without finishing or notifying the listener.
            if (mResult == null) {
                return;
            }

            // On "0000", reviewStatus "1" opens the manual-review screen and "0" starts the reset
            // risk query. Any other status does neither, and the activity stays open.
            if ("0000".equals(mResult.responseCode)) {
                if (reviewCode.equals(mResult.reviewStatus)) {
                    Intent intent = new Intent(PayPwdManagerActivity.this, PayPwdManualReviewStatusActivity.class);
                    startActivity(intent);
                    finish();
                }
                if (noReviewCode.equals(mResult.reviewStatus)) {
                    // 风险层级请求
                    riskRepository.queryResetPwdRiskList(riskCheckCallback);
                }
            } else {
                // On a non-"0000" code the server message is shown, but the listener gets FAIL
                // with an empty message.
                PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
                ToastUtil2.showToast(mResult.responseMsg);
                if (listener != null) {
                    listener.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
                }

                finish();
            }

        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            LoadingDialog.getInstance().dismiss();

            PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();

            ToastUtil2.showToast(errorMsg);
            if (listener != null) {
                listener.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
            }

            finish();
        }
    };
    /**
     * Serves both the reset and the set risk queries and tells them apart by isReset. Its
     * onSuccess path ends in finish() for any non-null result.
     */
    private RiskCheckRepository.RiskCheckCallback riskCheckCallback = new RiskCheckRepository.RiskCheckCallback() {
        @Override
        public void onSuccess(RiskCheckList result) {
            LogUtils.d(TAG, "QueryRiskCheckListCallBack Success");
            if (ActivityStateUtil.isActivityDestroyed(PayPwdManagerActivity.this)) {
                return;
            }

            if (result == null) {
                return;
            }

            if (isReset) {
                // Any non-null riskList, including an empty one, passes the whole result as
                // "reset_data". With a null list nothing opens and the listener is not called
                // before finish.
                if (null != result && null != result.riskList && result.riskList.size() >= 0) {
                    Intent intent = new Intent(PayPwdManagerActivity.this, PayPwdResetRiskHomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("reset_data", result);
                    bundle.putBoolean("isReset", isReset);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                if (result.skipCheck) {
                    //风险引擎调用失败
                    riskCode = "10";
                } else {
                    // With zero or several items, riskCode keeps its previous value. No set screen
                    // opens, so the listener is told FAIL and the activity finishes.
                    if (result.riskList != null && result.riskList.size() == 1) {
                        RiskItem riskItem = result.riskList.get(0);
                        if (riskItem != null) {
                            riskCode = riskItem.getRiskType();
                        }
                    }

                }

                // Example: skipCheck gives "10"; a single item of type "2" gives "2". Several
                // items leave riskCode at its previous value, which is null unless set earlier.
                LogUtils.d(TAG, "RiskCode: " + riskCode);

                // The chosen code reaches PayPwdSetRiskHomeActivity as "risk_code"; an empty or
                // null code means no set screen can open.
                if (!TextUtils.isEmpty(riskCode)) {
                    Intent intent = new Intent(PayPwdManagerActivity.this, PayPwdSetRiskHomeActivity.class);
                    intent.putExtra("risk_code", riskCode);
                    startActivity(intent);
                } else {
                    PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
                    if (listener != null) {
                        listener.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
                    }
                }
            }
            finish();
        }

        @Override
        public void onFail(String errorCode, String errorMsg) {
            LogUtils.d(TAG, "QueryRiskCheckListCallBack Fail, code: " + errorCode);
            if (ActivityStateUtil.isActivityDestroyed(PayPwdManagerActivity.this)) {
                return;
            }

            PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
            if (listener != null) {
                if ("5015".equals(errorCode)) {
                    listener.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, errorMsg);
                    // For SDK_ANDROID the fixed login string replaces the server message.
                    if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                        ToastUtil2.showToast(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                    } else {
                        ToastUtil2.showToast(errorMsg);
                    }
                } else if ("7895".equals(errorCode)) {
                    listener.callBack(PayPwdManager.SetPayPwdResult.SUCCESS, "");
                    ToastUtil2.showToast(errorMsg);
                } else if ("3589".equals(errorCode)) {
                    Intent intent = new Intent(PayPwdManagerActivity.this, PayPwdResetRiskHomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("reset_data", null);
                    bundle.putBoolean("isListEmpty", true);
                    bundle.putBoolean("isReset", isReset);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    listener.callBack(PayPwdManager.SetPayPwdResult.FAIL, errorMsg);
                    ToastUtil2.showToast(errorMsg);
                }
            } else {
                ToastUtil2.showToast(errorMsg);
            }

            // Runs on every branch, including after starting the reset screen for "3589".
            finish();
        }
    };

}
