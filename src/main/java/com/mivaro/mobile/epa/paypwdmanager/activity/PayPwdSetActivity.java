/*
 * Collects a new payment password twice through a secure keyboard, then either returns it to the
 * caller or submits it to the server. On start it asks PayPwdModel whether to show the jot option.
 * Each completed first entry is checked against a server-supplied rule and the stored ID card and
 * mobile numbers before it is kept as firstPwd; the next entry becomes secondPwd and is compared
 * with it. inputStep tracks the phase, and rule failures or repeated mismatches reset it to
 * INPUT_FIRST. The activity ends with RESULT_OK on success, 1024 when a server call fails with
 * code 5015, and 1025 on back.
 */
package com.mivaro.mobile.epa.paypwdmanager.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboard;
import com.mivaro.mobile.epa.customsecuritykeyboard.safekeyboard.NewSafeKeyboardPopWindow;
import com.mivaro.mobile.epa.kits.utils.ScreenShotUtil;
import com.mivaro.mobile.epa.paypwdmanager.PayPwdManager;
import com.mivaro.mobile.epa.paypwdmanager.R;
import com.mivaro.mobile.epa.paypwdmanager.model.PayPwdModel;
import com.mivaro.mobile.epa.paypwdmanager.utils.ActivityStateUtil;
import com.mivaro.mobile.epa.paypwdmanager.utils.PasswordEncoder;
import com.mivaro.mobile.epa.paypwdmanager.utils.ToastUtil2;
import com.mivaro.mobile.epa.paypwdmanager.utils.UserInfoStore;
import com.mivaro.mobile.epa.paypwdmanager.view.LoadingDialog;
import com.mivaro.mobile.epa.paypwdmanager.view.PpmSimplePasswordEditText;
import com.mivaro.mobile.epa.paypwdmanager.view.ResultDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPwdSetActivity extends Activity {

    /**
     * Starts true to match the checked image; each tap flips it and sets jotValue to "1" or "0".
     */
    private boolean jotChecked = true; //重点关注 复选框

    private TextView hintText;
    private PpmSimplePasswordEditText pwdEditText;
    private NewSafeKeyboardPopWindow safeKeyboardPopWindow;
    private EditText securityEdit;
    private LinearLayout jotLayout; //重点关注布局
    private ImageView jotCheckedView; //重点关注 复选框

    private View suggestInfoOne; //建议用户数字密码第一段说明
    private View suggestInfoTwo; //建议用户数字密码第二段说明

    /**
     * Holds the entry while the rule query runs; checkCallback reads it back once the server
     * answers.
     */
    private String inputPwd; //验证提交的密码
    private String firstPwd; //第一次输入密码（不提交服务器）
    private String secondPwd; //第二次输入密码（提交服务器）
    /**
     * Sent with the new password: "-1" while the jot option is hidden, "1" when it is shown and
     * checked, "0" when it is unchecked.
     */
    private String jotValue = "-1";

    /**
     * Passed on to setPayPwd; stays null when no extras were supplied or the sessionJson extra is
     * not valid JSON.
     */
    private JSONObject sessionJson;

    private static final int INPUT_FIRST = 0; //第一次

    /**
     * Phase counter: 0 means the next entry is a first entry, and 1 to 3 mean it is a
     * confirmation, rising by one after each mismatch.
     */
    private int inputStep = 0;

    /**
     * Set from the isManual extra. In this mode the matched password is returned in the result
     * intent under "payPwd" instead of being encoded and submitted.
     */
    private boolean isManual = false; // 是否手动设置，不直接做接口调用。

    private PayPwdModel payPwdModel;

    /**
     * 初始化查询是否重点关注
     */
    private PayPwdModel.InitCallback initCallback = new PayPwdModel.InitCallback() {
        @Override
        public void onSuccess(String name) {
            // Skips all UI work if the response arrives after the activity was destroyed; every
            // callback here opens with the same guard.
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            // A result of "1" hides the option. Otherwise it is shown only when PayPwdManager
            // reports an EPP or SNEPP source, and setJotVisible resets jotValue to match.
            if (!TextUtils.isEmpty(name) && "1".equals(name)) {
                setJotVisible(false);
            } else {
                if (PayPwdManager.getInstance().isFromEPP()
                        || PayPwdManager.getInstance().isFromSNEPP())
                    setJotVisible(true);
                else
                    setJotVisible(false);
            }
        }

        @Override
        public void onFail(String errCode, String errMsg) {
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            // Error code 5015 ends the page with result 1024, which PayPwdSetRiskHomeActivity
            // reports as NEED_LOGON; any other failure only shows the message and leaves the page
            // open.
            if ("5015".equals(errCode)) {
                setResult(1024);
                finish();
                return;
            }
            ToastUtil2.showToast(errMsg);
        }
    };


    /**
     * 密码规则校验结果
     */
    private PayPwdModel.CheckCallback checkCallback = new PayPwdModel.CheckCallback() {
        @Override
        public void onSuccess(String name) {
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            // The server answer is used as a regular expression, and the checks run in the order
            // ID card, mobile, pattern. The first hit shows its message and restarts from the
            // first entry; only an entry passing all three moves on to onPasswordInput.
            if (containsIdCardNo(inputPwd)) {
                //密码不能为身份证号连续六位
                showError("密码不能为身份证号连续六位");
            } else if (containsMobileNo(inputPwd)) {
                //密码不能为绑定手机号连续六位数
                showError("密码不能为绑定手机号连续六位数");
            } else if (matchesPattern(name, inputPwd)) {
                //密码不能为连续、重复数字
                showError("密码不能为连续、重复数字");
            } else {
                onPasswordInput(inputPwd);
            }
        }

        @Override
        public void onFail(String errCode, String errMsg) {
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            if ("5015".equals(errCode)) {
                setResult(1024);
                finish();
                return;
            }
            ToastUtil2.showToast(errMsg);
        }
    };

    /**
     * 设置支付密码提交结果
     */
    private PayPwdModel.SubmitCallback submitCallback = new PayPwdModel.SubmitCallback() {
        @Override
        public void onSuccess() {
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            Bundle data = new Bundle();
            data.putString("content", "设置成功");
            data.putString("rightBtnTxt", "确定");
            // The result is delivered only when the user taps the dialog's confirm button, which
            // sets -1, the value of RESULT_OK.
            ResultDialog.show(getFragmentManager(), data, false);
            ResultDialog.setRightBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(-1);
                    finish();
                }
            });
        }

        @Override
        public void onFail(String errCode, String errMsg) {
            if (ActivityStateUtil.isActivityDestroyed(PayPwdSetActivity.this)) {
                return;
            }
            LoadingDialog.getInstance().dismiss();
            if ("5015".equals(errCode)) {
                setResult(1024);
                finish();
                return;
            }
            ToastUtil2.showToast(errMsg);
        }
    };

    //初始化UI
    private void initViews() {
        jotLayout = (LinearLayout) findViewById(R.id.jot_layout);
        jotCheckedView = (ImageView) findViewById(R.id.checked_jot);
        jotCheckedView.setClickable(true);
        jotCheckedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the choice and swaps the image; submitPassword sends the new jotValue.
                jotChecked = !jotChecked;
                int image;
                if (jotChecked) {
                    image = R.drawable.ppm_sdk_active_jot_checked;
                    jotValue = "1";
                } else {
                    image = R.drawable.ppm_sdk_active_jot_unchecked;
                    jotValue = "0";
                }
                jotCheckedView.setImageResource(image);
            }
        });
        suggestInfoOne = findViewById(R.id.suggest_info_1);
        suggestInfoTwo = findViewById(R.id.suggest_info_2);
        suggestInfoOne.setVisibility(View.VISIBLE);
        suggestInfoTwo.setVisibility(View.GONE);
        hintText = (TextView) findViewById(R.id.ppm_setpaypwd_hint);

        pwdEditText = (PpmSimplePasswordEditText) findViewById(R.id.simple_pwd_edit);
        securityEdit = pwdEditText.getSecurityEdit();
        // The keyboard types into the hidden security field of PpmSimplePasswordEditText. Delete
        // presses go to deleteLast so the shown dots stay in step.
        safeKeyboardPopWindow = new NewSafeKeyboardPopWindow(this, securityEdit,
                3, true);
        safeKeyboardPopWindow.setOnDeleteClickedListener(new NewSafeKeyboard.OnDeleteClickedListener() {
            @Override
            public void OnDeleteClicked() {
                pwdEditText.deleteLast();
            }
        });
        safeKeyboardPopWindow.setShowHint(false);
        pwdEditText.setSecurityEditCompleListener(new PpmSimplePasswordEditText.CompleteListener() {
            @Override
            public void onComplete(String str) {
                // First entries go through the server rule query before being accepted;
                // confirmation entries skip it and go straight to onPasswordInput.
                if (inputStep == INPUT_FIRST) {
                    //密码规则校验
                    inputPwd = str;
                    LoadingDialog.getInstance().show(PayPwdSetActivity.this);
                    payPwdModel.queryPwdRule(checkCallback);
                } else {
                    onPasswordInput(str);
                }
            }
        });
        // The keyboard opens as soon as the views are built, before the jot status query returns.
        safeKeyboardPopWindow.showPop();
    }

    /**
     * 设置重点关注是否可见
     */
    private void setJotVisible(boolean visibility) {
        if (visibility) {
            jotLayout.setVisibility(View.VISIBLE);
            jotValue = "1";
        } else {
            jotLayout.setVisibility(View.GONE);
            jotValue = "-1";
        }
    }

    /**
     * Compares the confirmation with the first entry. On a match with a non-empty password, the
     * keyboard closes and the password is either returned (manual mode) or encoded with
     * PasswordEncoder and sent with sessionJson and jotValue. On a mismatch, inputStep climbs from
     * 1 to 2 to 3, and a mismatch at 3 resets to the first step, so the third wrong confirmation
     * in a row restarts the whole entry.
     */
    private void submitPassword() {
        if (firstPwd.equals(secondPwd)) {
            //二次输入一致
            if (!TextUtils.isEmpty(firstPwd)) {
                //参数正常
                if (safeKeyboardPopWindow != null) {
                    safeKeyboardPopWindow.dismiss();
                }
                // Manual mode returns before clearDots and before any network call.
                if (isManual) {
                    Intent intent = new Intent();
                    intent.putExtra("payPwd", secondPwd);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                LoadingDialog.getInstance().show(this);
                payPwdModel.setPayPwd(sessionJson, PasswordEncoder.encode(secondPwd), jotValue, submitCallback);
            }
        } else {
            if(inputStep == 3){
                inputStep = INPUT_FIRST;
                showStep(0);
            }else {
                inputStep ++;
            }
            ToastUtil2.showToast("两次输入不一致");
        }
        // Dots are cleared after every attempt except the manual return, including after a submit
        // has started.
        pwdEditText.clearDots();
    }


    /**
     * Spaces are stripped and find() is used, so a match anywhere in the password counts; for
     * example, the pattern (\d)\1\1 would hit 511123. A null password never matches.
     */
    private static boolean matchesPattern(String regex, String pwd) {
        if (pwd == null) {
            return false;
        }
        pwd = pwd.replace(" ", "");
        Pattern pattern = Pattern.compile(regex);
        return pattern.matcher(pwd).find();
    }

    /**
     * 密码输入结果
     */
    private void onPasswordInput(String str) {
        // The first accepted entry is stored and the screen switches to the confirmation hint;
        // every later entry is stored as secondPwd and checked by submitPassword.
        if (inputStep == INPUT_FIRST) {
            inputStep++;
            firstPwd = str;
            showStep(1);
        } else {
            secondPwd = str;
            if(inputStep < 4) {
                submitPassword();
            }
        }
    }

    private void showError(String error) {
        ToastUtil2.showToast(error);
        // Resetting to INPUT_FIRST sends the next completed entry through the rule query again;
        // firstPwd is left as is until then.
        inputStep = INPUT_FIRST;
        pwdEditText.clearDots();
    }

    /**
     * True when the stored ID card number contains the whole entry as a substring, e.g. entry
     * 456789 inside a number that holds those digits in a row; an empty stored number never
     * matches.
     */
    private static boolean containsIdCardNo(String pwd) {
        return !TextUtils.isEmpty(UserInfoStore.getIdCardNo())
                && UserInfoStore.getIdCardNo().contains(pwd);
    }


    /**
     * Same substring test against the stored mobile number.
     */
    private static boolean containsMobileNo(String pwd) {
        return !TextUtils.isEmpty(UserInfoStore.getMobileNo())
                && UserInfoStore.getMobileNo().contains(pwd);
    }

    /**
     * Step 1 shows the second suggestion block and confirmation hint and hides the jot option.
     * Step 0 restores the first block and hint but leaves the jot option hidden. Every call clears
     * the dots.
     */
    public void showStep(int step) {
        if (step == 1) {
            suggestInfoOne.setVisibility(View.GONE);
            suggestInfoTwo.setVisibility(View.VISIBLE);
            hintText.setText(R.string.ppm_sdk_set_simple_pwd_hint_second);
            if (jotLayout.getVisibility() == View.VISIBLE) {
                jotLayout.setVisibility(View.GONE);
            }
        } else if (step == 0) {
            suggestInfoOne.setVisibility(View.VISIBLE);
            suggestInfoTwo.setVisibility(View.GONE);
            hintText.setText(R.string.ppm_sdk_set_simple_pwd_hint_first);
        }
        pwdEditText.clearDots();
    }

    @Override
    public void onBackPressed() {
        // PayPwdSetRiskHomeActivity maps result 1025 to CANCEL.
        setResult(1025);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screenshots are blocked while the password is on screen.
        ScreenShotUtil.forbidScreenShot(this, true);
        setContentView(R.layout.activity_pay_pwd_set);
        initViews();

        findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean manual = bundle.getBoolean("isManual");
            if (manual) {
                isManual = true;
            }

            String sessionJsonStr = bundle.getString("sessionJson");
            if (!TextUtils.isEmpty(sessionJsonStr)) {
                try {
                    sessionJson = new JSONObject(bundle.getString("sessionJson"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                sessionJson = new JSONObject();
            }
        }
        // Assigned after initViews. The completion listener uses it first, and that listener fires
        // only once an entry is typed.
        payPwdModel = new PayPwdModel();
        payPwdModel.queryJotStatus(initCallback);
        // The dialog is made non-cancellable until initCallback dismisses it.
        LoadingDialog.getInstance().show(this);
        LoadingDialog.getInstance().disableCancel();
    }

    @Override
    protected void onDestroy() {
        // The keyboard popup is dismissed before super.onDestroy so it is not left showing over a
        // finished activity.
        if(safeKeyboardPopWindow != null){
            safeKeyboardPopWindow.dismiss();
        }
        super.onDestroy();
    }
}
