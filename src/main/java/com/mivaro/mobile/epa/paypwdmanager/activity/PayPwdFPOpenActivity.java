package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.common.PpmEnvConfig;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;
import com.mivaro.mobile.epa.riskcheckmanager.net.RcmRequest;

/**
 * Offers fingerprint pay after the password is set: open it, or later.
 */
public class PayPwdFPOpenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd_fp_open);
        findViewById(R.id.ppm_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ppm_fp_pay_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RcmRequest.sendChecked(PpmEnvConfig.getInstance().ppmPayTypeUrl, "openFpPay", null,
                        new RcmRequest.Callback() {
                            @Override
                            public void onResponse(NetworkResponse2 response) {
                                ToastUtil2.showToast(getString(R.string.ppm_fp_pay_open_success));
                                finish();
                            }

                            @Override
                            public void onFail(String errorCode, String errorMsg) {
                                ToastUtil2.showToast(errorMsg);
                                finish();
                            }
                        });
            }
        });
    }
}
