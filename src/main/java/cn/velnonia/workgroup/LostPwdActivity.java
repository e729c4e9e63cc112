/*
 * Runs a password-recovery screen where the user enters a phone number, an SMS code and a new
 * password, and each value that passes its non-empty check is written to the shared store
 * GpApplication.getInstance().dataHelper. Requesting a code checks the number's format and the
 * network state, sets flags and starts a countdown tied to the SMS button. Submitting sets modPwd
 * and shows the loading dialog. Replies then arrive as Message objects in processMessage, which
 * uses isVercity and modPwd to decide whether to announce the sent code, close the screen or show
 * a mapped error.
 */
package cn.velnonia.workgroup;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velnonia.app.GpApplication;
import cn.velnonia.custom.ui.FlippingLoadingDialog;
import cn.velnonia.custom.ui.ForUserDialog;
import cn.velnonia.tools.DialogUtil;
import cn.velnonia.tools.MinituteUtils;
import cn.velnonia.tools.NetWorkUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类的介绍：忘记密码
 */
public class LostPwdActivity extends RtxBaseActivity implements View.OnClickListener {
    /**
     * Backs the screen's form; each field is stored through GpApplication.getInstance().dataHelper as soon as it
     * passes its non-empty check.
     */
    private ImageView backIcon;
    private TextView titleName, rightTv, btnSms;
    private EditText phoneEt, yan, pwd;
    private Button nextBtn;
    /**
     * Public and static, so these flags outlive any one instance. This class sets isNext when a
     * code is requested and isLost on either submit button, never resets them, and never touches
     * isRegister.
     */
    public static boolean isNext = false;
    public static boolean isRegister = false;
    public static boolean isLost = false;
    protected FlippingLoadingDialog mLoadingDialog;
    private MinituteUtils smsTimer;
    ForUserDialog toastDialog;
    /**
     * Set true when a code request passes validation and cleared by the first 561 message, so the
     * "code sent" notice appears at most once per request.
     */
    private boolean isVercity = false;
    /**
     * Set once a full form is submitted and never cleared, so every later 561 message closes the
     * screen.
     */
    private boolean modPwd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gp_find_pwd);
        initView();
        addListener();
    }

    /**
     * @方法说明:初始化控件
     * @方法名称:initView
     * @返回值:void
     */
    private void initView() {
        backIcon = (ImageView) findViewById(R.id.backIcon);
        titleName = (TextView) findViewById(R.id.titleName);
        rightTv = (TextView) findViewById(R.id.rightTv);
        btnSms = (TextView) findViewById(R.id.btnSms);
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        yan = (EditText) findViewById(R.id.yan);
        pwd = (EditText) findViewById(R.id.pwd);
        nextBtn = (Button) findViewById(R.id.nextBtn);

        titleName.setText(getResources().getString(R.string.gp_mima));
        rightTv.setText(getResources().getString(R.string.gp_success));
        // One ForUserDialog is built here and reused for every prompt; toastDialog only swaps its
        // title and dismiss listener.
        toastDialog=DialogUtil.createForUserDialog(mContext,"确定");
        mLoadingDialog=new FlippingLoadingDialog(LostPwdActivity.this, "正在找回..");
    }

    /**
     * @方法说明:设置监听事件
     * @方法名称:addListener
     * @返回值:void
     */
    private void addListener() {
        backIcon.setOnClickListener(this);
        rightTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        btnSms.setOnClickListener(this);
    }
    /**
     * Retitles the shared dialog, re-registers a listener that only dismisses it, then shows it.
     */
    private void toastDialog(String msg) {
        toastDialog.setTitle(msg);

        toastDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toastDialog.dismiss();
            }
        });
        toastDialog.show();
    }

    @Override
    public void processMessage(Message msg) {
        switch (msg.what) {
            // Both checks run independently on 561: after a code request isVercity shows the
            // notice, and after a submit modPwd finishes the activity, so one message can do both.
            case 561:
                if (isVercity) {
                    makeTextLong("验证码已发送");
                    isVercity = false;
                }
                if (modPwd) {
                    finish();
                }

                break;
            case 562:
                mLoadingDialog.dismiss();
                // The server status string comes from msg.obj; a string matching none of the four
                // cases leaves errorMsg empty, so an empty toast is shown.
                String result= msg.obj.toString();
                String errorMsg="";
                if ("ACC Repeat".equals(result)){
                    errorMsg="手机号码已注册";
                }else if ("Para Err".equals(result)){
                    errorMsg="参数错误";
                }else if ("Invite Err".equals(result)){
                    errorMsg="邀请码错误";
                }else if ("Invite Limit".equals(result)){
                    errorMsg="邀请码次数不够";
                }
                Toast.makeText(this,errorMsg,Toast.LENGTH_LONG).show();
                break;
            case 999:
                // Message 999 writes the same "LOST" marker that a validated code request writes.
                GpApplication.getInstance().dataHelper.putString("LOST", "LOST");
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.backIcon) {
            finish();
        } else if (viewId == R.id.rightTv) {
            isLost = true;
            String phone = phoneEt.getText().toString().trim();
            String ver = yan.getText().toString().trim();
            String xinmima = pwd.getText().toString().trim();
            // The checks nest, so storing stops at the first empty field: with a phone and code
            // but no password, LostName and yzhm are stored, pwd keeps whatever value it had, and
            // only the password prompt appears.
            if (phone != null && !"".equals(phone)) {
                GpApplication.getInstance().dataHelper.putString("LostName", phone);
                if (ver != null && !"".equals(ver)) {
                    GpApplication.getInstance().dataHelper.putString("yzhm", ver);
                    if (xinmima != null && !"".equals(xinmima)) {
                        GpApplication.getInstance().dataHelper.putString("pwd", xinmima);
                        modPwd=true;
                        // The loading dialog is shown here and dismissed when the server reports an error.
                        mLoadingDialog.show();
                    } else {
                        toastDialog("请输入密码");
                    }
                } else {
                    toastDialog("请输入验证码!");
                }

            } else {
                toastDialog("请输入手机号码");
            }

        } else if (viewId == R.id.nextBtn) {
            isLost = true;
            String phone2 = phoneEt.getText().toString().trim();
            String ver2 = yan.getText().toString().trim();
            String xinmima2 = pwd.getText().toString().trim();

            if (phone2 != null && !"".equals(phone2)) {
                GpApplication.getInstance().dataHelper.putString("LostName", phone2);
                if (ver2 != null && !"".equals(ver2)) {
                    GpApplication.getInstance().dataHelper.putString("yzhm", ver2);
                    if (xinmima2 != null && !"".equals(xinmima2)) {
                        modPwd=true;
                        GpApplication.getInstance().dataHelper.putString("pwd", xinmima2);
                        mLoadingDialog.show();
                    } else {
                        toastDialog("请输入密码");
                    }
                } else {
                    toastDialog("请输入验证码!");
                }

            } else {
                toastDialog("请输入手机号码");
            }

        } else if (viewId == R.id.btnSms) {
            String phone3 = phoneEt.getText().toString().trim();

            // vName is written before the emptiness check, so an empty entry is stored as an empty
            // string.
            GpApplication.getInstance().dataHelper.putString("vName", phone3);
            if (phone3 != null && !"".equals(phone3)) {

                // Requires exactly 11 digits: 13 and any digit, 15 or 18 and any digit but 4, or
                // 145 or 147, then eight more digits; for example 13812345678 passes and
                // 15412345678 fails.
                Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-35-9])|(14[57]))\\d{8}$");
                Matcher m = p.matcher(phone3);
                // Because the pattern is anchored at both ends, find succeeds only when the whole
                // trimmed input matches.
                Boolean b = m.find();

                if (b) {
                    if (NetWorkUtil.isNetworkConn(getApplicationContext())) {
                        isNext = true;
                        isVercity = true;
                        GpApplication.getInstance().dataHelper.putString("LOST", "LOST");
                        // The button is disabled before the timer starts; the timer gets 60000 and
                        // 1000 along with the button, and nothing in this class re-enables the
                        // button itself.
                        btnSms.setEnabled(false);
                        smsTimer = new MinituteUtils(60000, 1000, btnSms);
                        smsTimer.start();
                    }else{
                        toastDialog("网络未连接");
                    }
                } else {

                    toastDialog("您填写的手机号码格式不正确");
                }
            } else {

                toastDialog("请填写手机号后再进行校验");
            }
        }
    }

}
