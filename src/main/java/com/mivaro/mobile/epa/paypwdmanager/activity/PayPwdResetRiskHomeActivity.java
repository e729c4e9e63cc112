/*
 * Runs the pay-password set or reset flow. It gets a list of risk-check methods, either from the
 * intent extras or from RiskCheckRepository, and either starts a check at once or shows the list
 * for the user to pick one. A passed check hands its result JSON to PayPwdSetActivity. Its result
 * may lead to a fingerprint-pay status query and the fingerprint opening screen. Most exits report
 * SUCCESS, CANCEL, FAIL or NEED_LOGON to the SetPayPwdListener held by PayPwdManager, when one is
 * set, and then finish. Auto-logon requests from RiskCheckManager are passed on to the host's
 * PpmLogonReq, and the pending callback is kept in a field.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.epa.fingerprintsdk.util.FpProxyUtils;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.PpmApplication;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.adapter.RiskCheckAdapter;
import com.mivaro.mobile.epa.paypwdmanager.net.RiskCheckRepository;
import com.mivaro.mobile.epa.paypwdmanager.utils.ActivityStateUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.FpPayStatusQuery;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdResultUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.ResourceUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.paypwdmanager.utils.TrackUtil;
import com.mivaro.mobile.epa.paypwdmanager.common.PpmLogonRequest;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskCheckList;
import com.mivaro.mobile.epa.paypwdmanager.model.RiskItem;
import com.mivaro.mobile.epa.paypwdmanager.view.LoadingDialog;
import com.mivaro.mobile.epa.riskcheckmanager.RiskCheckManager;
import com.mivaro.mobile.epa.riskcheckmanager.common.RcmLogonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists the risk checks; request code 1002 is the password-set screen, 1003 the
 * fingerprint opening screen and manualRequestCode the SMS verification screen.
 */
public class PayPwdResetRiskHomeActivity extends Activity {
    private static String LOG_TAG = "PayPwdResetRiskHomeActivity";
    /**
     * Chosen from the "isReset" extra; false means set mode, which always queries the set-password
     * risk list.
     */
    private boolean isResetMode = true;

    private ListView riskListView;
    private RiskCheckAdapter riskAdapter;
    private TextView listTipsView;
    private RelativeLayout manualLayout;
    private TextView manualTipsView;
    /**
     * Risk list passed in through the "reset_data" extra. In reset mode it is used instead of a
     * network query.
     */
    private RiskCheckList resetData;

    /**
     * Only read in reset mode when no list came in: if true, the list views are hidden and a
     * manual-help text is shown instead of querying.
     */
    private boolean isListEmpty = false;

    /**
     * True when only one check is offered and it was started automatically; a CHANGE result then
     * cancels and finishes, because the list was never filled.
     */
    private boolean singleRiskItem = false;

    private int manualRequestCode = 123;

    /**
     * Builds the session JSON from the check result. A null or empty result gives an empty object,
     * and the last started riskCode is added under "code". Example: the skip path passes "" with
     * riskCode "10", giving {"code":"10"}. Malformed JSON only shows a toast, and the screen stays
     * open.
     */
    private void openPasswordSet(String checkResult) {
        try {
            JSONObject json;
            if (TextUtils.isEmpty(checkResult)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(checkResult);
            }
            if (!TextUtils.isEmpty(riskCode)) {
                json.put("code", riskCode);
            }
            Intent intent = new Intent(this, PayPwdSetActivity.class);
            intent.putExtra("sessionJson", json.toString());
            startActivityForResult(intent, 1002);
        } catch (JSONException e) {
            ToastUtil2.show("验证返回数据非法");
        }
    }


    /**
     * Runs in onCreate before setContentView. In reset mode with a non-empty list, it starts the
     * first item's check at once; onCreate then decides whether the list is shown too.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isResetMode = extras.getBoolean("isReset", true);
            resetData = extras.getParcelable("reset_data");
            isListEmpty = extras.getBoolean("isListEmpty", false);
        }
        if (isResetMode && resetData != null && resetData.riskList != null && resetData.riskList.size() > 0) {
            startRiskCheck(resetData.riskList.get(0).getRiskType());
        }
    }

    /**
     * Risk type of the most recent check, copied into the session JSON as "code"; each
     * startRiskCheck overwrites it.
     */
    private String riskCode;

