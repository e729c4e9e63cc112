/*
 * Runs quick anonymous registration with an email, nickname, password, confirmation and an image
 * captcha drawn on the device. Pressing submit calls checkFast, which checks the fields in a fixed
 * order and shows a toast for the first failure. Only when every check passes does
 * sendRegisterUserNew show the progress dialog and send encrypted request 501. onPostHandle
 * handles the reply. When the call succeeds with result code 0, it saves the login status and
 * starts the screen that GridLaunchRouter picks. In every other case it resets the user id from
 * AppConstants.urlK, but only when that value is not empty.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.CaptchaGenerator;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.agreement.AgreementText;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;

import java.util.HashMap;
import java.util.Map;

/****************************************************
 * 这是快速注册页面
 * *
 * *
 */
public class RegisterFastActivity extends BaseActivity implements View.OnClickListener {

    private TextView text_title;
    private RelativeLayout btn_left;

    private EditText edit_email,
            edit_nick,
            edit_pas,
            edit_repas;

    private CheckBox checkbox;
    private TextView protocol;

    private Button mBtnSubmit;
    private EditText mEdtCode;
    private ImageView mImgIdentify;
    private ImageView img_check;
    /**
     * Captcha text that checkFast compares against. Each time the image is regenerated this field
     * must be read again, or the shown picture and the expected answer stop matching.
     */
    private String identifyCode;

