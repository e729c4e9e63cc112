/*
 * Runs a login screen with two tabs, SMS-code login and password login, and sends requests through
 * AccountManager. Each edit runs a TextWatcher, which calls checkInput to enable or disable the OK
 * button. OK runs login, which shows a loading dialog and passes the fields to AccountManager.
 * Results come back two ways: SMS-code results for the SMS tab arrive as messages on mHandler, and
 * other results arrive as EventBus events in onEventMainThread; both update shared flags and
 * redraw through initUi. The fields loginType, isPwdNeedSms and the visibility of verifiCodeLayout
 * are read by checkInput, login and initUi alike, so changing one changes what all three do.
 */
package com.galtaria.webserver;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtaria.webserver.client.CustomProgressBarDialog_1;
import com.galtaria.webserver.loginrelated.AccountManager;
import com.galtaria.webserver.loginrelated.AccountSharedpreferencesUtil;
import com.galtaria.webserver.loginrelated.Event;
import com.galtaria.webserver.loginrelated.GetSmsEvent;
import com.galtaria.webserver.loginrelated.GetVerifiCodeEvent;
import com.galtaria.webserver.loginrelated.LoginCResult;
import com.galtaria.webserver.loginrelated.LoginEvent;
import com.galtaria.webserver.loginrelated.QueryNeedSmsEvent;
import com.galtaria.webserver.loginrelated.Util;
import com.galtaria.webserver.style.CustomDialog;
import com.galtaria.webserver.loginrelated.Log;
import com.bytedance.applog.tracker.Tracker;

import de.greenrobot.event.EventBus;