    /**
     * Pushes the current device values from PayPwdConfig into the RiskCheckManager singleton
     * before every check, then starts the check for the given type with this activity as context.
     */
    private void startRiskCheck(String riskCode) {
        this.riskCode = riskCode;
        int autoLogon = 0;
        RiskCheckManager rm = RiskCheckManager.getInstance();
        if (PayPwdManager.getInstance().getAutoLogonListener() != null) {
            autoLogon = 1;
        }
        LogUtils.d(LOG_TAG, "call RCM setDeviceValues");
        rm.setDeviceValues(PayPwdConfig.getDeviceId(),
                PayPwdConfig.getImei(),
                PayPwdConfig.getImsi(),
                PayPwdConfig.getMacAddress(),
                PayPwdConfig.getDeviceModel(),
                PayPwdConfig.getAppVersion(),
                PayPwdConfig.getLongitude(),
                PayPwdConfig.getLatitude());
        LogUtils.d(LOG_TAG, "call RCM riskCheck");
        // The logon listener is passed only when the host registered an auto-logon listener;
        // otherwise RiskCheckManager gets null.
        rm.riskCheck(PayPwdConfig.getSourceType(),
                PayPwdConfig.getChannelId(),
                this,
                riskCheckListener,
                trackListener,
                autoLogon != 0 ? logonRequestListener : null,
                this.riskCode,
                false);
    }

