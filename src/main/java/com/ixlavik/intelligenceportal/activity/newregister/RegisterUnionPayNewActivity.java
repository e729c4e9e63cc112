/*
 * Screen that binds a bank card for a registrant whose name, ID type, ID number and mobile number
 * arrive as intent extras. On creation it fills masked, read-only fields and at once requests an
 * SMS code (request 503). A successful reply starts a one-second Timer countdown that keeps the
 * resend control disabled until it runs out. The next button checks that the code and card number
 * are filled in, stops the countdown and submits everything as request 2324. Replies to both
 * requests come back through onPostHandle, which on 2324 success saves the ID type and opens the
 * fourth registration step.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 绑定银行卡
 */
public class RegisterUnionPayNewActivity extends BaseActivity implements View.OnClickListener {

    private Intent dataIntent;
    private TextView text_title;//标题
    private RelativeLayout btn_left;//左边箭头
    private RelativeLayout relate;//头布局

    private TextView text_send;
    private LinearLayout linear_send;
    private Button btn_next;

    private TextView text_username;
    private TextView text_idtype;
    private TextView text_idnumber;
    private TextView text_mobile;

    private RequestSender httpManger;

    //返回参数
    private String retParam;
    private String edit_unionpaynew_username;
    private String edit_unionpaynew_mobile;
    private String edit_unionpaynew_idnumber;
    private String edit_unionpaynew_idtype;
    private String bindType;
    /**
     * Is -1 when the extra is absent, and is only forwarded to the next step.
     */
    private int registerType;
    private String url;

    private EditText edit_bankcard;
    private EditText edit_smscode;
    //倒计时

