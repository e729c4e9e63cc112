package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.ActivityStateUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.PasswordEncoder;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.paypwdmanager.view.LoadingDialog;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manual reset of the pay password, after the SMS check (extras smsValidateId, contactPhone): the
 * user sets the new password (PayPwdSetActivity, manual mode) and the application goes to review;
 * the submitted screen ends the flow with RESULT_OK.
 */
public class PayPwdIdVerifyGuideActivity extends Activity implements View.OnClickListener {

    private static final int SET_PWD = 1;
    private static final int SUBMITTED = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd_verify_guide);
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_icon) {
            onBackPressed();
        } else if (v.getId() == R.id.next_btn) {
            startVerify();
        }
    }

    /** The identity step of this guide; then the new password. */
    protected void startVerify() {
        Intent intent = new Intent(this, PayPwdSetActivity.class);
        intent.putExtra("isManual", true);
        startActivityForResult(intent, SET_PWD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SET_PWD && resultCode == RESULT_OK && data != null) {
            submit(data.getStringExtra("payPwd"));
        } else if (requestCode == SUBMITTED) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void submit(String payPwd) {
        JSONObject apply = new JSONObject();
        try {
            apply.put("smsValidateId", getIntent().getStringExtra("smsValidateId"))
                    .put("contactPhone", getIntent().getStringExtra("contactPhone"))
                    .put("payPwd", PasswordEncoder.encode(payPwd));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        LoadingDialog.getInstance().show(this);
        RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmManualPayPwdSubmitUrl, "changePayPwdApply", apply,
                new RcmRequest.Callback() {
                    @Override
                    public void onResponse(NetworkResponse2 response) {
                        LoadingDialog.getInstance().dismiss();
                        if (ActivityStateUtil.isActivityInvalid(PayPwdIdVerifyGuideActivity.this)) {
                            return;
                        }
                        startActivityForResult(new Intent(PayPwdIdVerifyGuideActivity.this,
                                PayPwdSubmitSuccessActivity.class), SUBMITTED);
                    }

                    @Override
                    public void onFail(String errorCode, String errorMsg) {
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil2.showToast(errorMsg);
                    }
                });
    }
}