    /**
     * Reads the risk type from the row's ViewHolder tag; rows without a tag or with an empty type
     * are ignored.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position < 0) {
                return;
            }
            if (view != null) {
                RiskCheckAdapter.ViewHolder tag = (RiskCheckAdapter.ViewHolder) view.getTag();
                if (tag != null && !TextUtils.isEmpty(tag.riskType)) {
                    // Each known type sends a click-tracking event with its own number; unknown
                    // types are still started, only without tracking.
                    if ("0000100".equals(tag.riskType)) {
                        TrackUtil.clickTrack("clickno", "610001");
                    } else if ("0010000".equals(tag.riskType)) {
                        TrackUtil.clickTrack("clickno", "610002");
                    } else if ("1000000".equals(tag.riskType)) {
                        TrackUtil.clickTrack("clickno", "610003");
                    } else if ("0100000".equals(tag.riskType)) {
                        TrackUtil.clickTrack("clickno", "610004");
                    } else if ("0000001".equals(tag.riskType)) {
                        TrackUtil.clickTrack("clickno", "610005");
                    }
                    startRiskCheck(tag.riskType);
                }
            }
        }
    };

    /**
     * Compares the result strings of the RiskCheckResult values. SUCCESS forwards the returned
     * data to openPasswordSet.
     */
    private RiskCheckManager.RiskCheckListener riskCheckListener = new RiskCheckManager.RiskCheckListener() {
        @Override
        public void callBack(RiskCheckManager.RiskCheckResult riskCheckResult, String s) {
            if (RiskCheckManager.RiskCheckResult.SUCCESS.getResult().equals(riskCheckResult.getResult())) {
                openPasswordSet(s);
            } else if (RiskCheckManager.RiskCheckResult.CHANGE.getResult().equals(riskCheckResult.getResult())) {
                // With a list on screen, CHANGE does nothing, so the user can pick another check.
                if (singleRiskItem) {
                    PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                    if (cb != null) {
                        cb.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
                    }
                    finish();
                    return;
                }
            } else if (RiskCheckManager.RiskCheckResult.FAIL.getResult().equals(riskCheckResult.getResult())) {
                // FAIL passes the message from the check on to the listener and always finishes,
                // even without a listener.
                PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                if (cb != null) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.FAIL, s);
                }
                finish();
            } else if (RiskCheckManager.RiskCheckResult.NEED_LOGON.getResult().equals(riskCheckResult.getResult())) {
                PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                if (cb != null) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, s);
                    // The login toast appears only for the SDK source, and only when a listener
                    // exists. The screen finishes either way, and results that match no branch are
                    // ignored.
                    if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                        ToastUtil2.show(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                    }
                }
                finish();
            }
        }
    };

    private RiskCheckManager.TrackListener trackListener = new RiskCheckManager.TrackListener() {
        @Override
        public void clickTrack(String para1, String para2) {
            TrackUtil.clickTrack(para1, para2);
        }
    };

    /**
     * Callback handed over by RiskCheckManager while the host's auto-logon runs. Only the latest
     * one is kept.
     */
    private RcmLogonRequest.RcmLogonCallBack pendingLogonCallBack;

    private RcmLogonRequest.RcmLogonReq logonRequestListener = new RcmLogonRequest.RcmLogonReq() {
        @Override
        public void gotoAutoLogon(final RcmLogonRequest.RcmLogonCallBack logonCallBack) {
            PpmLogonRequest.PpmLogonReq lsn = PayPwdManager.getInstance().getAutoLogonListener();
            if (lsn != null) {
                pendingLogonCallBack = logonCallBack;
                lsn.gotoAutoLogon(PayPwdResetRiskHomeActivity.this.logonCallBack);
            }
        }
    };

    private PpmLogonRequest.PpmLogonCallBack logonCallBack = new PpmLogonRequest.PpmLogonCallBack() {
        @Override
        public void logonFinish(boolean logonSuccess) {
            if (pendingLogonCallBack != null) {
                pendingLogonCallBack.logonFinish(logonSuccess);
            }
        }
    };

    /**
     * Must run after setContentView, since it looks up the views of that layout.
     */
    private void initViews() {
        listTipsView = (TextView) findViewById(R.id.list_tips);
        riskListView = (ListView) findViewById(R.id.riskcheck_list);
        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the back icon through onBackPressed, so it also reports CANCEL.
                onBackPressed();
            }
        });
        manualTipsView = (TextView) findViewById(R.id.manual_tips);
        manualLayout = (RelativeLayout) findViewById(R.id.manual_layout);
        manualLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The manual path opens SMS verification under manualRequestCode; its result is
                // handled in onActivityResult.
                Intent intent = new Intent(PayPwdResetRiskHomeActivity.this, PayPwdSmsVerifyActivity.class);
                startActivityForResult(intent, manualRequestCode);
                LogUtils.sc("clickno", "610007");
            }
        });
    }

    /**
     * Reports SUCCESS with the stored result from PayPwdResultUtil, then closes the screen.
     */
    private void finishWithSuccess() {
        PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
        if (cb != null) {
            cb.callBack(PayPwdManager.SetPayPwdResult.SUCCESS, PayPwdResultUtil.getResult());
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the password-set screen started by openPasswordSet.
        if (requestCode == 1002) {
            if (resultCode == Activity.RESULT_OK) {

                // The dialog stays up while the fingerprint status query runs;
                // FingerprintVerifyCallback dismisses it.
                LoadingDialog.getInstance().show(this);
                // Offer fingerprint pay only inside the wallet apps on devices with an enrolled fingerprint
                if ((PayPwdManager.getInstance().isFromEPP() || PayPwdManager.getInstance().isFromSNEPP())
                        && FpProxyUtils.getInstance().isSupported()
                        && FpProxyUtils.getInstance().hasEnrolled()) {
                    // Reporting is left to FingerprintVerifyCallback, so this branch returns
                    // without finishing.
                    FpPayStatusQuery.getInstance().queryStatus(new FingerprintVerifyCallback());
                } else {
                    finishWithSuccess();
                }
                return;

            } else if (resultCode == 1024) {
                PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                if (cb != null) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, "");
                    if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                        ToastUtil2.show(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                        finish();
                        return;
                    }
                }
            } else if (resultCode == 1025) {
                PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                if (cb != null) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
                }
            } else {
                PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
                if (cb != null) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.FAIL, "");
                }
            }
            // Every non-OK outcome of the password-set screen closes this screen as well.
            finish();
        }

        // The fingerprint opening screen counts as success whatever its result code, since the
        // password step already returned RESULT_OK.
        if (requestCode == 1003) {
            finishWithSuccess();
        }

        if (requestCode == manualRequestCode) {
            // A passed SMS verification finishes without calling the listener; any other result
            // keeps this screen open.
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
        if (cb != null) {
            cb.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate");
        // Reading the extras first means a single preset check may already be running when the
        // layout is set.
        readIntentExtras();
        setContentView(R.layout.activity_pay_pwd_riskcheck_home);
        initViews();
        // The repository must exist before either query below uses it.
        payPwdRequest = new RiskCheckRepository();
        riskAdapter = new RiskCheckAdapter(PpmApplication.getInstance());
        riskListView.setAdapter(riskAdapter);
        riskListView.setOnItemClickListener(itemClickListener);

        if (isResetMode) {
            if (resetData != null && resetData.riskList != null && resetData.riskList.size() != 0) {
                // A single item was already started from the intent extras
                if (resetData.riskList.size() == 1) {
                    // The check was already started by readIntentExtras, so the list stays empty
                    // and nothing is queried.
                    singleRiskItem = true;
                    return;
                }
                riskAdapter.setData(resetData.riskList);
                riskAdapter.notifyDataSetChanged();
            } else {
                LogUtils.d(LOG_TAG, "reset pay password");
                if (isListEmpty) {
                    listTipsView.setVisibility(View.GONE);
                    riskListView.setVisibility(View.GONE);
                    // Shows a fixed help text in the manual tips view in place of the hidden list.
                    manualTipsView.setText("请申请客服协助，完成支付密码修改");
                } else {
                    LoadingDialog.getInstance().show(this);
                    // The loading dialog is dismissed by riskResultCallback on success or failure.
                    payPwdRequest.queryResetPwdRiskList(riskResultCallback);
                }
            }
        } else {
            LogUtils.d(LOG_TAG, "set pay password");
            LoadingDialog.getInstance().show(this);
            payPwdRequest.querySetPwdRiskList(riskResultCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private RiskCheckRepository payPwdRequest;

    /**
     * Both methods first check whether the activity is still valid, so a response that arrives
     * after the screen closed is dropped.
     */
    private RiskCheckRepository.RiskCheckCallback riskResultCallback = new RiskCheckRepository.RiskCheckCallback() {
        @Override
        public void onSuccess(RiskCheckList data) {
            if (ActivityStateUtil.isActivityInvalid(PayPwdResetRiskHomeActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            // No risk check needed: go straight to setting the password
            if (data != null && data.skipCheck) {
                riskCode = "10";
                openPasswordSet("");
            } else if (data != null && data.riskList != null && data.riskList.size() > 0) {
                // One item starts its check directly and marks singleRiskItem; a null item returns
                // quietly with the dialog already closed.
                if (data.riskList.size() == 1) {
                    RiskItem item = data.riskList.get(0);
                    if (item == null) return;
                    singleRiskItem = true;
                    startRiskCheck(item.getRiskType());
                } else if (data.riskList.size() == 0 && isResetMode) {
                    riskListView.setVisibility(View.GONE);
                } else {
                    // Several items fill the list for the user to pick. Null data or an empty list
                    // leaves the screen as it is.
                    riskAdapter.setData(data.riskList);
                    riskAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onFail(String s, String des) {
            if (ActivityStateUtil.isActivityInvalid(PayPwdResetRiskHomeActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            PayPwdManager.SetPayPwdListener cb = PayPwdManager.getInstance().getSetPayPwdListener();
            if (cb != null) {
                if ("5015".equals(s)) {
                    cb.callBack(PayPwdManager.SetPayPwdResult.NEED_LOGON, des);
                    if (PayPwdManager.SourceType.SDK_ANDROID.getResult().equals(PayPwdConfig.getSourceType())) {
                        ToastUtil2.show(ResourceUtil.getString(R.string.ppm_sdk_needlogon));
                    } else {
                        ToastUtil2.show(des);
                    }
                } else {
                    cb.callBack(PayPwdManager.SetPayPwdResult.FAIL, des);
                    ToastUtil2.show(des);
                }
            } else {
                ToastUtil2.show(des);
            }
            finish();
        }
    };

    /**
     * Handles the fingerprint-pay status query made after the password was set. Code "0" reports
     * success. An openStatus of "-1" opens the fingerprint opening screen under 1003, and success
     * is reported when it returns. Any other status, and any query failure, also report success,
     * since the password step already returned RESULT_OK.
     */
    public class FingerprintVerifyCallback implements FpPayStatusQuery.Callback {

        @Override
        public void onSuccess(FpPayStatusQuery.Result result) {
            LoadingDialog.getInstance().dismiss();
            if ("0".equals(result.code)) {
                finishWithSuccess();
            } else if ("-1".equals(result.openStatus)) {
                LogUtils.d(LOG_TAG, "User hasn't opened fingerprint pay");
                Intent intent = new Intent(PayPwdResetRiskHomeActivity.this, PayPwdFPOpenActivity.class);
                startActivityForResult(intent, 1003);
            } else {
                finishWithSuccess();
            }
        }

        @Override
        public void onFail(FpPayStatusQuery.Result result) {
            LoadingDialog.getInstance().dismiss();
            finishWithSuccess();
        }
    }
}
