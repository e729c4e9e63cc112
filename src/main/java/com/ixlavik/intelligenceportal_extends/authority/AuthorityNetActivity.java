/*
 * Handles an authorization request that another app sends by deep link. getAppInfo decrypts the
 * intent data with AESPAS and reads the caller's app name, callback scheme and three field-status
 * flags. The callback scheme is checked against a pipe-separated whitelist stored under
 * "authLoginKey". A user with a session goes straight to the grant panel. Anyone else gets a login
 * form: its request key 37 is answered in onPostHandle, which stores name, mobile and idNumber and
 * opens AuthorityWebView. Grant and cancel both end in callback, which encrypts the URL-encoded
 * reply with AESPAS and fires an ACTION_VIEW intent on the caller's scheme.
 */
package com.ixlavik.intelligenceportal_extends.authority;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.BackPasswordActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.common.ConfigCache;
import com.ixlavik.intelligenceportal.common.ConfigUpdater;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.dialog.PopupDialogs;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.gardetia.device.ServerKeys;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.yanzhenjie.permission.AndPermission;

/**
 * The activity is its own click listener, so every button is dispatched by view id in onClick,
 * while network results arrive through the inherited onPostHandle.
 */
public class AuthorityNetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once when the class loads. The same key decrypts the incoming payload in getAppInfo and
     * encrypts the reply in callback, so the requesting app must use the same key on its side.
     */
    public static final String AESPAS = ServerKeys.getAuthKey(IpApplication.getInstance());
    private RelativeLayout btn_left;
    private LinearLayout loginXml;
    private ImageButton btn_clearusername;
    private AutoCompleteTextView edit_name;
    private ImageButton btn_clearpassword;
    private EditText edit_password;
    private Button btn_login;
    private RelativeLayout relateServicePhone;
    private RelativeLayout relateForgetPas;
    private RelativeLayout relateRegister;
    private Dialog loginDialog;
    private RelativeLayout unloginXml;
    private TextView textName;
    private TextView textApp;
    private TextView textTip;
    private Button btn_authority;
    private Button btn_cancelauthority;
    private String appName;
    private String callBackScheme;
    /**
     * The three status flags are not interpreted here; they are only handed on to AuthorityWebView
     * as extras.
     */
    private String mynjNameStatus;
    private String mynjMobileStatus;
    private String mynjIdNumberStatus;

    /**
     * Values sent back on a grant; filled either from the application session in onCreate or from
     * the login response in intentAuthorityWebView.
     */
    private String name;
    private String mobile;
    private String idNumber;
    private PopupWindow serviceTipWindow;
    private TextView textProtocol;
    private TextView text_title;
    /**
     * These key names are matched by substring in getAppInfo and reused as extra names when
     * starting AuthorityWebView.
     */
    public final static String APPNAME = "appName";
    public final static String CallBackScheme = "callBackScheme";
    public final static String MynjNameStatus = "mynjNameStatus";
    public final static String MynjMobileStatus = "mynjMobileStatus";
    public final static String MynjIdNumberStatus = "mynjIdNumberStatus";
    /**
     * Possible values of the three status flags; this class passes the flags on unchanged and
     * never compares them.
     */
    public final static String VALUE_NECESSARY = "1";//必填
    public final static String VALUE_OPTIONAL = "2";//选填
    public final static String VALUE_NOTNECESSARY = "3";//不需要
    /**
     * Scheme prefix that getAppInfo splits the intent data on; set once by the static block below
     * from the application variant.
     */
    public static String SchemeName;
    private String schemeName;
    /**
     * Raw data string of the launching intent, or the saved value from RegisterPrefs when the
     * activity is reopened.
     */
    private String dataInfo;


    static {
        // Runs at class load, so IpApplication must already exist; the last branch is taken when
        // neither variant flag is set.
        if (IpApplication.getInstance().isGaoChun()) {
            SchemeName = "mygcAccredit";
        } else if (IpApplication.getInstance().isPuKou()) {
            SchemeName = "mypkAccredit";
        } else {
            SchemeName = "mynjAccredit";
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.authoritynet);
        // initRes must run before setLinstener because the listeners attach to the views it looks
        // up, and getAppInfo must run before add3PartLogin so appName is filled in (it stays null
        // if parsing failed).
        initRes();
        setLinstener();
        getAppInfo();
        RecordManager.getInstance(this).add3PartLogin(appName);
        // Session values are copied into the fields before setAuthorityType so the grant panel
        // shows the signed-in user's name.
        if (booleanLogin()) {
            name = IpApplication.getInstance().getUserName();
            mobile = IpApplication.getInstance().getTelPhone();
            idNumber = IpApplication.getInstance().getIdNumber();
            setAuthorityType(true);
        } else {
            setAuthorityType(false);
        }

        // A failure while loading or checking the cached config list is only logged, so the
        // authorization screen still appears.
        try {
            ConfigUpdater.getInstance(this);
            ConfigCache.getInstance();
            ConfigUpdater.loadConfigList(ConfigCache.readConfigList(this));
            checkUpdateAppByAllQueryConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateStatusBar(this.findViewById(R.id.whole), 0, true);

    }

    /**
     * True shows loginXml, which holds the grant panel with user name, app name and tip, and hides
     * unloginXml, which holds the login form; false does the reverse and retitles the screen for
     * login.
     */
    private void setAuthorityType(boolean isLogin) {
        if (isLogin) {
            text_title.setText("我的南京授权");
            unloginXml.setVisibility(View.GONE);
            loginXml.setVisibility(View.VISIBLE);
            textName.setText(name);
            textApp.setText(appName);
            // authority_tip is a format string that takes appName as its argument.
            textTip.setText(getResources().getString(R.string.authority_tip, appName));
        } else {
            text_title.setText("登录-智慧南京");
            unloginXml.setVisibility(View.VISIBLE);
            loginXml.setVisibility(View.GONE);
        }
    }

    private void initRes() {

        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title = (TextView) findViewById(R.id.text_title);

        unloginXml = (RelativeLayout) findViewById(R.id.unloginXml);
        loginXml = (LinearLayout) findViewById(R.id.loginXml);

        edit_name = (AutoCompleteTextView) findViewById(R.id.edit_name);
        btn_clearusername = (ImageButton) findViewById(R.id.btn_clearusername);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_clearpassword = (ImageButton) findViewById(R.id.btn_clearpassword);
        btn_login = (Button) findViewById(R.id.btn_login);
        relateServicePhone = (RelativeLayout) findViewById(R.id.relateServicePhone);
        relateForgetPas = (RelativeLayout) findViewById(R.id.relateForgetPas);
        relateRegister = (RelativeLayout) findViewById(R.id.relateRegister);


        textName = (TextView) findViewById(R.id.textName);
        textApp = (TextView) findViewById(R.id.textApp);
        textTip = (TextView) findViewById(R.id.textTip);
        btn_authority = (Button) findViewById(R.id.btn_authority);
        btn_cancelauthority = (Button) findViewById(R.id.btn_cancelauthority);
        textProtocol = (TextView) findViewById(R.id.textProtocol);
        // Rendered through Html so the protocol link text appears underlined.
        textProtocol.setText(Html.fromHtml("<u>授权协议</u>"));

    }

    private void setLinstener() {
        btn_left.setOnClickListener(this);
        btn_clearusername.setOnClickListener(this);
        btn_clearpassword.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        relateServicePhone.setOnClickListener(this);
        relateForgetPas.setOnClickListener(this);
        relateRegister.setOnClickListener(this);
        btn_authority.setOnClickListener(this);
        textProtocol.setOnClickListener(this);
        btn_cancelauthority.setOnClickListener(this);

        // A clear button is shown only while its field both has text and has focus; the text
        // watchers and the focus listeners below together keep that true for both kinds of change.
        edit_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    if (edit_name.isFocused()) {
                        btn_clearusername.setVisibility(View.VISIBLE);
                    } else {
                        btn_clearusername.setVisibility(View.GONE);
                    }
                } else {
                    btn_clearusername.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() != 0) {
                    if (edit_password.isFocused()) {
                        btn_clearpassword.setVisibility(View.VISIBLE);
                    } else {
                        btn_clearpassword.setVisibility(View.GONE);
                    }
                } else {
                    btn_clearpassword.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The focus event is passed to Tracker before the visibility logic runs, matching
                // the click handlers.
                com.bytedance.applog.tracker.Tracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    Editable editable = edit_name.getText();
                    if (editable != null && editable.length() != 0) {
                        btn_clearusername.setVisibility(View.VISIBLE);
                    } else {
                        btn_clearusername.setVisibility(View.GONE);
                    }
                } else {
                    btn_clearusername.setVisibility(View.GONE);
                }
            }
        });
        edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                com.bytedance.applog.tracker.Tracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    Editable editable = edit_password.getText();
                    if (editable != null && editable.length() != 0) {
                        btn_clearpassword.setVisibility(View.VISIBLE);
                    } else {
                        btn_clearpassword.setVisibility(View.GONE);
                    }
                } else {
                    btn_clearpassword.setVisibility(View.GONE);
                }
            }
        });
    }

    // 监听点击事件
    @Override
    public void onClick(View v) {
        // Every click is reported to Tracker first, then dispatched on the view id.
        com.bytedance.applog.tracker.Tracker.onClick(v);
        Intent itent;
        switch (v.getId()) {
            case R.id.btn_left:
                // The title-bar back button counts as a cancel and sends the caller an empty
                // result.
                callback(true, "", "", "");
                break;
            case R.id.btn_clearusername:
                edit_name.setText("");
                break;
            case R.id.btn_clearpassword:
                edit_password.setText("");
                break;
            case R.id.relateForgetPas:
                // Forgot-password and register screens open only with a network connection;
                // otherwise a toast is shown and nothing starts.
                if (NetworkUtils.isNetworkConnected(this)) {
                    itent = new Intent(this, BackPasswordActivity.class);
                    startActivity(itent);
                } else {
                    Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.relateServicePhone:
                showConfirmDialog(getResources().getString(R.string.service_call_dial));
                break;
            case R.id.relateRegister:
                if (NetworkUtils.isNetworkConnected(this)) {
                    itent = new Intent(this, RegisterTypeNewActivity.class);
                    startActivity(itent);
                } else {
                    Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.btn_login:
                // An empty name is reported before the password is checked. The name is passed
                // through InputValidator and the password is sent only as its MD5 hash.
                if (edit_name.getText() != null && !"".equals(edit_name.getText().toString())) {

                    if (edit_password.getText() != null && !"".equals(edit_password.getText().toString())) {
                        String userName = InputValidator.filterInput(edit_name.getText()
                                .toString());
                        String pass = Md5Util.md5(edit_password
                                .getText().toString());

                        sendLogin(userName, pass);
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.login_password_notnull),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.login_name_notnull),
                            Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.btn_authority:
                // Grants with whatever name, mobile and idNumber the fields currently hold, taken
                // from the session or from the last successful login.
                callback(false, name, mobile, idNumber);
                break;
            case R.id.btn_cancelauthority:
                callback(true, "", "", "");
                break;
            default:
                break;
        }
    }

    private void callback(boolean isCancel, String name, String mobile, String idNumber) {
        try {
            if (isCancel) {
                String url = callBackScheme + "://" + CipherUtil.encrypt(URLEncoder.encode("mynjName=&mynjMobile=&mynjIdNumber=", "utf-8"), AESPAS);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // After a cancel the main app is relaunched only if it is not already running,
                // then this screen closes.
                openMynj();//智慧南京重新打开
                finish();


            } else {
                // A non-whitelisted scheme makes the grant return silently, leaving the activity
                // open and sending nothing.
                if (!checkSchemeAuthority(callBackScheme)) {
                    return;
                }
                String url = callBackScheme + "://" + CipherUtil.encrypt(URLEncoder.encode("mynjName=" + name + "&mynjMobile=" + mobile + "&mynjIdNumber=" + idNumber, "utf-8"), AESPAS);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // After a grant the activity finishes and the application's exit() is called as
                // well.
                IpApplication.getInstance().exit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 当APP处于不启动 状态时,重新启动APP */
    private void openMynj() {
        // FLAG_ACTIVITY_NEW_TASK lets LeaderLoginPreActivity start in its own task alongside the
        // caller that is being returned to.
        if (!isAppOpened()) {
            Intent myIntent = new Intent(this, LeaderLoginPreActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(myIntent);
        }
    }

    /**
     * 判断程序是否在运行：先查应用内的Activity列表，再查系统任务栈顶的Activity
     */
    private boolean isAppOpened() {
        // The in-app activity list is scanned newest first. The first NewMainActivity that is not
        // finishing means open; the first LoginActivity that is not finishing means not open;
        // finishing ones are skipped. If no decision comes from that scan, the system task list is
        // checked the same way by each task's top activity.
        boolean isAppOpen = false;
        for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
            Activity struct = IpApplication.getInstance().getActivityList().get(i);
            if (struct instanceof NewMainActivity) {
                if (!struct.isFinishing()) {
                    isAppOpen = true;
                    break;
                }
            } else if (struct instanceof LoginActivity) {
                if (!struct.isFinishing()) {
                    isAppOpen = false;
                    break;
                }
            }
        }

        if (!isAppOpen) {
            ActivityManager am = (ActivityManager) IpApplication.getInstance().getSystemService(IpApplication.getInstance().ACTIVITY_SERVICE);
            ComponentName componentName;
            // On newer Android versions getRunningTasks reports only the caller's own tasks, so
            // this fallback sees only this app's tasks there.
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(Integer.MAX_VALUE);
            for (int i = 0; i < runningTasks.size(); i++) {

                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);
                componentName = taskInfo.get(i).topActivity;

                if (componentName.getClassName().equals(LoginActivity.class.getName())) {
                    // 登录界面
                    isAppOpen = false;
                    break;
                } else if (componentName.getClassName().equals(NewMainActivity.class.getName())) {
                    // 正式APP界面
                    isAppOpen = true;
                    break;
                }
            }
        }
        return isAppOpen;
    }


    /**
     * Confirming dismisses the popup, sets RegisterPrefs.flagB and asks for CALL_PHONE. The
     * rationale step simply continues the request. On grant, ACTION_CALL dials the service number
     * directly, which needs that permission. On denial the denied permissions are shown through
     * PermissionHelper.
     */
    private void showConfirmDialog(String msg) {
        serviceTipWindow = PopupDialogs.getInstance().showTwoButtonDialog(this,
                msg, "确定", " 取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.tracker.Tracker.onClick(v);
                        serviceTipWindow.dismiss();
                        RegisterPrefs.flagB = true;
                        AndPermission.with(AuthorityNetActivity.this).permission(Manifest.permission.CALL_PHONE).rationale(new Rationale() {
                            @Override
                            public void showRationale(Context context, List<String> perList, final RequestExecutor rationale) {
                                rationale.execute();
                            }
                        }).onGranted(new Action() {
                            @Override
                            public void onAction(List<String> perList) {
                                try {
                                    Intent callPhone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.service_call_num)));
                                    startActivity(callPhone);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).onDenied(new Action() {
                            @Override
                            public void onAction(List<String> perList) {
                                AndPermission.hasAlwaysDeniedPermission(AuthorityNetActivity.this, perList);
                                PermissionHelper.showDeniedPermissions(AuthorityNetActivity.this, perList);
                            }
                        }).start();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        com.bytedance.applog.tracker.Tracker.onClick(v);
                        serviceTipWindow.dismiss();

                    }
                });

        // The popup is centered over the root view "whole", so that view must already be laid out.
        serviceTipWindow.showAtLocation(
                (View) findViewById(R.id.whole),
                Gravity.CENTER, 0, 0);

    }

    /**
     * A session counts only when the real-name state is exactly "0" and a user name is present.
     * Any other state, including null, leads to the login form.
     */
    private boolean booleanLogin() {
        if ("0".equals(IpApplication.getInstance().getRealNameState()) && IpApplication.getInstance().getUserName() != null && !"".equals(IpApplication.getInstance().getUserName())) {
            return true;
        }
        return false;
    }


    private void getAppInfo() {

        schemeName = getIntent().getScheme();
        dataInfo = getIntent().getDataString();
        Boolean reopen = getIntent().getBooleanExtra("reopen", false);
        if(reopen){
            schemeName = RegisterPrefs.getInstance(AuthorityNetActivity.this).savedValue;
            dataInfo = RegisterPrefs.getInstance(AuthorityNetActivity.this).savedValue;
        }
        try {
            // If the prefix is missing, index 1 throws and every field stays null, which the
            // scheme check below turns into a cancel.
            String dataPan = dataInfo.split(SchemeName + "://")[1];
            dataPan = CipherUtil.decrypt(dataPan, AESPAS);
            dataPan = URLDecoder.decode(dataPan, "utf-8");
            String[] infoArray = dataPan.split("&");
            for (int i = 0; i < infoArray.length; i++) {
                // Each key test runs on the whole "key=value" pair in this order, and only the
                // text after the first "=" up to the next "=" is kept. A pair with nothing after
                // "=" throws, which ends parsing and leaves the later fields null.
                if (infoArray[i].contains(APPNAME)) {
                    appName = infoArray[i].split("=")[1];
                } else if (infoArray[i].contains(CallBackScheme)) {
                    callBackScheme = infoArray[i].split("=")[1];
                } else if (infoArray[i].contains(MynjNameStatus)) {
                    mynjNameStatus = infoArray[i].split("=")[1];
                } else if (infoArray[i].contains(MynjMobileStatus)) {
                    mynjMobileStatus = infoArray[i].split("=")[1];
                } else if (infoArray[i].contains(MynjIdNumberStatus)) {
                    mynjIdNumberStatus = infoArray[i].split("=")[1];
                }
            }
        } catch (Exception e) {
        }
        // A missing or non-whitelisted callback scheme ends the request at once with an empty
        // cancel reply.
        if (!checkSchemeAuthority(callBackScheme)) {
            callback(true, "", "", "");
        }

    }

    /**
     * Entries in "authLoginKey" are separated by "|" and must match exactly: with "appa|appb",
     * "appb" passes and "app" does not. A null or empty scheme or whitelist always fails.
     */
    private boolean checkSchemeAuthority(String callbackScheme) {
        if (callbackScheme == null || callbackScheme.equals("")) {
            return false;
        }
        String allAuthSchemes = PreferenceStore.getInstance(this).getValue("authLoginKey");
        if (allAuthSchemes == null || allAuthSchemes.equals("")) {
            return false;
        }
        String[] arrSchemes = allAuthSchemes.split("\\|");
        for (int i = 0; i < arrSchemes.length; i++) {
            if (callbackScheme.equals(arrSchemes[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * The progress dialog opened here is closed in onPostHandle. Request key 37 ties this call to
     * the branch there, and loginType is always "7".
     */
    private void sendLogin(String userName, String password) {
        loginDialog = new TransparentProgressDialog(this, "登录中...");
        loginDialog.show();

        Map<String, Object> mags = new HashMap<String, Object>();
        mags.put("loginName", userName);
        mags.put("password", password);
        mags.put("loginType", "7");

        // 发送请求
        RequestSender sender = new RequestSender(this, super.mHandler, this);
        sender.sendEncryptedRequest(37, mags);
    }

    @Override
    public void onPostHandle(int key, Object value, boolean isSuccess,
                                int i) {
        super.onPostHandle(key, value, isSuccess, i);
        // The dialog is dismissed for every result, including failures and other keys, before the
        // login result is examined.
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (isSuccess && key == 37) {//登录请求
            JSONObject obj = (JSONObject) value;
            String retMessage = obj.optString("retMessage");
            // In single-demo mode a response whose data_type_cache is 2 is ignored entirely,
            // leaving the form as it is.
            if (IpApplication.getInstance().isSingleDemo()) {
                if (obj.optInt("data_type_cache", -1) == 2) {
                    return;
                }

            }
            IpApplication.getInstance().setUserIdStr(IpApplication.getInstance().getUserId_2());

            // resultFlag 1 is success and 2 to 5 map to specific messages. optInt yields 0 for a
            // missing flag, which falls to the last branch: retMessage if present, otherwise a
            // generic text.
            int resultFlag = obj.optInt("resultFlag");
            if (resultFlag == 2) {

                Toast.makeText(this, getResources().getString(R.string.login_user_not),
                        Toast.LENGTH_LONG).show();
            } else if (resultFlag == 3) {

                Toast.makeText(this, getResources().getString(R.string.login_password_not),
                        Toast.LENGTH_LONG).show();
            } else if (resultFlag == 4) {

                Toast.makeText(this, getResources().getString(R.string.login_not_activated),
                        Toast.LENGTH_LONG).show();
            } else if (resultFlag == 5) {

                Toast.makeText(this, getResources().getString(R.string.login_system_error),
                        Toast.LENGTH_LONG).show();
            } else if (resultFlag == 1) {
                String userName = obj.optString("userName");
                String mobile = obj.optString("mobile");
                String idNumber = obj.optString("idNumber");
                // Only a successful login moves on to the grant step, with the values the server
                // returned.
                intentAuthorityWebView(userName, mobile, idNumber);
            } else {
                if (retMessage != null && !retMessage.equals("")) {
                    Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.login_other),
                            Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Storing the values lets a later btn_authority click grant with them. The view then switches
     * to the grant panel, and AuthorityWebView receives the status flags, the values and the
     * callback scheme.
     */
    private void intentAuthorityWebView(String userName, String mobile, String idNumber) {
        this.name = userName;
        this.mobile = mobile;
        this.idNumber = idNumber;
        setAuthorityType(true);
        startActivity(new Intent(this, AuthorityWebView.class).putExtra(MynjNameStatus, mynjNameStatus)
                .putExtra(MynjMobileStatus, mynjMobileStatus).putExtra(MynjIdNumberStatus, mynjIdNumberStatus)
                .putExtra("mynjNameValue", userName).putExtra("mynjMobileValue", mobile)
                .putExtra("mynjIdNumber", idNumber).putExtra(CallBackScheme, callBackScheme));
    }

    /**
     * Back is treated as cancel and super is not called, so the activity closes only through
     * callback's finish.
     */
    @Override
    public void onBackPressed() {
        callback(true, "", "", "");
    }

}