    private Timer timer;
    /**
     * Seconds and minutes of the countdown; they are read and changed only inside the UI-thread
     * runnable, never directly on the timer thread.
     */
    private int recLen;//秒
    private int minLen;//分

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_unionpay_new);
        // The request codes passed to this sender (503, 2324) are the ones onPostHandle switches
        // on.
        httpManger = new RequestSender(this, mHandler, this);
        dataIntent = getIntent();
        retParam = dataIntent.getStringExtra("retParam");
        edit_unionpaynew_username = dataIntent.getStringExtra("edit_unionpaynew_username");
        edit_unionpaynew_mobile = dataIntent.getStringExtra("edit_unionpaynew_mobile");
        edit_unionpaynew_idnumber = dataIntent.getStringExtra("edit_unionpaynew_idnumber");
        edit_unionpaynew_idtype = dataIntent.getStringExtra("edit_unionpaynew_idtype");
        bindType = dataIntent.getStringExtra("register_bind_type");
        registerType = dataIntent.getIntExtra("register_type", -1);
        initRes();
        // The first code is requested as soon as the screen opens, before the user presses
        // anything.
        sendMessage();
        updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }


    /**
     * Starts at minLen 2 and recLen 60 and ticks every second from a zero delay, so the first tick
     * at once replaces the placeholder with 02分59秒. When recLen falls to -1, the minute drops and
     * the seconds wrap to 59, so the display runs from 02:59 to 00:00, about three minutes. The
     * tick after 00:00 sees recLen -1 with minLen 0, cancels the timer and re-enables the resend
     * control.
     */
    private void downTime() {
        text_send.setText("00:59");
        timer = new Timer();
        recLen = 60;
        minLen = 2;
        TimerTask task = new TimerTask() {
            private String time = null;

            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the counters and views are touched
                // only inside this UI-thread runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recLen--;
                        if (recLen < 0 && minLen == 0) {
                            timer.cancel();
                            text_send.setText("重新发送验证码");
                            text_send.setGravity(android.view.Gravity.CENTER);
                            linear_send.setBackgroundResource(R.drawable.selector_send_message);
                            linear_send.setEnabled(true);
                            return;
                        }
                        if (recLen == -1) {
                            minLen = minLen - 1;
                            recLen = 59;
                        }
                        // Pads single digits with a leading zero; for example, minLen 1 and recLen
                        // 5 give 01分05秒.
                        time = (minLen >= 10 ? minLen : "0" + minLen) + "分" + (recLen >= 10 ? recLen : "0" + recLen) + "秒后" + "\n可重新发送验证码";
                        text_send.setGravity(android.view.Gravity.CENTER);
                        text_send.setText(time);
                        linear_send.setBackgroundResource(R.drawable.yanzhengma_xuanzhong);
                        // Keeps the resend control disabled for the whole countdown, so repeated
                        // taps cannot send another code.
                        linear_send.setEnabled(false);
                    }
                });

            }
        };
        timer.schedule(task, 0, 1000);
    }

    private void initRes() {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        relate = (RelativeLayout) findViewById(R.id.relate);

        text_username = (TextView) findViewById(R.id.text_username);
        text_idtype = (TextView) findViewById(R.id.text_idtype);
        text_idnumber = (TextView) findViewById(R.id.text_idnumber);
        text_mobile = (TextView) findViewById(R.id.text_mobile);
        edit_bankcard = (EditText) findViewById(R.id.edit_bankcard);
        edit_smscode = (EditText) findViewById(R.id.edit_smscode);
        text_send = (TextView) findViewById(R.id.text_send);
        linear_send = (LinearLayout) findViewById(R.id.linear_send);
        btn_next = (Button) findViewById(R.id.btn_next);
        text_username.setText(edit_unionpaynew_username + "");
        // The ID type code is turned into a display name by a RegisterPrefs lookup; appending ""
        // turns a missing extra into the text null before the lookup.
        String idTypeName = RegisterPrefs.getRegionNameByCode(edit_unionpaynew_idtype + "");
        text_idtype.setText(String.valueOf(idTypeName));
        text_mobile.setText(getPhoneNumberforShow(edit_unionpaynew_mobile + ""));
        text_idnumber.setText(getIdNumberforShow(edit_unionpaynew_idnumber + ""));

        text_title.setText("港澳台/外籍人士认证");
        AppConfig.getInstance();
        relate.addView(HeaderViewFactory.createHeaderView(this, 2,
                AppConfig.getHeaderStyle()));
        btn_left.setOnClickListener(this);

        btn_next.setOnClickListener(this);
        linear_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_next:
                requestCheckBankRecord();
                break;
            case R.id.linear_send:
                sendMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading popup only if it exists and is not already showing; onPostHandle dismisses
     * it whatever the result.
     */
    private void sendMessage() {
        if (null != mPopupDialog && !mPopupDialog.isShowing()) {
            mPopupDialog.show();
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", edit_unionpaynew_mobile + "");
        params.put("bindType", bindType);
        httpManger.sendEncryptedRequest(503, params);
    }

    /**
     * 注册账号
     */
    private void requestRegisterUserNew() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("regType", "20");
        params.put("bindType", "20");
        params.put("idType", edit_unionpaynew_idtype + "");
        httpManger.sendEncryptedRequest(501, params);
    }

    /**
     * 绑定银联之前的校验
     */
    private void requestCheckBankRecord() {
        // Checks the SMS code first and then the card number, stopping with a toast at the first
        // empty one.
        if (edit_smscode.getText().toString() == null || edit_smscode.getText().toString().equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_bankcard.getText().toString() == null || edit_bankcard.getText().toString().equals("")) {
            Toast.makeText(this, "银行卡号", Toast.LENGTH_SHORT).show();
            return;
        }
        // 验证码未发送成功时计时器尚未创建
        if (timer != null) {
            timer.cancel();
        }
        // Identity fields come from the intent, while the code and the card number are read from
        // the edit fields at submit time.
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", edit_unionpaynew_username + "");
        params.put("mobile", edit_unionpaynew_mobile + "");
        params.put("idNumber", edit_unionpaynew_idnumber + "");
        params.put("idType", edit_unionpaynew_idtype + "");
        params.put("smsCode", edit_smscode.getText().toString());
        params.put("bankCard", edit_bankcard.getText().toString() + "");
        httpManger.sendEncryptedRequest(2324, params);
    }

    /**
     * 显示用的身份证
     */
    private String getIdNumberforShow(String idNumber) {
        if (idNumber.length() >= 8) {
            idNumber = idNumber.substring(0, Math.min(7, idNumber.length() / 2)) + "**********" + idNumber.substring(idNumber.length() - 2, idNumber.length());
        }
        return idNumber;
    }

    /**
     * 显示用的手机号
     */
    private String getPhoneNumberforShow(String phoneNumber) {
        if (null == phoneNumber || phoneNumber.length() != 11) {
            return String.valueOf(phoneNumber);
        }
        phoneNumber = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
        return phoneNumber;
    }

    @Override
    public void onDestroy() {
        // Stops the timer so that no tick is posted to the views of a destroyed screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPostHandle(int requestCode, Object result, boolean success, int errorCode, String extroMsg) {
        super.onPostHandle(requestCode, result, success, errorCode, extroMsg);
        // The popup opened by sendMessage is closed for every reply, whether it succeeded or not.
        if (null != mPopupDialog && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (success) {
            switch (requestCode) {
                case 503:
                    // Only a successful code send starts the countdown, so timer stays null if no
                    // code was ever sent.
                    downTime();
                    break;
                //绑定银联之前的校验
                case 2324:
                    Intent regIntent = new Intent(RegisterUnionPayNewActivity.this, RegisterOnLineFourthActivity.class);
                    //保存身份类型
                    RegisterPrefs prefs = RegisterPrefs.getInstance(this);
                    String idType = edit_unionpaynew_idtype + "";
                    // The ID type is written straight to the "data" shared preferences under
                    // Register_idType; commit writes synchronously before the next screen starts.
                    SharedPreferences.Editor editor = prefs.context.getSharedPreferences("data", 0).edit();
                    editor.putString("Register_idType", idType);
                    editor.commit();
                    // Forwards the register type, phone, bind type and ID number to the fourth
                    // step; this screen is not finished, so pressing back returns here.
                    regIntent.putExtra("register_type", registerType);
                    regIntent.putExtra("register_tel", edit_unionpaynew_mobile);
                    regIntent.putExtra("register_bind_type", bindType);
                    regIntent.putExtra("accountIdNumber", edit_unionpaynew_idnumber);
                    startActivity(regIntent);

                    break;
                default:
                    break;
            }
        } else {
            // Failures are reported only when the reply carries a non-empty message.
            if (null != extroMsg && !"".equals(extroMsg)) {
                Toast.makeText(this, extroMsg, Toast.LENGTH_LONG).show();
            }
        }
    }

}
