/*
 * Runs the SMS check step of the pay password flow: the user enters a phone number, requests a
 * code, types the code and submits it for verification. A successful send starts a 60-second
 * countdown on the main-thread handler, which hides the send link until it ends. A successful
 * verify stores the validation id and phone in extras, then queries user info and opens either the
 * face-shoot guide or the ID guide for a result. A RESULT_OK from that screen is passed back to
 * this activity's caller, while the back icon and the change-method link leave the step.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.epa.kits.utils.ResUtil;
import com.mivaro.mobile.epa.kits.utils.ToastUtil;
import com.mivaro.mobile.epa.kits.view.CommEdit;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.model.SmsSendResult;
import com.mivaro.mobile.epa.paypwdmanager.model.SmsVerifyResult;
import com.mivaro.mobile.epa.paypwdmanager.model.UserInfoQueryResult;
import com.mivaro.mobile.epa.paypwdmanager.net.SmsSendRequest;
import com.mivaro.mobile.epa.paypwdmanager.net.SmsVerifyRequest;
import com.mivaro.mobile.epa.paypwdmanager.net.UserInfoQueryRequest;
import com.mivaro.mobile.epa.paypwdmanager.utils.ActivityStateUtil;

public class PayPwdSmsVerifyActivity extends Activity implements View.OnClickListener {

    private CommEdit codeInput;
    private CommEdit mobileInput;
    private EditText phoneEdit, codeEdit;
    private String smsCode;
    /**
     * Set only by isPhoneValid, so it holds the number from the last accepted get-code tap;
     * verification sends this value, not the field's current text.
     */
    private String phone;
    private Button nextButton;
    private TextView getSmsView;
    /**
     * Business code passed with both the send request and the verify request.
     */
    private final String bizCode = "FTIS-M-018";
    private final String tooFrequentMessage = "一分钟内不能多次发送验证码短信哦";
    private ImageView backIcon;
    private SmsSendRequest smsSender;
    private SmsVerifyRequest smsVerifier;
    private UserInfoQueryRequest payStatusQuery;
    /**
     * Collects smsValidateId and contactPhone after a successful verify and is attached whole to
     * the intent of whichever guide screen opens next.
     */
    private Bundle extras;
    /**
     * Must stay declared above countdownRunnable, because field initializers run in order and the
     * runnable copies this value when the instance is built.
     */
    private int countdownSeconds = 60;
    private LinearLayout countDownFrame;
    private TextView countTextView;
    private TextView changeMethodView;
    /**
     * Compared with the verifyType of the user-info result: a match opens the face-shoot guide,
     * and any other value opens the ID guide.
     */
    private String faceShootFlag = "1";

    /**
     * Request code for both guide screens; onActivityResult forwards RESULT_OK only when it sees
     * this value.
     */
    private int requestCode = 124;

    private void initViews() {
        changeMethodView = (TextView) findViewById(R.id.change_method);
        changeMethodView.setOnClickListener(this);
        countDownFrame = (LinearLayout) findViewById(R.id.frame_count_down);
        countTextView = (TextView) findViewById(R.id.count_tv);
        mobileInput = (CommEdit) findViewById(R.id.mobile_no);
        phoneEdit = mobileInput.getEditText();
        codeInput = (CommEdit) findViewById(R.id.code_check);
        codeEdit = codeInput.getEditText();
        codeEdit.addTextChangedListener(inputWatcher);
        getSmsView = (TextView) findViewById(R.id.get_sms);
        getSmsView.setEnabled(true);
        getSmsView.setClickable(true);
        getSmsView.setFocusable(true);
        getSmsView.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
    }


    /**
     * Creates one request object per call type and a fresh extras bundle; onCreate runs this after
     * initViews.
     */
    private void initHelpers() {
        smsSender = new SmsSendRequest();
        smsVerifier = new SmsVerifyRequest();
        payStatusQuery = new UserInfoQueryRequest();
        extras = new Bundle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verify);
        initViews();
        initHelpers();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks so the runnable does not touch the views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.get_sms) {// 获取验证码
            if (isPhoneValid()) {
                // The progress dialog shown here is dismissed by sendSmsCallback on every outcome.
                ProgressViewDialog.getInstance().showProgressDialog(this);
                requestSmsCode();
            } else {
                ToastUtil.showMessage("请输入正确手机号");
            }

        } else if (vId == R.id.next_btn) {
            smsCode = codeEdit.getText().toString().trim();
            // Empty input sends nothing; the button is enabled only once 6 or more characters are
            // typed.
            if (!TextUtils.isEmpty(smsCode)) {
                ProgressViewDialog.getInstance().showProgressDialog(this);
                // On a successful verify the dialog stays up and is closed later by the callbacks
                // in goToNextStep.
                smsVerifier.verifySms(phone, smsCode, bizCode, verifySmsCallback);
            }
        } else if (vId == R.id.back_icon) {
            onBackPressed();
        } else if (vId == R.id.change_method) {
            // Leaves without notifying the pay password listener, unlike the back icon.
            finish();
        }
    }

    private boolean isPhoneValid() {
        // Checks only length and first character: an 11-character entry starting with 1 is
        // accepted and cached in phone, while a 10-character entry, or one starting with any other
        // character, is rejected.
        if (phoneEdit.getText().toString().length() == 11 && phoneEdit.getText().toString().startsWith("1")) {
            phone = phoneEdit.getText().toString();
            return true;
        }
        return false;
    }

    private void requestSmsCode() {
        smsSender.sendSms(phone, bizCode, sendSmsCallback);
    }

    /**
     * Picks the next screen from the user-info result: code 0000 chooses by verifyType, code A546
     * always goes to the ID guide, and any other code shows the server message. Both guides start
     * for result with requestCode and carry extras.
     */
    private void goToNextStep() {
        payStatusQuery.query(new UserInfoQueryRequest.Callback() {
            @Override
            public void onSuccess(UserInfoQueryResult userInfoQueryResult) {
                // Dismissal happens before the state check, so the dialog closes even when the
                // screen is gone or the result is null.
                ProgressViewDialog.getInstance().dismissProgressDialog();
                if (ActivityStateUtil.isActivityDestroyed(PayPwdSmsVerifyActivity.this) || userInfoQueryResult == null) {
                    return;
                }
                if ("0000".equals(userInfoQueryResult.responseCode)) {
                    Intent intent;
                    if (faceShootFlag.equals(userInfoQueryResult.verifyType)) {
                        intent = new Intent(PayPwdSmsVerifyActivity.this, PayPwdFaceShootGuideActvity.class);
                        intent.putExtras(extras);
                        PayPwdSmsVerifyActivity.this.startActivityForResult(intent, requestCode);
                    } else {
                        intent = new Intent(PayPwdSmsVerifyActivity.this, PayPwdIdVerifyGuideActivity.class);
                        intent.putExtras(extras);
                        PayPwdSmsVerifyActivity.this.startActivityForResult(intent, requestCode);
                    }
                } else if ("A546".equals(userInfoQueryResult.responseCode)) {
                    Intent intent = new Intent(PayPwdSmsVerifyActivity.this, PayPwdIdVerifyGuideActivity.class);
                    intent.putExtras(extras);
                    PayPwdSmsVerifyActivity.this.startActivityForResult(intent, requestCode);
                } else {
                    ToastUtil.showMessage(userInfoQueryResult.responseMsg);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                ProgressViewDialog.getInstance().dismissProgressDialog();
                ToastUtil.showMessage(errorMsg);
            }
        });
    }

    private SmsSendRequest.Callback sendSmsCallback = new SmsSendRequest.Callback() {
        @Override
        public void onSuccess(SmsSendResult smsSendResult) {
            ProgressViewDialog.getInstance().dismissProgressDialog();
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSmsVerifyActivity.this) || smsSendResult == null)
                return;
            if ("0000".equals(smsSendResult.responseCode)) {
                // The send link is hidden from the first tick until the countdown ends, so a
                // second send can't start during it.
                handler.post(countdownRunnable);
            } else {
                ToastUtil.showMessage(smsSendResult.responseMsg);
            }
        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            ProgressViewDialog.getInstance().dismissProgressDialog();
            ToastUtil.showMessage(errorMsg);
        }
    };
    private SmsVerifyRequest.Callback verifySmsCallback = new SmsVerifyRequest.Callback() {
        @Override
        public void onSuccess(SmsVerifyResult verifySmsResult) {

            // Every early exit in this callback dismisses the dialog itself, because goToNextStep
            // is not reached.
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSmsVerifyActivity.this) || verifySmsResult == null) {
                ProgressViewDialog.getInstance().dismissProgressDialog();
                return;
            }

            if ("0000".equals(verifySmsResult.responseCode)) {
                String smsValidateId = verifySmsResult.smsValidateId;
                extras.putString("smsValidateId", smsValidateId);
                extras.putString("contactPhone", phone);
                goToNextStep();
            } else {
                ProgressViewDialog.getInstance().dismissProgressDialog();
                ToastUtil.showMessage(verifySmsResult.responseMsg);
            }

        }

        @Override
        public void onFailure(String errorCode, String errorMsg) {
            ProgressViewDialog.getInstance().dismissProgressDialog();
            ToastUtil.showMessage(errorMsg);
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Reports CANCEL to the registered listener, if there is one, after the default back
        // handling.
        PayPwdManager.SetPayPwdListener listener = PayPwdManager.getInstance().getSetPayPwdListener();
        if (listener != null) {
            listener.callBack(PayPwdManager.SetPayPwdResult.CANCEL, "");
        }
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from either guide screen is passed on to this activity's caller.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        // Result code 1025 closes this screen whatever the request code, without setting a result.
        if (resultCode == 1025) {
            finish();
        }
    }

    private Handler handler = new Handler();

    Runnable countdownRunnable = new Runnable() {
        // Reset to countdownSeconds when a countdown ends, so the next send starts again from 60.
        private int remainingSeconds = countdownSeconds;

        @Override
        public void run() {
            // With 60 seconds the label shows 59 down to 0 over sixty one-second posts; the next
            // tick sees 0, restores the send link as resend and stops posting.
            if (remainingSeconds == 0) {
                remainingSeconds = countdownSeconds;
                getSmsView.setVisibility(View.VISIBLE);
                countDownFrame.setVisibility(View.GONE);
                getSmsView.setEnabled(true);
                getSmsView.setText("重新发送");
                getSmsView.setTextColor(ResUtil.getColor(PayPwdSmsVerifyActivity.this, R.color.ppm_sdk_title_blue));
                return;
            }
            remainingSeconds -= 1;
            getSmsView.setVisibility(View.GONE);
            countDownFrame.setVisibility(View.VISIBLE);
            countTextView.setText(String.valueOf(remainingSeconds));
            // Reposts itself every second until it reaches zero; onDestroy also removes it.
            handler.postDelayed(this, 1000);
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Disables next on every edit; afterTextChanged then decides whether to re-enable it.
            nextButton.setEnabled(false);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A length of 6 or more enables next, so a 5-character code keeps it off; there is no
            // upper bound.
            if (s != null && s.length() >= 6) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    };

}
