/*
 * Tells the user that the account has an unfinished reset application and waits for them to leave.
 * The confirm button, the back icon and the system back key all go through onBackPressed, which
 * reports CANCEL to the PayPwdManager listener.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.utils.FunctionUtil;
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.utils.PayPwdConfig;

/**
 * 人审状态
 */
public class PayPwdManualReviewStatusActivity extends Activity implements View.OnClickListener {

    private TextView accountTipsView;
    private Button confirmButton;
    private ImageView backIconView;

    /**
     * 初始化View信息
     */
    private void initViews() {
        accountTipsView = (TextView) findViewById(R.id.manual_review_account_tips);
        // The logon id comes from PayPwdConfig, where PayPwdManagerActivity stores it in reset
        // mode before opening this screen.
        accountTipsView.setText("您的账号" + FunctionUtil.getFormatLogonId(PayPwdConfig.getLogonId()) + "\n有未完成的申请单，请耐心等待");
        confirmButton = (Button) findViewById(R.id.manual_review_confirm_btn);
        confirmButton.setOnClickListener(this);
        backIconView = (ImageView) findViewById(R.id.back_icon);
        backIconView.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; the listener is still told
        // CANCEL with an empty message afterwards.
        super.onBackPressed();

        PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
        if(listener != null) {
            listener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
        }

        finish();
    }

    @Override
    public void onClick(View view) {
        // Both ids lead to the same back handling, so either control closes the screen and reports
        // CANCEL.
        int id = view.getId();
        if (R.id.manual_review_confirm_btn == id) {
            onBackPressed();
        } else if (R.id.back_icon == id) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_review_status);

        initViews();
    }
}
