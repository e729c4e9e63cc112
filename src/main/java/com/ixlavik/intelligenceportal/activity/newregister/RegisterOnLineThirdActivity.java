/*
 * Drives the SMS-code step of registration. It shows the target phone number and runs a countdown
 * before a new code can be requested. It fills the code field from incoming SMS when it can. On
 * submit it sends one of three encrypted requests, chosen by the register type and NFC flag from
 * the launching intent. Replies come back through the onPostHandle callbacks keyed by request
 * type: 503 restarts the countdown, 502 forwards to the next registration screen, 501 opens the
 * tip screen, and 506 chains into login request 37, whose result opens the start screen or the
 * login screen. The timer and SMS observer are created while the screen is built and released in
 * onDestroy.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.cardscan.CardImageUploadTask;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.SmsContentObserver;
import com.ixlavik.intelligenceportal.utils.agreement.RegisterTypeTitles;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 选择注册方式之后第三个页面
 */
public class RegisterOnLineThirdActivity extends BaseActivity implements
        OnClickListener
{

    private TextView text_tel, text_title, text_send;
    private RelativeLayout btn_left;
    private Button btn_next;
    /**
     * Read from the "register_type" extra, 0 when absent; it picks the header, the title and which
     * request the submit button sends.
     */
    private int registerType; // 注册类型
    /**
     * Sent as bindType unless RegisterPrefs holds regType "100"; a value of "0" also makes the 502
     * success path forward REGISTER_SOCIAL_NUM.
     */
    private String bindType; // 是否绑定
    private String registerTel; // 用户手机号
    private EditText edit_code; // 验证码EditText
    private LinearLayout linear_send;
    private RequestSender httpManger;
    /**
     * Replaced on every downTime call and cancelled when the countdown runs out, when verification
     * succeeds and in onDestroy.
     */
    private Timer timer;
    private RelativeLayout relate;
    /**
     * The launching intent, kept because later steps read its extras at submit or reply time, such
     * as register_underline_pass and underLinePicId.
     */
    private Intent data;
    String fileName = AppFileUtils.underlineRegisterImage;
    /**
     * From the "nfctype" extra, 0 when absent; with register type 7, a value of 1 means card
     * binding and any other value means NFC authentication.
     */
    private int nfcType;

    Handler hadler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 10000:
                    Toast.makeText(RegisterOnLineThirdActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                    RegisterPrefs.typeQ = RegisterPrefs.typeT;
                    Intent intent2 = new Intent(RegisterOnLineThirdActivity.this, RegisetrUnderTipActivity.class);
                    startActivity(intent2);
                    break;
                case 10001:
                    Toast.makeText(RegisterOnLineThirdActivity.this, "头像上传失败", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_register_third);
        IpApplication.isRegister = true;
        httpManger = new RequestSender(this, mHandler, this);
        data = getIntent();
        registerType = data.getIntExtra("register_type", 0);
        registerTel = data.getStringExtra("register_tel");
        bindType = data.getStringExtra("register_bind_type");
        nfcType = data.getIntExtra("nfctype", 0);
        activeCode = data.getStringExtra("activeCode");
        accountIdNumber = data.getStringExtra("accountIdNumber");
        // initRes must run after registerType and nfcType are read, since it picks the header and
        // title from them.
        initRes();
        // The countdown starts as soon as the screen opens; its first tick fires at once and
        // disables the resend button.
        downTime();
        updateStatusBar(findViewById(R.id.layout),
                getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    /**
     * 初始化资源
     */
    private void initRes()
    {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_tel = (TextView) findViewById(R.id.text_tel);
        btn_next = (Button) findViewById(R.id.btn_next);
        edit_code = (EditText) findViewById(R.id.edit_code);
        relate = (RelativeLayout) findViewById(R.id.relate);
        linear_send = (LinearLayout) findViewById(R.id.linear_send);
        text_send = (TextView) findViewById(R.id.text_send);
        // 根据注册类型添加头布局显示
        if (registerType == 8)
        {
            // The second argument is 3 for handheld ID (type 8) and for card binding (type 7 with
            // nfcType non-zero), and 2 for every other type; the third picks the header config
            // from AppConfig.
            relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                    3,
                    AppConfig.load().getHandHeldHeader()));
        }
        else if (registerType == 7)
        {
            if (nfcType == 0)
            {
                relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                        2,
                        AppConfig.load().getNfcHeader()));
            }
            else
            {
                relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                        3,
                        AppConfig.load().getNfcHeader()));
            }
        }
        else if (registerType == 14 || registerType == 15
                || registerType == 16 || registerType == 17)
        {
            relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                    2,
                    AppConfig.load().getRealNameHeader()));
        }
        else if (registerType == 10)
        {
            relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                    2, AppConfig.load().getInviteHeader()));
        }
        else
        {
            relate.addView(HeaderViewFactory.createHeaderView(RegisterOnLineThirdActivity.this,
                    2,
                    AppConfig.load().getDefaultHeader()));
        }
        // Fills the phone number from the intent into a format string resource.
        text_tel.setText(getString(R.string.register_tel_message, registerTel));
        setTheme();
        btn_next.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        linear_send.setOnClickListener(this);
        // 注册短信验证码接收监听
        registerSMSContentObserver();
    }

    /**
     * 对注册页面标题进行设置
     */
    private void setTheme()
    {
        // Types 10, 21, 100 and 9999 are matched before the switch. In the switch, 0 to 6 index
        // RegisterTypeTitles' list by the type itself, 13 to 19 use fixed titles, and 7 and 8 also
        // relabel the submit button. A type not listed, such as 9 or 20, keeps the title from the
        // layout.
        if (registerType == 10)
        {
            text_title.setText("邀请码认证");
        }
        else if (registerType == 21)
        {
            text_title.setText("公安部实名认证");
        }
        else if (registerType == 100)
        {
            text_title.setText("手机实名认证");
        }
        else if (registerType == 9999)
        {
            text_title.setText("更换手机号");
        }
        else
        {
            switch (registerType)
            {
                case 0:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 1:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 2:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 3:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 4:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 5:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 6:
                    text_title.setText(RegisterTypeTitles.load().getTitles().get(registerType));
                    break;
                case 13:
                    text_title.setText("银联卡实名认证");
                    break;
                case 14:
                    text_title.setText("联通实名认证");
                    break;
                case 15:
                    text_title.setText("电信实名认证");
                    break;
                case 16:
                    text_title.setText("支付宝实名认证");
                    break;
                case 17:
                    text_title.setText("移动实名认证");
                    break;
                case 18:
                    text_title.setText("人脸识别认证");
                    break;
                case 19:
                    text_title.setText("常住人口人脸识别");
                    break;
                case 7:
                    if (nfcType == 0)
                    {
                        text_title.setText("市民卡NFC认证");
                    }
                    else
                    {
                        text_title.setText("市民卡绑定");
                    }
                    btn_next.setText("下一步");
                    break;
                case 8:
                    text_title.setText("手持身份证照片认证");
                    btn_next.setText("提交");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The click is reported to Tracker before the rapid-click filter runs, so filtered taps
        // are still recorded.
        Tracker.onClick(v);
        if (ClickFilter.isRapidClick())
        {
            return;
        }
        switch (v.getId())
        {
            case R.id.btn_left:
                KeyboardUtil.hideKeyboard(RegisterOnLineThirdActivity.this);
                RegisterOnLineThirdActivity.this.finish();
                break;
            case R.id.btn_next:
                // The network check runs first and the empty-code check second; only when both
                // pass is a request sent.
                if (!NetworkUtils.isNetworkAvailable(this))
                {
                    Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
                    break;
                }
                if (edit_code.getText() == null|| "".equals(edit_code.getText().toString()))
                {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
                    return;
                }
                 // Type 7 with nfcType 0 falls through to sendCheckRandom (502), like ordinary
                 // registration; only nfcType 1 takes the 506 card-binding path, and type 8
                 // registers directly with 501.
                 if (registerType == 7
                 && nfcType == 1)
                 {
                 //市民卡绑定
                 sendSMSAndLogin();
                 } else if(registerType == 8)
                 {
                 //手持身份证
                     sendRegisterUserNew();
                 } else
                 {
                 //普通注册
                     sendCheckRandom(); // 下一步
                 }
                break;
            case R.id.linear_send:
                 // This button is enabled only once the countdown has run out; a successful 503
                 // reply starts the countdown again.
                 sendMessage(); // 发送验证码
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostHandle(int requestType, Object obj, boolean isOk,
            int messageStatus, String msgStr)
    {
        // The base handler gets the reply first. The loading dialog shown by each send method is
        // then dismissed here, whatever the outcome.
        super.onPostHandle(requestType, obj, isOk, messageStatus);
        if (mPopupDialog != null && mPopupDialog.isShowing())
        {
            mPopupDialog.dismiss();
        }
        if (isOk)
        {
            switch (requestType)
            {
                // Reply to the card-binding request sent by sendSMSAndLogin.
                case 506:
                    if(messageStatus==0)
                    {
                        // A successful card binding logs in at once with the credentials saved in
                        // RegisterPrefs, and the result arrives as request type 37.
                        sendLogin(RegisterPrefs.getInstance(this).getUserName(), RegisterPrefs.getInstance(this).getPassword());  
                    	}
                    else if("".equals(AppConstants.currentUserId))
                    {
                        
                    	}
                   else
                    {
                        IpApplication.getInstance().setUserId(AppConstants.currentUserId);
                    	}
                    break;
                case 501:
                    // Reply to the handheld-ID registration from sendRegisterUserNew; status 0
                    // opens the tip screen, any other status shows a failure toast.
                    if (messageStatus == 0)
                    {
                        Intent intent2 = new Intent(
                                RegisterOnLineThirdActivity.this,
                                RegisetrUnderTipActivity.class);
                        startActivity(intent2);
                    }
                    else
                    {
                        Toast.makeText(RegisterOnLineThirdActivity.this,
                                "注册失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case 502:
                    if (messageStatus == 0)
                    {
                        // Code verified: type 8 goes to the underline screen with the name and
                        // password extras, type 10 goes to the fourth screen with the invite data,
                        // and every other type marks the send button verified and then goes to the
                        // fourth screen.
                        if (registerType == 8)
                        {
                            // 判断手持身份证将验证码传给下个页面
                            Intent intent = new Intent(
                                    RegisterOnLineThirdActivity.this,
                                    RegisterUnderlineActivity.class);
                            intent.putExtra("register_type", registerType);
                            intent.putExtra("register_tel", registerTel);
                            intent.putExtra("register_bind_type", bindType);
                            intent.putExtra("register_underline_name",
                                    data.getStringExtra("register_underline_name"));
                            intent.putExtra("register_underline_pass",
                                    data.getStringExtra("register_underline_pass"));
                            startActivity(intent);
                        }
                        else if (registerType == 10)
                        {
                            Intent intent = new Intent(
                                    RegisterOnLineThirdActivity.this,
                                    RegisterOnLineFourthActivity.class);
                            intent.putExtra("register_type", registerType);
                            intent.putExtra("register_tel", registerTel);
                            intent.putExtra("activeCode", activeCode);
                            intent.putExtra("accountIdNumber", accountIdNumber);
                            startActivity(intent);
                        }
                        else
                        {
                            // The timer is cancelled first; otherwise its next tick would
                            // overwrite the verified text and re-enable the button when the
                            // countdown ends.
                            timer.cancel();
                            text_send.setText("您已验证成功");
                            linear_send
                                    .setBackgroundResource(R.drawable.yanzhengma_xuanzhong);
                            linear_send.setEnabled(false);
                            // 验证码验证成功后，进入下个页面
                            Intent intent = new Intent(
                                    RegisterOnLineThirdActivity.this,
                                    RegisterOnLineFourthActivity.class);
                            intent.putExtra("register_type", registerType);
                            intent.putExtra("register_tel", registerTel);
                            intent.putExtra("register_bind_type", bindType);
                            // The social number is forwarded only when bindType is "0".
                            if ("0".equals(bindType))
                            {
                                intent.putExtra("REGISTER_SOCIAL_NUM",
                                        data.getStringExtra("REGISTER_SOCIAL_NUM"));
                            }
                            startActivity(intent);
                        }
                        // After any successful 502, a pending card-image upload held by the
                        // application is queued and then cleared, so a later success does not
                        // queue it again. An exception here is printed and swallowed; the next
                        // screen has already been started.
                        try
                        {
                            CardImageUploadTask upload = IpApplication.getInstance()
                                    .getmScanBitmpaUpload();
                            if (upload != null)
                            {
                                upload.enqueue();
                                IpApplication.getInstance().setmScanBitmpaUpload(null);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 503:
                    if (messageStatus == 0)
                    {
                        // A successful resend restarts the countdown from the top, which disables
                        // the button again.
                        downTime();
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            // On failure, a 501 reply always shows a toast, using the server text or a fixed
            // network message. Other request types show a toast only when the server sent text.
            if (requestType == 501)
            {
                if (msgStr != null && !"".equals(msgStr))
                {
                    Toast.makeText(RegisterOnLineThirdActivity.this, msgStr,
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(RegisterOnLineThirdActivity.this,
                            "亲，网络不给力，请再试一次！", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                if (msgStr != null && !"".equals(msgStr))
                {
                    Toast.makeText(RegisterOnLineThirdActivity.this, msgStr,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onPostHandle(int requestType, Object obj, boolean isOk, int messageStatus)
    {
        // Handles the login (37) reply chained from the 506 success path.
        super.onPostHandle(requestType, obj, isOk, messageStatus);
        if (mPopupDialog != null && mPopupDialog.isShowing())
        {
            mPopupDialog.dismiss();
        }
        if (isOk)
        {
            switch (requestType)
            {
            case 37:
                // The login reply is saved first. The start intent is then taken from
                // GridLaunchRouter, using the real-name state held by the application.
                LoginUtils.saveLoginStatus(this, obj);
                Context context = getApplicationContext();
                String realName=IpApplication.getInstance().getRealNameState();
                IpApplication.getInstance().getUserId_2();
                Intent intent=GridLaunchRouter.resolveLaunchIntent(context, realName, false, true);
                RegisterPrefs.typeQ = RegisterPrefs.typeS;
                startActivity(intent);
                break;

            default:
                break;
            }
        }else{    
            // On any failed reply, the user id is restored from currentUserId when it is
            // non-empty, undoing the switch made before a 506 request.
            if(!"".equals(AppConstants.currentUserId)){
                IpApplication.getInstance().setUserId(AppConstants.currentUserId);
            	} 
            switch (requestType)
            {
                case 37:
                    // 登录失败
                    Intent intent = new Intent(RegisterOnLineThirdActivity.this,LoginActivity.class);
                    startActivity(intent);
                    break;  
                default:
                    break;
                
            }
        }     
    }

    /*********************************** 相关获取 *******************************************/

    /**
     * 验证验证码接口
     */
    private void sendCheckRandom()
    {
        // Each send method shows the shared loading dialog only if it is not already showing;
        // onPostHandle dismisses it when the reply arrives.
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
        Map<String, String> param = new HashMap<String, String>();
        // When RegisterPrefs holds regType "100", bindType comes from RegisterPrefs instead of the
        // intent; sendMessage applies the same rule, so verify and resend send the same value.
        if ("100".equals(RegisterPrefs.getInstance(this).getRegType()))
        {
            param.put("bindType", RegisterPrefs.getInstance(this).getBindType());
        }
        else
        {
            param.put("bindType", bindType);
        }
        param.put("smsIdCode", edit_code.getText().toString());
        httpManger.sendEncryptedRequest(
                502, param);
    }

    /**
     * 发送验证码
     */
    private void sendMessage()
    {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
        Map<String, String> param = new HashMap<String, String>();
        // Sent as request 503; only a status-0 reply restarts the countdown.
        param.put("phone", registerTel);
        if ("100".equals(RegisterPrefs.getInstance(this).getRegType()))
        {
            param.put("bindType", RegisterPrefs.getInstance(this).getBindType());
        }
        else
        {
            param.put("bindType", bindType);
        }
        httpManger.sendEncryptedRequest(
                503, param);
    }

    /**
     * 市民卡绑定市民卡
     */
    private void sendSMSAndLogin()
    {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
        IpApplication application = IpApplication.getInstance();
        RegisterPrefs prefs = RegisterPrefs.getInstance(this);
        // Read from the SharedPreferences file "data", key "Register_Nfcmail", giving an empty
        // string when nothing was stored.
        prefs.nfcMail = prefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
                .getString("Register_Nfcmail", "");
        // The user id is switched to the stored NFC mail before the 506 request. The failure paths
        // of 506 and 37 put currentUserId back when it is non-empty.
        application.setUserId(prefs.nfcMail);
        Map<String, String> params = new HashMap<String, String>();
        params.put("smsIdCode", edit_code.getText().toString());
        // The account, password, ID number and card come from RegisterPrefs; only the SMS code
        // comes from this screen.
        params.put("userName", RegisterPrefs.getInstance(this).getUserName());
        params.put("password", RegisterPrefs.getInstance(this).getPassword());
        params.put("idNumber", RegisterPrefs.getInstance(this).getIdNumber());
        params.put("citizenCard", RegisterPrefs.getInstance(this).getNfcCard());
        httpManger.sendEncryptedRequest(
                506, params);
    }

    /**
     * 获取验证码倒计时
     */
    private int recLen;// 登陆验证码倒数计时器
    /**
     * minLen is the minutes part of the countdown and recLen the seconds part; both change only
     * inside the UI-thread runnable below.
     */
    private int minLen;
    private String activeCode;
    private String accountIdNumber;

    /**
     * Counts down from 2 minutes 59 seconds, once a second, then re-enables the resend button.
     */
    private void downTime()
    {
        text_send.setText("00:59");
        timer = new Timer();
        recLen = 60;
        minLen = 2;
        timer.schedule(new TimerTask()
        {
            String time = null;

            @Override
            public void run()
            {
                // The TimerTask runs on the timer's own thread, so the view updates and counter
                // changes are posted to the UI thread.
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Worked trace: the first tick (delay 0) turns recLen 60 into 59 and shows
                        // 02分59秒, replacing "00:59". After 02分00秒, recLen reaches -1 with minutes
                        // left, so it wraps to 59 and minLen drops, giving 01分59秒. After 00分00秒
                        // the next tick has recLen -1 and minLen 0 and ends the countdown. That is
                        // 181 ticks, about 180 seconds.
                        recLen--;
                        if (recLen < 0 && minLen == 0)
                        {
                            timer.cancel();
                            text_send.setText("重新发送验证码");
                            text_send.setGravity(Gravity.CENTER);
                            linear_send.setBackgroundResource(R.drawable.selector_send_message);
                            linear_send.setEnabled(true);
                        }
                        else
                        {
                            if (recLen == -1)
                            {
                                minLen = minLen - 1;
                                recLen = 59;
                            }
                            // Both parts are padded to two digits; for example, minLen 1 and
                            // recLen 5 give "01分05秒后\n可重新发送验证码".
                            time = (minLen < 10 ? "0" + minLen : minLen) + "分"
                                    + (recLen < 10 ? "0" + recLen : recLen)
                                    + "秒后\n可重新发送验证码";
                            text_send.setGravity(Gravity.CENTER);
                            text_send.setText(time);
                            linear_send.setBackgroundResource(R.drawable.yanzhengma_xuanzhong);
                            linear_send.setEnabled(false);
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    // 下面是 手持身份证的方式
    private void sendRegisterUserNew()
    {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
            // 走的注册这块
            Map<String, String> params = new HashMap<String, String>();
            // regType is written to RegisterPrefs as "2" and then read back into the request.
            RegisterPrefs.getInstance(this).setRegType("2");
            params.put("regType", RegisterPrefs.getInstance(this).getRegType()); // 注册类型
            params.put("bindType", bindType); // 绑定类型
            params.put("userName", RegisterPrefs.getInstance(this).getUserName()); // 登陆账号
            // The password comes from the launching intent, while the user name comes from
            // RegisterPrefs.
            params.put("password", data.getStringExtra("register_underline_pass")); // 密码
            params.put("idNumber", ""); // 身份证号
            params.put("citizenCard", ""); // 市民卡号
            params.put("realNameState", "1"); // 线下实名认证标志
            params.put("registerId", ""); // 标识
            params.put("registerChannel", "2");//注册渠道
            params.put("agreement", "0");
            params.put("smsIdCode", edit_code.getText().toString()); // 验证码
            // The handheld photo id comes from the intent; the ID number, card number and
            // registerId are sent empty, with realNameState "1".
            params.put("underLinePicId", data.getStringExtra("underLinePicId")); // 手持照ID
            httpManger.sendEncryptedRequest(
                    501, params);
    }

    /**
     * 模拟登陆
     */
    private void sendLogin(String account, String password)
    {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
        Map<String, String> params = new HashMap<String, String>();
        // The login name is stored on the application before the request is sent.
        IpApplication.getInstance().setLoginName(account);
        params.put("loginName", account);
        // The password is sent as a salted MD5 from Md5Util, with loginType "3".
        params.put("password", Md5Util.md5Salted(password));
        params.put("loginType", "3");
        // A new RequestSender with the same handler and listener is used instead of the httpManger
        // field; its 37 reply is handled by the four-argument onPostHandle.
        RequestSender httpManger = new RequestSender(this, mHandler, this);
        httpManger
                .sendEncryptedRequest(
                        37,
                        params);
    }

    private final Handler mH = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // A message with what 1 carries a String; when it contains the sms_auto_check resource
            // text, the six characters at index 10 to 15 are copied into the code field.
            if (msg.what == 1)
            {
                String regexInfo = (String) msg.obj;
                if (regexInfo
                        .contains(getResources().getString(
                                R.string.sms_auto_check)))
                {
                    edit_code.setText(regexInfo.substring(10, 16));
                }
            }
        }
    };

    /**
     * 短信验证码自动接收监听
     */
    private SmsContentObserver mObserver;

    void registerSMSContentObserver()
    {
        mObserver = new SmsContentObserver(this, mH);
        getContentResolver().registerContentObserver(
                Uri.parse("content://sms"), true, mObserver);
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the timer stops ticks from touching views after destroy, and unregistering
        // the observer stops SMS changes from reaching this activity.
        if (timer != null)
        {
            timer.cancel();
        }
        if (mObserver != null)
        {
            getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // The keyboard is hidden after the default back handling, just as the header back button
        // does.
        super.onBackPressed();
        KeyboardUtil.hideKeyboard(RegisterOnLineThirdActivity.this);
    }
}
