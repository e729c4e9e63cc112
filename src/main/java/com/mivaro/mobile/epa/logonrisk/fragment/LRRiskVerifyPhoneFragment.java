/*
 * SMS-code check screen. On creation it shows the phone number, starts a 60-second resend
 * countdown and requests a code for the ticket; it then submits the typed code through
 * LRRiskSMSVerifyPresenter. Every network action shows the shared progress dialog, and each
 * presenter callback first drops results that arrive after the activity is destroyed or the
 * fragment is detached. A successful check finishes the activity and passes the response to
 * LRAuthLoginManager, while failures only show a toast. The countdown timer is created once,
 * reused for each resend and cancelled in onDestroy.
 */
package com.mivaro.mobile.epa.logonrisk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.mivaro.mobile.epa.kits.utils.ActivityLifeCycleUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.ToastUtil;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;
import com.mivaro.mobile.epa.logonrisk.R;
import com.mivaro.mobile.epa.logonrisk.commmon.LRAuthenticateLoginConfig;
import com.mivaro.mobile.epa.logonrisk.contract.LRRiskVerifyContract;
import com.mivaro.mobile.epa.logonrisk.manager.LRAuthLoginManager;
import com.mivaro.mobile.epa.logonrisk.model.entity.LRBundleKey;
import com.mivaro.mobile.epa.logonrisk.presenter.LRRiskSMSVerifyPresenter;

import org.json.JSONObject;

public class LRRiskVerifyPhoneFragment extends LRAbstractFragment implements View.OnClickListener, LRRiskVerifyContract.IVerifySMSView {

    private final static String TAG = "LRRiskVerifyPhoneFragment";
    TextView phoneTv;
    Button bindBtn;
    EditText codeEt;
    Button countDownBtn;
    TextView noSMSTv;

    CountDownTimer countDownTimer;

    LRRiskSMSVerifyPresenter presenter;

    String phone;
    String ticket;
    String code;

    @Override
    protected int layoutResId() {
        return R.layout.authenticate_login_frag_risk_verify_phone;
    }

    @Override
    protected void initData() {
        super.initData();

        // Without arguments, phone and ticket stay null, and the null ticket is still passed to
        // the presenter.
        Bundle bundle = getArguments();
        if (bundle != null) {
            phone = bundle.getString(LRBundleKey.PHONE);
            ticket = bundle.getString("TICKET");
        }
        presenter = new LRRiskSMSVerifyPresenter(this);
    }

    @Override
    protected void initView() {
        super.initView();

        setTitleText("验证手机号");

        phoneTv = view(R.id.phone_tv);
        phoneTv.setText(phone);
        countDownBtn = view(R.id.count_down_btn);
        countDownBtn.setOnClickListener(this);
        codeEt = view(R.id.code_et);

        // The watcher refers to bindBtn, which is assigned on the next line. The watcher only runs
        // on later text edits, by which time the field is set.
        codeEt.addTextChangedListener(textWatcher);
        bindBtn = view(R.id.bind_btn);
        noSMSTv = view(R.id.no_sms_tv);
        noSMSTv.setOnClickListener(this);

        bindBtn.setOnClickListener(this);

        // A code is requested as soon as the screen is built, without any tap.
        sendSMSCode();
    }

    @Override
    public void onClick(View v) {

        Tracker.onClick(v);
        if (v.getId() == R.id.bind_btn) {
            processSubmit();
        } else if (v.getId() == R.id.count_down_btn) {
            sendSMSCode();
        } else if (v.getId() == R.id.no_sms_tv) {
            // urlHelper is empty for network types that its config block does not match.
            LRAuthLoginManager.openUrl(LRAuthenticateLoginConfig.urlHelper);
        }
    }

    private void startCountDown() {
        // Created on first use and kept for later resends.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(LRAuthenticateLoginConfig.SMS_COUNT_DOWN, LRAuthenticateLoginConfig.SMS_COUNT_INTERVEL) {
                @SuppressLint("DefaultLocale")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows the remaining whole seconds, rounded up. With 59,400 ms left, 59,400 /
                    // 1,000 = 59, plus 1 gives "60 s"; with 400 ms left it shows "1 s".
                    countDownBtn.setText(String.format(LRAuthenticateLoginConfig.SMS_COUNT_TXT, millisUntilFinished / LRAuthenticateLoginConfig.SMS_COUNT_INTERVEL + 1));
                }

                @Override
                public void onFinish() {
                    countDownBtn.setEnabled(true);
                    countDownBtn.setText("重新获取");
                }
            };
        }
        // Disabling the button blocks another send until onFinish re-enables it with the retry
        // label.
        countDownBtn.setEnabled(false);
        countDownTimer.start();
    }

    private void processSubmit() {
        ProgressViewDialog.getInstance().showProgressDialog(getActivity());
        // Surrounding spaces are trimmed before the code is sent.
        code = codeEt.getText().toString().trim();
        presenter.verify(ticket, code);
    }

    private void sendSMSCode() {
        // The countdown starts before the request and is not stopped on failure, so the resend
        // button stays disabled for the full minute either way.
        startCountDown();
        ProgressViewDialog.getInstance().showProgressDialog(getActivity());
        presenter.sendSMSCode(ticket);
    }

    @Override
    public void onSMSSendSucc() {
        if (ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()) {
            return;
        }
        ProgressViewDialog.getInstance().dismissProgressDialog();
        ToastUtil.showMessage("验证码发送成功");
    }

    @Override
    public void onSMSSendFailed(String resultCode, String resultDesc) {
        if (ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()) {
            return;
        }
        ProgressViewDialog.getInstance().dismissProgressDialog();
        // The server code and message are only logged; the user sees a fixed message.
        LogUtils.d(TAG, "onSMSSendFailed:code=" + resultCode + "-msg=" + resultDesc);
        ToastUtil.showMessage("短信发送失败");
    }

    @Override
    public void onVerifySucc(JSONObject respJo) {
        LogUtils.d(TAG, "onVerifySucc");

        if (ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()) {
            return;
        }
        getActivity().finish();
        ProgressViewDialog.getInstance().dismissProgressDialog();
        LRAuthLoginManager.success(respJo);
    }

    @Override
    public void onVerifyFailed(String resultCode, String resultDesc) {
        if (ActivityLifeCycleUtil.isActivityDestory(getActivity()) || isDetached()) {
            return;
        }
        ProgressViewDialog.getInstance().dismissProgressDialog();
        ToastUtil.showMessage(TextUtils.isEmpty(resultDesc) ? "验证失败" : resultDesc);
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Submit is enabled only with at least four characters. Three or fewer, including an
            // empty field, disable it.
            if (editable.length() > 3) {
                bindBtn.setEnabled(true);
            } else {
                bindBtn.setEnabled(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops further onTick and onFinish calls that would otherwise update the
        // button after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
