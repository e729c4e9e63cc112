/*
 * Shows the submitted screen, where both the confirm button and the back icon report PENDING to
 * the pay password listener and close with RESULT_OK.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;

/**
 * Both clickable views route through onBackPressed, so every way out of the screen gives the same
 * result.
 */
public class PayPwdSubmitSuccessActivity extends Activity implements View.OnClickListener {


    private Button submitButton;
    private ImageView backIcon;

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.submit_success__btn);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_success);
        initViews();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.submit_success__btn) {
            onBackPressed();
        } else if (vId == R.id.back_icon) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
        if (listener != null) {
            listener.callBack(PayPwdManager.SetPayPwdResult.PENDING, "");
        }
        // The result is set before finishing, so the caller receives RESULT_OK rather than a
        // cancel.
        setResult(Activity.RESULT_OK);
        this.finish();
        super.onBackPressed();
    }

}