/**
 * @Title:登录主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Tag passed to every Log.d call in this class.
     */
    private static final String TAG = "";

    /*
     *弹出的Dialog
     */
    private static final int DIALOG_LOADING = 0;
    /**
     * Dialog ids are passed to showDialog and removeDialog, and onCreateDialog builds the matching
     * dialog; DIALOG_LOADING (0) is the spinner shown while a request is pending.
     */
    private static final int DIALOG_TIME_OUT = 1;
    private static final int DIALOG_NOT_OPEN = 2;
    private static final int DIALOG_WEAKPWD = 3;
    private static final int DIALOG_SENDPWD = 4;
    /**
     * Number of one-second ticks before a resend button works again; with 60, the button shows 60
     * down to 1 and is re-enabled on the next tick.
     */
    public static final int COUNT_COUNTDOWN = 60;

    /*
     *手动获取短信验证码,倒计时计数
     */
    private int currentCount = COUNT_COUNTDOWN;
    /**
     * Separate counter for the password-tab SMS button, so the two countdowns run independently;
     * countdown resets each one to COUNT_COUNTDOWN when it reaches 0.
     */
    private int currentCountPwd = COUNT_COUNTDOWN;

    /*
     *其他Activity发起的登录请求
     */
    private static final int REQUEST_SETPWD = 1;// 设置密码
    /**
     * Request codes matched in onActivityResult against the code a finished child activity reports
     * back.
     */
    private static final int REQUEST_FOGERPWD = 2;// 忘记密码
    private static final int REQUEST_MODIFYPWD = 3;// 修改密码

    /**
     * 登录方式：Sms登录，账户密码登录
     */
    private static final int LOGIN_TYPE_SMS = 1;
    /**
     * loginType picks the tab that initUi draws and the rules checkInput applies; it starts on the
     * SMS tab, so the first initUi in onCreate shows SMS login.
     */
    private static final int LOGIN_TYPE_PWD = 2;
    private int loginType = LOGIN_TYPE_SMS;
    /* 密码登录是否需要短信验证码 */
    private boolean isPwdNeedSms = false;

    /**
     * Compared with event codes and with the result's send-password field, and also used as the
     * message text of DIALOG_NOT_OPEN.
     */
    private static final String ERROR_CODE_NOT_OPEN = "";

    private final String ERROR_CODE_SMS_WRONG = "";

    /**
     * Compared with the flag in a QueryNeedSmsEvent; a match sets isPwdNeedSms to false, and any
     * other flag sets it to true.
     */
    private static final String CHINATELECOM = "";

    /**
     * The what codes handled by mHandler; they must not equal
     * AccountManager.MESSAGE_REQUEST_RESULT, which the same switch also handles.
     */
    private final static int MESSAGE_COUNTDOWN = 1;
    private final static int MESSAGE_COUNTDOWN_PWD = 2;
    private final static int MESSAGE_REQUEST_PWD_TIMEOUT = 3;
    /**
     * Milliseconds queryIsPwdNeedSms waits before the timeout message gives up on the need-SMS
     * answer and redraws with isPwdNeedSms false.
     */
    private static final int TIME_REQUEST_NEED_SMS_TIMEOUT = 2000;
    /**
     * When true, onQueryNeedSmsResult only logs a late answer; queryIsPwdNeedSms clears it before
     * each new query.
     */
    private boolean isPwdNeedSmsTimeOut = false;

    /**
     * Thin lines under each input; onFocusChange swaps their background between the focused and
     * normal drawables.
     */
    private View accountDivider;
    private View passwordDivider;
    private View smsDivider;
    private View verifiCodeDivider;
    private View smsPwdDivider;
    private Button sendSmsButton;
    private TextView forgetPassWordText;
    private Button smsLogin;
    private Button pwdLofin;
    private LinearLayout smsLayout;
    private LinearLayout verifiCodeLayout;
    private LinearLayout passwordLayout;
    private LinearLayout smsPwdLayout;
    private RelativeLayout passwordNoticeLayout;

    private Button registerButton;
    private Button okButton;
    private CheckBox savePasswordCheckBox;

    private TextView smsNoticeText;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText smsEdit;
    private EditText smsEditPwd;
    private EditText verifiCodeEdit;

    private Button delAccountButton;
    private Button delPasswordButton;
    private Button delSmsButton;
    private Button delSmsPwdButton;
    private Button delVerifiCodeButton;

    /**
     * Timestamp that came with the current picture code, sent to loginWithVerifiCode; it stays
     * null until a GetVerifiCodeEvent succeeds.
     */
    private String verifiCodeTimestamp;
    private Button sendSmsPwdButton;
    private ImageView verifiCodeImage;
    /**
     * Text for DIALOG_TIME_OUT; it is set just before showDialog so the dialog shows the latest
     * failure message.
     */
    private String mMsg;

    private AccountManager accountManager;
    private AccountSharedpreferencesUtil sharedpreferencesUtil;

    /**
     * Last result from a LoginEvent; loginSuccess hands it to saveLoginInfo, so it must be set
     * before loginSuccess runs.
     */
    private LoginCResult loginResult;
    /**
     * Cancelled in onDestroy if it is still running.
     */
    private AsyncTask<Void, Void, String> mGetLocationInfoTask;
    /**
     * Default bus; once registered, events are delivered to onEventMainThread.
     */
    public EventBus mEventBus;

    /* 区分手势密码登录而非正常登录 */
    private boolean isFromGesture = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5pay_activity_login);
        // Registering here lets onEventMainThread receive results; onDestroy unregisters, so the
        // bus stops holding this activity after it is destroyed.
        mEventBus = EventBus.getDefault();
        mEventBus.register(this);
        accountManager = AccountManager.getInstance(this);
        sharedpreferencesUtil = AccountSharedpreferencesUtil.getInstance(this);
        // Boolean extra from the launching Intent, false when the Intent does not carry it.
        isFromGesture = getIntent().getBooleanExtra("", false);
        // Views must be bound before the next line, because accountEdit is null until initViews
        // finds it.
        initViews();
        // Setting the saved account fires accountTextWatcher: it shows the delete button, may
        // start a need-SMS query, and sets the OK button state.
        accountEdit.setText(accountManager.getSaveAccount());
        // Puts the cursor after the restored text so typing continues at the end.
        accountEdit.setSelection(accountEdit.getText().toString().length());
        // Draws the tab after the account is filled in, so the SMS tab's field clearing runs on a
        // populated form.
        initUi();
    }

    /**
     * Binds every view and attaches listeners; the watcher fields are set by field initializers in
     * the constructor, so they already exist when added here.
     */
    private void initViews() {
        smsLogin = (Button) findViewById(R.id.sms_login_button);
        pwdLofin = (Button) findViewById(R.id.password_login_button);
        okButton = (Button) findViewById(R.id.login_button);
        registerButton = (Button) findViewById(R.id.register);
        smsLogin.setOnClickListener(this);
        pwdLofin.setOnClickListener(this);
        okButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);

        accountEdit = (EditText) findViewById(R.id.login_bestpay_account_edit);
        passwordEdit = (EditText) findViewById(R.id.login_bestpay_password_edit);
        smsEdit = (EditText) findViewById(R.id.sms_verify_edit);
        smsEditPwd = (EditText) findViewById(R.id.sms_verify_edit_pwd);
        verifiCodeEdit = (EditText) findViewById(R.id.img_verify_edit);
        accountEdit.setOnFocusChangeListener(this);
        accountEdit.addTextChangedListener(accountTextWatcher);
        passwordEdit.setOnFocusChangeListener(this);
        passwordEdit.addTextChangedListener(passwordTextWatcher);
        smsEdit.setOnFocusChangeListener(this);
        smsEditPwd.setOnFocusChangeListener(this);
        smsEditPwd.addTextChangedListener(smsPwdTextWatcher);
        smsEdit.addTextChangedListener(smsTextWatcher);
        verifiCodeEdit.setOnFocusChangeListener(this);
        verifiCodeEdit.addTextChangedListener(verifiCodeTextWatcher);

        delAccountButton = (Button) findViewById(R.id.del_account_content);
        delPasswordButton = (Button) findViewById(R.id.del_pwd_content);
        delSmsButton = (Button) findViewById(R.id.del_sms_content);
        delSmsPwdButton = (Button) findViewById(R.id.del_sms_content_pwd);
        delVerifiCodeButton = (Button) findViewById(R.id.del_verify_content);
        delAccountButton.setOnClickListener(this);
        delPasswordButton.setOnClickListener(this);
        delSmsButton.setOnClickListener(this);
        delSmsPwdButton.setOnClickListener(this);
        delVerifiCodeButton.setOnClickListener(this);

        smsLayout = (LinearLayout) findViewById(R.id.tele_lyt);
        passwordLayout = (LinearLayout) findViewById(R.id.other_lyt);
        verifiCodeLayout = (LinearLayout) findViewById(R.id.ll_img_verify);
        smsPwdLayout = (LinearLayout) findViewById(R.id.sms_verify_pwd);

        passwordNoticeLayout = (RelativeLayout) findViewById(R.id.rl_msg);
        savePasswordCheckBox = (CheckBox) findViewById(R.id.login_g_save_password);
        forgetPassWordText = (TextView) findViewById(R.id.forgetloginpass);
        forgetPassWordText.setOnClickListener(this);

        smsNoticeText = (TextView) findViewById(R.id.sms_verify_text);
        accountDivider = findViewById(R.id.divider_viewc);
        passwordDivider = findViewById(R.id.pwd_divider_view);
        smsDivider = findViewById(R.id.verify_divider_view);
        smsPwdDivider = findViewById(R.id.verify_divider_view_pwd);
        verifiCodeDivider = findViewById(R.id.imgverify_divider_view);
        sendSmsButton = (Button) findViewById(R.id.login_sms_shoudong_btn);
        sendSmsButton.setOnClickListener(this);
        sendSmsPwdButton = (Button) findViewById(R.id.login_sms_shoudong_btn_pwd);
        sendSmsPwdButton.setOnClickListener(this);
        verifiCodeImage = (ImageView) findViewById(R.id.login_img_verify_btn);
        verifiCodeImage.setOnClickListener(this);
        // Each change of the box is saved to AccountManager at once. The tab switches call
        // setChecked, so they also save the flag when the state changes: switching to the SMS tab
        // unchecks the box and stores false.
        savePasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Tracker.onCheckedChanged(buttonView, isChecked);
                accountManager.setIsSaveGPwd(isChecked);
            }
        });
    }

    /**
     * Hides the picture-code row, then redraws the current tab; on the password tab the row comes
     * back only when isPasswordNeedCode is true, so a row shown by onLoginResult is hidden again
     * by the next initUi call.
     */
    private void initUi() {
        verifiCodeLayout.setVisibility(View.GONE);
        switch (loginType) {
        case LOGIN_TYPE_SMS:
            showSmsLoginView();
            break;

        case LOGIN_TYPE_PWD:
            showPwdLoginView();
            // Read from the field declared after finish; only initUi reads it.
            if (isPasswordNeedCode) {
                verifiCodeLayout.setVisibility(View.VISIBLE);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Clearing smsEdit and passwordEdit fires their watchers, which run checkInput again and
     * usually disable OK.
     */
    private void showSmsLoginView() {
        smsEdit.setText("");
        passwordEdit.setText("");
        smsLayout.setVisibility(View.VISIBLE);
        passwordLayout.setVisibility(View.GONE);
        passwordNoticeLayout.setVisibility(View.GONE);
        smsNoticeText.setVisibility(View.VISIBLE);
        // Clears the notice text and hides the password controls, the inverse of showPwdLoginView.
        smsNoticeText.setText("");
        savePasswordCheckBox.setChecked(false);
        findViewById(R.id.view_active_sms).setVisibility(View.VISIBLE);
        findViewById(R.id.view_active_pwd).setVisibility(View.GONE);
        smsLogin.setTextColor(getResources().getColor(R.color.h5pay_activecolor));
        pwdLofin.setTextColor(getResources().getColor(R.color.h5pay_color_subtitle));
    }

    /**
     * Shows the SMS code row on the password tab only when isPwdNeedSms is set; this flag comes
     * from onQueryNeedSmsResult or the timeout handler.
     */
    private void showPwdLoginView() {
        smsEdit.setText("");
        savePasswordCheckBox.setSelected(accountManager.isSaveGPwd());
        smsLayout.setVisibility(View.GONE);
        if (isPwdNeedSms) {
            smsPwdLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.verify_divider_view_pwd).setVisibility(View.VISIBLE);
        } else {
            smsPwdLayout.setVisibility(View.GONE);
            findViewById(R.id.verify_divider_view_pwd).setVisibility(View.GONE);
        }
        passwordLayout.setVisibility(View.VISIBLE);
        passwordNoticeLayout.setVisibility(View.VISIBLE);
        smsNoticeText.setVisibility(View.GONE);
        smsNoticeText.setText("");
        // Ends with the box checked, which through its listener stores true for saving the
        // password.
        savePasswordCheckBox.setChecked(true);
        findViewById(R.id.view_active_sms).setVisibility(View.GONE);
        findViewById(R.id.view_active_pwd).setVisibility(View.VISIBLE);
        smsLogin.setTextColor(getResources().getColor(R.color.h5pay_color_subtitle));
        pwdLofin.setTextColor(getResources().getColor(R.color.h5pay_activecolor));
    }

    @Override
    public void onClick(View v) {
        // Passes the click to Tracker before handling it, as the other listeners in this class
        // also do.
        Tracker.onClick(v);
        int id = v.getId();
        if (id == R.id.sms_login_button) {
            loginType = LOGIN_TYPE_SMS;
            initUi();
        } else if (id == R.id.password_login_button) {
            loginType = LOGIN_TYPE_PWD;
            initUi();
        } else if (id == R.id.login_button) {
            // Checks the input again at click time rather than relying only on the OK button's
            // enabled state.
            if (checkInput()) {
                login();
            }
        } else if (id == R.id.register) {
            startRegisterActivity();
        } else if (id == R.id.del_account_content) {
            accountEdit.setText("");
        } else if (id == R.id.del_pwd_content) {
            passwordEdit.setText("");
        } else if (id == R.id.del_sms_content_pwd) {
            smsEditPwd.setText("");
        } else if (id == R.id.del_sms_content) {
            smsEdit.setText("");
        } else if (id == R.id.del_verify_content) {
            verifiCodeEdit.setText("");
        } else if (id == R.id.login_sms_shoudong_btn) {
            // Passes mHandler, so this tab's SMS result comes back as MESSAGE_REQUEST_RESULT and
            // reaches onGetSmsResult; the button stays disabled until that result re-enables it or
            // starts the countdown.
            if (checkAccount()) {
                accountManager.getLoginSms(accountEdit.getText().toString(), mHandler);
                sendSmsButton.setText(R.string.h5pay_shoudong_waiting);
                sendSmsButton.setEnabled(false);
            }
        } else if (id == R.id.login_sms_shoudong_btn_pwd) {
            // Passes no handler; in this class a GetSmsEvent arriving on the bus goes to
            // onGetSmsPwdResult, which drives sendSmsPwdButton.
            if (checkAccount()) {
                accountManager.getLoginSms(accountEdit.getText().toString(), null);
                sendSmsPwdButton.setText(R.string.h5pay_shoudong_waiting);
                sendSmsPwdButton.setEnabled(false);
            }
        } else if (id == R.id.login_img_verify_btn) {
            // 点击图形验证码不做处理
        } else if (id == R.id.forgetloginpass) {
            startRestLoginPwdActivity();
        }
    }

    /**
     * Shows the loading dialog first; onLoginResult removes it on failure. The SMS code is read
     * from the field of the current tab.
     */
    private void login() {
        showDialog(DIALOG_LOADING);
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String smsCode;
        if (loginType == LOGIN_TYPE_PWD) {
            smsCode = smsEditPwd.getText().toString().trim();
        } else {
            smsCode = smsEdit.getText().toString().trim();
        }
        // A visible picture-code row switches to loginWithVerifiCode, which also sends the stored
        // timestamp and the typed code; the early return skips the plain login call.
        if (verifiCodeLayout.getVisibility() == View.VISIBLE) {
            String verifyCode = verifiCodeEdit.getText().toString().trim();
            accountManager.loginWithVerifiCode(loginType, account, password, verifiCodeTimestamp, smsCode, verifyCode, null);
            return;
        }

        if (loginType == LOGIN_TYPE_PWD) {
            accountManager.login(loginType, account, password, smsCode, null);
        } else {
            // SMS login sends an empty password, so text left in passwordEdit is not sent.
            accountManager.login(loginType, account, "", smsCode, null);
        }
    }

    /**
     * Computes every rule first, then combines only the rules that apply to the current tab and to
     * the rows that are visible. For example, on the password tab with account 12345678901,
     * password "a", isPwdNeedSms true and SMS code "12345", it returns false because the code has
     * only 5 digits.
     */
    private boolean checkInput() {
        String password = passwordEdit.getText().toString().trim();
        String smsCode = smsEdit.getText().toString().trim();
        String smsPwdCode = smsEditPwd.getText().toString().trim();
        String verifyCode = verifiCodeEdit.getText().toString().trim();

        /*判断用户的输入*/
        boolean isAccount = checkAccount();

        // 密码只做非空判断
        boolean isPassword = !TextUtils.isEmpty(password);
        // 判断密码登录短信验证码规则，可根据后台的规则修改
        boolean isSmsPwd = !TextUtils.isEmpty(smsPwdCode) && TextUtils.isDigitsOnly(smsPwdCode) && smsPwdCode.length() >= 6;
        /* 判断短信验证码规则，可根据后台的规则修改 */
        boolean isSms = !TextUtils.isEmpty(smsCode) && TextUtils.isDigitsOnly(smsCode) && smsCode.length() >= 6;

        /* 判断图形验证码，可根据后台的规则修改 */
        boolean isVerifiCode = !TextUtils.isEmpty(verifyCode) && verifyCode.length() >= 4;

        /*
         * 密码登录方式,判断条件
         */
        if (loginType == LOGIN_TYPE_PWD) {
            boolean temp = isAccount && isPassword;
            /* 密码登录需要短信验证码时，短信验证码须为不少于6位的数字 */
            if (isPwdNeedSms) {
                temp = temp && isSmsPwd;
            }
            // The row's visibility, not a flag, decides whether the picture code counts, so the
            // rule follows whatever initUi or onLoginResult last set.
            if (verifiCodeLayout.getVisibility() == View.VISIBLE) {
                return temp && isVerifiCode;
            }
            return temp;
        } else {
            // 判断sms登录,判断条件,可根据后台需求修改
            boolean temp = isAccount && isSms;
            if (verifiCodeLayout.getVisibility() == View.VISIBLE) {
                return temp && isVerifiCode;
            }
            return temp;
        }
    }

    //Mobile number的判断的条件
    private boolean checkAccount() {
        // Accepts a trimmed, digits-only account of at least 11 characters, with no upper limit:
        // "12345678901" and "123456789012" pass, while "" and "1234567890a" fail.
        boolean isChecked = false;
        String account = accountEdit.getText().toString().trim();
        boolean isAccount = !TextUtils.isEmpty(account) && TextUtils.isDigitsOnly(account) && account.length() >= 11;
        isChecked = isAccount;
        return isChecked;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard before closing so it does not stay over the previous screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Reports RESULT_OK only when AccountManager holds account info with a non-zero login
        // type; otherwise the caller gets the default cancelled result.
        if (accountManager.getAccountInfo() != null && accountManager.getAccountInfo().getLoginType() != 0) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * Read by initUi to decide whether the password tab shows the picture-code row.
     */
    private boolean isPasswordNeedCode = false;

    /**
     * @return：void
     * @Title：countdown
     * @Description:手动获取验证码时的倒计时
     */
    private void countdown(Button sendSmsButton) {
        // Runs one tick per call, choosing the counter by button id. Each tick shows the number,
        // decrements it and posts a message one second later that calls countdown again through
        // mHandler. From 60, the button shows 60 to 1, and the 61st call resets the counter and
        // re-enables the button.
        if (sendSmsButton.getId() == R.id.login_sms_shoudong_btn) {
            if (currentCount > 0) {
                sendSmsButton.setEnabled(false);
                sendSmsButton.setText(currentCount + "");
                // The message code tells handleMessage which button the next tick belongs to.
                Message message = mHandler.obtainMessage(MESSAGE_COUNTDOWN);
                currentCount--;
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                currentCount = COUNT_COUNTDOWN;
                sendSmsButton.setText(R.string.h5pay_shoudong);
                sendSmsButton.setEnabled(true);
            }
        } else {
            if (currentCountPwd > 0) {
                sendSmsButton.setEnabled(false);
                sendSmsButton.setText(currentCountPwd + "");
                Message message = mHandler.obtainMessage(MESSAGE_COUNTDOWN_PWD);
                currentCountPwd--;
                mHandler.sendMessageDelayed(message, 1000);
            } else {
                currentCountPwd = COUNT_COUNTDOWN;
                sendSmsButton.setText(R.string.h5pay_shoudong);
                sendSmsButton.setEnabled(true);
            }
        }
    }

    /**
     * @Title：onFocusChange
     * @Description:监听是否获取焦点
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only changes the divider look; focus has no effect on validation.
        Tracker.onFocusChange(v, hasFocus);
        int id = v.getId();
        if (id == R.id.login_bestpay_account_edit) {
            if (hasFocus) {
                accountDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_hasfocus);
            } else {
                accountDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_nomal);
            }
        } else if (id == R.id.sms_verify_edit) {
            if (hasFocus) {
                smsDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_hasfocus);
            } else {
                smsDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_nomal);
            }
        } else if (id == R.id.login_bestpay_password_edit) {
            if (hasFocus) {
                passwordDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_hasfocus);
            } else {
                passwordDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_nomal);
            }
        } else if (id == R.id.img_verify_edit) {
            if (hasFocus) {
                verifiCodeDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_hasfocus);
            } else {
                verifiCodeDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_nomal);
            }
        } else if (id == R.id.sms_verify_edit_pwd) {
            if (hasFocus) {
                smsPwdDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_hasfocus);
            } else {
                smsPwdDivider.setBackgroundResource(R.drawable.h5pay_openaccount_divider_nomal);
            }
        }

    }

    /* 请求是否需要短信验证码 */
    private void queryIsPwdNeedSms() {
        // Shows the loading dialog, sends the query and posts a timeout
        // TIME_REQUEST_NEED_SMS_TIMEOUT ms later. If the answer arrives first,
        // onQueryNeedSmsResult removes the timeout message; if the timeout fires first, the
        // handler removes the dialog and sets isPwdNeedSms to false.
        showDialog(DIALOG_LOADING);
        isPwdNeedSmsTimeOut = false;
        String account = accountEdit.getText().toString().trim();
        accountManager.queryPwdLoginNeedSms(account);
        mHandler.sendEmptyMessageDelayed(MESSAGE_REQUEST_PWD_TIMEOUT, TIME_REQUEST_NEED_SMS_TIMEOUT);
    }

    private void startRegisterActivity() {
    }

    private void modifyPwd() {
    }

    private void setNewPwd() {
    }

    private void startRestLoginPwdActivity() {
    }

    private void getStureCheck() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to Tracker, then dispatches it normally so views still receive it.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 监听editText
     */
    private TextWatcher accountTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including setText calls made by the code itself.
            String strInput = s.toString();
            if (TextUtils.isEmpty(strInput)) {
                delAccountButton.setVisibility(View.GONE);
            } else {
                delAccountButton.setVisibility(View.VISIBLE);
            }
            // Each edit that leaves text accepted by Util.isMobie starts a new query with its own
            // loading dialog and timeout; deleting and retyping the last digit queries again.
            if (Util.isMobie(strInput)) {
                queryIsPwdNeedSms();
            }
            // checkInput reads every field, so this watcher and the others below set OK from the
            // state of the whole form.
            if (checkInput()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };
    /**
     * 监听editText
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the delete button only while the password field has text.
            String strInput = s.toString();
            if (TextUtils.isEmpty(strInput)) {
                delPasswordButton.setVisibility(View.GONE);
            } else {
                delPasswordButton.setVisibility(View.VISIBLE);
            }
            if (checkInput()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * 监听editText
     */
    private TextWatcher smsTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same pattern for the SMS-tab code field: the delete button follows emptiness and OK
            // follows checkInput.
            String strInput = s.toString();
            if (TextUtils.isEmpty(strInput)) {
                delSmsButton.setVisibility(View.GONE);
            } else {
                delSmsButton.setVisibility(View.VISIBLE);
            }
            if (checkInput()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * 监听editText
     */
    private TextWatcher smsPwdTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same pattern for the password-tab SMS code field.
            String strInput = s.toString();
            if (TextUtils.isEmpty(strInput)) {
                delSmsPwdButton.setVisibility(View.GONE);
            } else {
                delSmsPwdButton.setVisibility(View.VISIBLE);
            }
            if (checkInput()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * 监听editText
     */
    private TextWatcher verifiCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same pattern for the picture-code field.
            String strInput = s.toString();
            if (TextUtils.isEmpty(strInput)) {
                delVerifiCodeButton.setVisibility(View.GONE);
            } else {
                delVerifiCodeButton.setVisibility(View.VISIBLE);
            }
            if (checkInput()) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
    };

    /**
     * 刷新界面
     */
    private Handler mHandler = new Handler() {
        // Handles messages for this activity: countdown ticks, results from getLoginSms with a
        // handler, and the need-SMS timeout.
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_COUNTDOWN:
                countdown(sendSmsButton);
                break;
            case MESSAGE_COUNTDOWN_PWD:
                countdown(sendSmsPwdButton);
                break;
            // msg.obj is cast to GetSmsEvent, so a message with this code must carry one.
            case AccountManager.MESSAGE_REQUEST_RESULT: // 短信验证码请求结果
                GetSmsEvent results = (GetSmsEvent) msg.obj;
                onGetSmsResult(results);
                break;
            case MESSAGE_REQUEST_PWD_TIMEOUT:
                // Timeout path: removes the loading dialog and sets isPwdNeedSms to false, so the
                // password tab draws without the SMS row.
                removeDialog(DIALOG_LOADING);
                isPwdNeedSmsTimeOut = false;
                isPwdNeedSms = false;
                Log.d(TAG, "");
                initUi();
            default:
                break;
            }
        }
    };

    /**
     * EventBus calls methods with this name on the main thread, so view updates here are allowed;
     * the event's type chooses the handler.
     */
    public void onEventMainThread(Event event) {
        if (event instanceof LoginEvent) {
            onLoginResult((LoginEvent) event);
        } else if (event instanceof GetSmsEvent) {
            onGetSmsPwdResult((GetSmsEvent) event);
        } else if (event instanceof GetVerifiCodeEvent) {
            onGetVcodeResult((GetVerifiCodeEvent) event);
        } else if (event instanceof QueryNeedSmsEvent) {
            onQueryNeedSmsResult((QueryNeedSmsEvent) event);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the bus and clears every pending handler message, so no countdown tick
        // or timeout runs after the activity is gone.
        mEventBus.unregister(this);
        mHandler.removeCallbacksAndMessages(null);
        if (mGetLocationInfoTask != null && mGetLocationInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            mGetLocationInfoTask.cancel(true);
            mGetLocationInfoTask = null;
        }
        super.onDestroy();
    }

    /**
     * Handles the need-SMS answer; the flag test decides whether a late answer is ignored.
     */
    private void onQueryNeedSmsResult(QueryNeedSmsEvent event) {
        if (isPwdNeedSmsTimeOut) {
            Log.d(TAG, "");
        } else {
            // Removes the pending timeout so it cannot later reset isPwdNeedSms and redraw over
            // this answer.
            mHandler.removeMessages(MESSAGE_REQUEST_PWD_TIMEOUT);
            removeDialog(DIALOG_LOADING);
            if (event.isSuccess()) { // 是否需要短信验证码返回成功
                Log.d(TAG, "");
                if (CHINATELECOM.equals(event.getFlag())) {// 不需要短信验证
                    isPwdNeedSms = false;
                } else {// 需要短信验证
                    isPwdNeedSms = true;
                }
            } else {
                // On failure isPwdNeedSms keeps its previous value, and initUi still redraws.
                Log.d(TAG, "" + event.getCode() + "" + event.getMsg());
            }
            // On the SMS tab this redraw clears the SMS code and password fields, because the
            // query is started by edits to the account field.
            initUi();
        }
    }

    /**
     * @Title: onLoginResult
     * @Description:登陆结果处理
     */
    private void onLoginResult(LoginEvent event) {


        // Stores the result before branching, so both loginSuccess and the failure checks below
        // see it even when it is null.
        loginResult = event.getResult();
        if (event.isSuccess()) { // 登录成功
            Log.d(TAG, "");
            LoginCResult loginResult = event.getResult();
            if (loginType == LOGIN_TYPE_SMS) {
                // On SMS login, a matching send-password field shows DIALOG_SENDPWD instead of
                // finishing; the login only completes after the new-password step reports back in
                // onActivityResult.
                if (ERROR_CODE_NOT_OPEN.equals(loginResult.getIsSystemSendPwd())) {
                    showDialog(DIALOG_SENDPWD);
                } else {
                    loginSuccess();
                }
            } else if (loginType == LOGIN_TYPE_PWD) {
                // Password login checks the typed password and asks through DIALOG_WEAKPWD before
                // finishing when Util.isWeakPassWord accepts it.
                if (Util.isWeakPassWord(passwordEdit.getText().toString().trim())) {
                    showDialog(DIALOG_WEAKPWD);
                } else {
                    loginSuccess();
                }
            }

        } else { // 登录失败
            Log.d(TAG, "" + event.getCode() + "" + event.getMsg());
            // Password-tab failure: the two counts are compared only when both are non-empty and
            // digits-only; for example, loginfailnum "3" and verifyNum "3" show the picture-code
            // row, while "2" and "3" do not.
            if (loginResult != null && loginType == LOGIN_TYPE_PWD) {
                String loginfailnum = loginResult.getLoginfailnum();
                String verifyNum = loginResult.getVerifyNum();
                if (!TextUtils.isEmpty(loginfailnum) && TextUtils.isDigitsOnly(loginfailnum) && !TextUtils.isEmpty(verifyNum) && TextUtils.isDigitsOnly(verifyNum)) {
                    if (Integer.valueOf(loginfailnum) >= Integer.valueOf(verifyNum)) {
                        // 当登录失败次数大于等于后台配置的次数时，需要显示图形验证码
                        verifiCodeLayout.setVisibility(View.VISIBLE);
                        verifiCodeEdit.setText("");
                        findViewById(R.id.verify_divider_view_pwd).setVisibility(View.VISIBLE);
                    }
                }
                // 需要短信验证码时，显示短信验证码输入框
                if (ERROR_CODE_NOT_OPEN.equalsIgnoreCase(event.getCode()) && smsPwdLayout.getVisibility() != View.VISIBLE) {
                    smsPwdLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.verify_divider_view_pwd).setVisibility(View.VISIBLE);
                }
            }
            // Both branches remove the loading dialog, then show either the not-open dialog or the
            // server message.
            if (ERROR_CODE_NOT_OPEN.equals(event.getCode())) {
                removeDialog(DIALOG_LOADING);
                showDialog(DIALOG_NOT_OPEN);
            } else {
                removeDialog(DIALOG_LOADING);
                mMsg = event.getMsg();
                showDialog(DIALOG_TIME_OUT);
            }
        }
    }

    private void loginSuccess() {
        // Saves the current tab type, the trimmed account and the stored result; finish then sees
        // the saved info and returns RESULT_OK.
        accountManager.saveLoginInfo(loginType, accountEdit.getText().toString().trim(), loginResult);
        finish();
    }

    /**
     * @param event
     * @Title: onGetSmsResult
     * @Description:获取短信验证码结果处理
     */
    private void onGetSmsResult(GetSmsEvent event) {
        // Success starts the countdown on the SMS-tab button; failure restores the button text and
        // re-enables it.
        if (event.isSuccess()) { // 发送请求成功
            Log.d(TAG, "");
            countdown(sendSmsButton);
        } else { // 发送请求失败
            sendSmsButton.setText(R.string.h5pay_shoudong);
            sendSmsButton.setEnabled(true);
            Log.d(TAG, "" + event.getCode() + "" + event.getMsg());

            if (ERROR_CODE_NOT_OPEN.equals(event.getCode())) {
                showDialog(DIALOG_NOT_OPEN);
            } else {
                mMsg = event.getMsg();
                showDialog(DIALOG_TIME_OUT);
            }
        }
    }

    /**
     * @param event
     * @Title: onGetSmsPwdResult
     * @Description: 密码登录界面获取短信验证码
     */
    private void onGetSmsPwdResult(GetSmsEvent event) {
        // Same flow as onGetSmsResult, but for the password-tab button and its own counter.
        if (event.isSuccess()) { // 发送请求成功
            Log.d(TAG, "");
            countdown(sendSmsPwdButton);
        } else { // 发送请求失败
            sendSmsPwdButton.setText(R.string.h5pay_shoudong);
            sendSmsPwdButton.setEnabled(true);
            Log.d(TAG, "" + event.getCode() + "" + event.getMsg());
            if (ERROR_CODE_NOT_OPEN.equals(event.getCode())) {
                showDialog(DIALOG_NOT_OPEN);
            } else {
                mMsg = event.getMsg();
                showDialog(DIALOG_TIME_OUT);
            }
        }
    }

    /**
     * @param event void
     * @Title: onGetVcodeResult
     * @Description: 获取图形验证码
     */
    private void onGetVcodeResult(GetVerifiCodeEvent event) {
        if (event.isSuccess()) { // 发送请求成功
            Log.d(TAG, "");
            // The picture and its timestamp come from the same event, so login sends the timestamp
            // that arrived with the picture on screen.
            verifiCodeImage.setImageBitmap(event.getVerifiCode());
            verifiCodeTimestamp = event.getTimeStamp();
        } else { // 发送请求失败
            Log.d(TAG, "" + event.getCode() + "" + event.getMsg());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are built once per id and reused until removeDialog; each button removes
        // its dialog, so the next showDialog builds it again with the current mMsg.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        switch (id) {
        case DIALOG_LOADING:
            CustomProgressBarDialog_1.Builder mbuilder = new CustomProgressBarDialog_1.Builder(this);
            mbuilder.setTitle(R.string.h5pay_note).setMessage(R.string.h5pay_login_check_message);
            return mbuilder.createGif();
        case DIALOG_TIME_OUT:
            builder.setTitle(getString(R.string.h5pay_note)).setMessage(mMsg).setPositiveButton(getString(R.string.h5pay_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_TIME_OUT);
                }
            });
            return builder.create();
        case DIALOG_NOT_OPEN:
            builder.setTitle(getString(R.string.h5pay_note)).setMessage(ERROR_CODE_NOT_OPEN).setNegativeButton(getString(R.string.h5pay_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_NOT_OPEN);
                }
            }).setPositiveButton(getString(R.string.h5pay_register), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_NOT_OPEN);
                    startRegisterActivity();
                }
            });
            return builder.create();
        case DIALOG_WEAKPWD:
            // Cannot be cancelled; "no" logs out the new session, and the positive button removes
            // the dialog and calls modifyPwd.
            builder.setTitle(getString(R.string.h5pay_note)).setCancel(false).setMessage(getResources().getString(R.string.h5pay_login_tooSimple_alert)).setNegativeButton(getResources().getString(R.string.h5pay_login_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_WEAKPWD);
                    accountManager.logout();
                }
            }).setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_WEAKPWD);
                    modifyPwd();
                }
            });
            return builder.create();
        case DIALOG_SENDPWD:
            // Also cannot be cancelled; "no" logs out, and the positive button calls setNewPwd,
            // whose outcome returns through REQUEST_SETPWD.
            builder.setTitle(getString(R.string.h5pay_note)).setMessage(getResources().getString(R.string.h5pay_login_onlySMS_alert)).setCancel(false).setNegativeButton(getResources().getString(R.string.h5pay_login_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    accountManager.logout();
                    removeDialog(DIALOG_SENDPWD);
                }
            }).setPositiveButton("", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Tracker.onClick(dialog, which);
                    removeDialog(DIALOG_SENDPWD);
                    setNewPwd();
                }
            });
            return builder.create();
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes not listed here are ignored.
        switch (requestCode) {
        case REQUEST_SETPWD:// 设置新密码返回
            // A successful new-password step completes the login; otherwise the password is
            // cleared and the session logged out.
            if (RESULT_OK == resultCode) {
                loginSuccess();
            } else {
                passwordEdit.setText("");
                accountManager.logout();
            }
            break;
        case REQUEST_MODIFYPWD:
            // The password field is cleared whatever the result, so nothing typed before the
            // change is left on screen.
            passwordEdit.setText("");
            if (RESULT_OK == resultCode) {
                loginSuccess();
            } else {
                accountManager.logout();
            }
            break;
        }
    }

}