    /**
     * Stays false until the email field's first focus change has run. Until then the check icon's
     * visibility is left as the layout sets it.
     */
    private boolean isFirstEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fast_detail);

        IpApplication.isRegister = true;

        initRes();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    private void initRes() {

        text_title = findViewById(R.id.text_title);
        btn_left = findViewById(R.id.btn_left);

        edit_email = findViewById(R.id.edit_email);
        img_check = findViewById(R.id.img_check);
        edit_nick = findViewById(R.id.edit_nick);
        edit_pas = findViewById(R.id.edit_pas);
        edit_repas = findViewById(R.id.edit_repas);

        checkbox = findViewById(R.id.checkbox);
        protocol = findViewById(R.id.protocol);

        text_title.setText("快速匿名注册");
        text_title.setTextColor(getResources().getColor(R.color.title_color));

        btn_left.setOnClickListener(this);
        protocol.setOnClickListener(this);

        isFirstEmail = false;
        // The listener fires on both gaining and losing focus. Example: the first tap into the
        // field sets the icon image without showing it. When the user leaves the field, the icon
        // is made visible and the validity check runs again.
        edit_email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange (View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                if (isFirstEmail) {
                    img_check.setVisibility(View.VISIBLE);
                }
                // login_03 marks a non-empty, well-formed email and login_06 marks anything else.
                // Both branches set the flag, so every change after the first shows the icon.
                if (checkEmail()) {
                    // 邮箱正确
                    isFirstEmail = true;
                    img_check.setBackgroundResource(R.drawable.login_03);
                } else {
                    // 邮箱错误
                    isFirstEmail = true;
                    img_check.setBackgroundResource(R.drawable.login_06);
                }
            }
        });

        mEdtCode = findViewById(R.id.edit_code);
        mBtnSubmit = findViewById(R.id.btn_submit);
        mImgIdentify = findViewById(R.id.img_code);
        // identifyCode is read from the same singleton right after generate(), and the image click
        // in onClick repeats this same order.
        mImgIdentify.setBackgroundDrawable((new BitmapDrawable(getResources(), CaptchaGenerator.getInstance()
                .generate())));
        identifyCode = CaptchaGenerator.getInstance().captchaText;

        mImgIdentify.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

    }


    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_submit:
                if (checkFast()) {
                    sendRegisterUserNew();
                }
                break;
            case R.id.img_code:
                // Tapping the image makes a new captcha and replaces identifyCode. Text already
                // typed in the code field stays and is compared against the new value.
                mImgIdentify.setBackgroundDrawable((new BitmapDrawable(getResources(), CaptchaGenerator.getInstance()
                        .generate())));
                identifyCode = CaptchaGenerator.getInstance().captchaText;
                break;
            case R.id.protocol:
                Intent intent = new Intent(RegisterFastActivity.this, ProtocolActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostHandle (int service, Object object, boolean success,
                              int resultCode, String resultMsg) {

        super.onPostHandle(service, object, success, resultCode);
        // The dialog opened in sendRegisterUserNew is closed on every reply, whatever the outcome.
        if (mPopupDialog != null) {
            if (mPopupDialog.isShowing()) {
                mPopupDialog.dismiss();
            }
        }
        if (success) {
            switch (service) {
                case 501:
                    // For service 501, the call succeeding is not enough: resultCode must also be
                    // 0 for the registration to count. A non-zero code only resets the user id and
                    // shows no message.
                    if (resultCode == 0) {
                        LoginUtils.saveLoginStatus(this, object);
                        Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
                        Context applicationContext = getApplicationContext();
                        String realNameState = IpApplication.getInstance().getRealNameState();
                        IpApplication.getInstance().getCurrentUserId();
                        // The real-name state from IpApplication, along with the flags false and
                        // true, decides which activity comes after registration.
                        Intent nextIntent = GridLaunchRouter.resolveLaunchIntent(applicationContext,
                                realNameState,
                                false,
                                true);
                        RegisterPrefs.typeQ = RegisterPrefs.typeS;
                        startActivity(nextIntent);
                    } else {
                        // On a rejected registration, this replaces the user id that
                        // sendRegisterUserNew set to the typed email.
                        if (!"".equals(AppConstants.urlK)) {
                            IpApplication.getInstance().setUserId(AppConstants.urlK);
                        }
                    }

                    break;

                default:
                    break;
            }
        } else {
            if (!"".equals(AppConstants.urlK)) {
                IpApplication.getInstance().setUserId(AppConstants.urlK);
            }
            // A server message is shown only when it is non-empty, so a failure without one gives
            // no feedback.
            if (resultMsg != null && !"".equals(resultMsg)) {
                Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void sendRegisterUserNew () {
        if (mPopupDialog != null) {
            if (!mPopupDialog.isShowing()) {
                mPopupDialog.show();
            }
        }
        String email = edit_email.getText().toString();
        // The typed email becomes the current user id before the request is sent. onPostHandle
        // replaces it on failure when urlK is not empty.
        IpApplication.getInstance().setUserId(email);
        RequestSender sender = new RequestSender(this, mHandler, this);
        Map<String, Object> params = new HashMap<String, Object>();
        RegisterPrefs instance = RegisterPrefs.getInstance(this);
        // regType comes from RegisterPrefs rather than being fixed here, so it follows whatever an
        // earlier screen stored.
        String requestType = instance.getRegType();
        params.put("regType", requestType);
        // Identity fields go as empty strings, and the nickname is sent as registerId. The
        // confirmation field and the captcha are never sent; they are only checked on the device.
        params.put("bindType", "11");
        params.put("userName", "");
        params.put("password", edit_pas.getText().toString());
        params.put("idNumber", "");
        params.put("citizenCard", "");
        params.put("realNameState", "1");
        params.put("registerId", edit_nick.getText().toString());
        params.put("registerChannel", "2");
        params.put("agreement", "0");
        // Code 501 must match the case handled in onPostHandle.
        sender.sendEncryptedRequest(501, params);
    }

    /**
     * Returns true for any non-empty text, including text of only spaces.
     */
    private boolean checkEditNull (EditText edit) {
        if (edit.getText() == null || "".equals(edit.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Checks stop at the first failure. Example: if all fields are filled but the passwords are
     * "abc1" and "abc2", the email format is checked and then the mismatch toast appears; the
     * captcha is never compared. The captcha comparison ignores case, so "Xy7K" matches "xy7k".
     * The agreement checkbox is checked last.
     */
    private boolean checkFast () {
        if (!checkEditNull(edit_email)) {
            Toast.makeText(this, "请输入电子邮箱", Toast.LENGTH_LONG).show();
        } else if (!checkEditNull(edit_nick)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
        } else if (!checkEditNull(edit_pas)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
        } else if (!checkEditNull(edit_repas)) {
            Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
        } else if (!checkEditNull(mEdtCode)) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
        } else if (!InputValidator.isValidEmail(edit_email.getText().toString())) {
            Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
        } else if (!(edit_pas.getText().toString()).equals((edit_repas.getText().toString()))) {
            Toast.makeText(this, "\t密码不一致", Toast.LENGTH_LONG).show();
        } else if (!identifyCode.equalsIgnoreCase(mEdtCode.getText().toString())) {
            Toast.makeText(this, "验证码输入错误", Toast.LENGTH_LONG).show();
        } else if (!checkbox.isChecked()) {
            Toast.makeText(this, AgreementText.getAgreementPrompt(), Toast.LENGTH_LONG).show();
        } else {
            return true;
        }
        return false;

    }

    /**
     * Same emptiness rule as checkEditNull plus a format check. Only the focus listener uses it,
     * to pick the icon.
     */
    private boolean checkEmail () {
        return edit_email.getText() != null && !"".equals(edit_email.getText().toString())
                && InputValidator.isValidEmail(edit_email.getText().toString());
    }
}
