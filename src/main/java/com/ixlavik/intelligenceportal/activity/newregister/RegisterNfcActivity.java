/*
 * Starts citizen-card login from an NFC tag passed in the launch intent, and first warns when the
 * device has no NFC adapter or has NFC turned off. onCreate builds the UI and checks the adapter
 * in initRes; getNFCInfo then sends request 504 with an empty password, but only if the intent
 * carries a "tag" extra. onPostHandle reads the reply and then logs in, asks for invitation-code
 * verification, moves on to password entry or registration, or shows an error toast. The static
 * RegisterPrefs.flagW, shared with other screens, turns a successful or resultCode 3 reply into an
 * "already registered" message and is cleared on the back paths. Both back paths close this screen
 * directly when it was opened from RegisterTypeNewActivity; otherwise they may log out and reopen
 * LoginActivity.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.NetManager;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 市民卡NFC认证
 */
public class RegisterNfcActivity extends BaseActivity implements View.OnClickListener
{
    private RelativeLayout btn_left;
    private TextView text_title;
    private Intent intentS;
    /**
     * Preferences file "spName". It holds NFC_TIP_SHOW and also the loginout value written on the
     * back paths.
     */
    private SharedPreferences sp;
    private Context mContex;
    /**
     * Set to 1 when the user ticks the box in the NFC prompt and presses OK, which stops initRes
     * from showing that prompt again. While it is 0, the prompt appears whenever NFC is off.
     */
    private int showTips;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_nfc);
        IpApplication.isRegister = true;
        // Must be set before initRes, which reads NFC_TIP_SHOW from it.
        sp=getSharedPreferences("spName", 0);
        mContex = this;
        initRes();
        // getNFCInfo runs even when initRes has opened a dialog, so a tag in the intent sends the
        // request regardless of the NFC prompt.
        intentS = getIntent();
        getNFCInfo(intentS);
        updateStatusBar(findViewById(R.id.linear_nfc), getResources().getColor(R.color.titlebar_bgcolor),true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
    }

    /**
     * 初始化UI资源<br>
     */
    private void initRes()
    {
        text_title = (TextView) findViewById(R.id.text_title);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        text_title.setText("市民卡NFC认证");
        text_title.setTextColor(getResources().getColor(R.color.title_color));
        btn_left.setOnClickListener(this);
        // Defaults to 0 when the key was never written, so the prompt appears on first use.
        showTips = sp.getInt("NFC_TIP_SHOW", 0);
        // With no NFC service, no dialog is shown. A service without a default adapter shows
        // makeDialog, which ends the screen. An adapter that is turned off shows makeDialogTips,
        // but only while showTips is 0.
        NfcManager manager = (NfcManager) mContex.getSystemService(Context.NFC_SERVICE);
        if(manager!=null){
        NfcAdapter adapter = manager.getDefaultAdapter();
        if (adapter != null) {
            if(showTips==0){
                if (!adapter.isEnabled()) {
                    makeDialogTips();
                }
            }
        } else {
            makeDialog();
        }
        }
    }

    @Override
    public void onClick(View view)
    {
        Tracker.onClick(view);
        switch (view.getId())
        {
            case R.id.btn_left:
            {
                // Taps that ClickFilter.isRapidClick reports as rapid are ignored.
                if (ClickFilter.isRapidClick()) return;
                // Clearing flagW means a later 504 reply is no longer treated as an
                // already-registered case.
                RegisterPrefs.flagW = false;
                List<Activity> list = IpApplication.getInstance().getActivityList();
                // 从注册方式选择页进入时直接返回
                if (list.size() >= 2
                        && RegisterTypeNewActivity.class.getName().equals(list.get(list.size() - 2).getClass().getName())) {
                    finish();
                } else {
                    // Scans the activity list from the bottom; names are compared, so only the
                    // exact classes BaseActivity or RegisterNfcActivity match, not subclasses. The
                    // first match logs out: flagX is cleared, loginout is set to 1, the XMPP
                    // service stops, every activity except the login one is closed, and
                    // LoginActivity starts. With no match, the screen just closes.
                    for (int i = 0; i < list.size(); i++) {
                        if (BaseActivity.class.getName().equals(list.get(i).getClass().getName())
                                || RegisterNfcActivity.class.getName().equals(list.get(i).getClass().getName())) {
                            RegisterPrefs.flagX = false;
                            // commit() writes synchronously, so loginout is stored before the
                            // service stops and the activities are killed.
                            getSharedPreferences("spName", 0).edit().putInt("loginout", 1).commit();
					/* 停止service */
                            IpApplication.getInstance().stopXmppService();
					/* 除了登陆界面 全部杀死 */
                            IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                            Intent intent = new Intent(RegisterNfcActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            break;
                        }
                    }
                }
                finish();
                break;
            }
            default:
                break;
        }
    }

    private void getNFCInfo(Intent intent)
    {
        // The tag only gates the request; the card number is taken from RegisterPrefs, not read
        // from the tag.
        Tag tag = intent.getParcelableExtra("tag");
        if (tag == null)
        {
            return;
        }
        sendLoginNFC();
    }

    private void sendLoginNFC()
    {
        if (mPopupDialog != null && !mPopupDialog.isShowing())
        {
            mPopupDialog.show();
        }
        RequestSender sender = new RequestSender(RegisterNfcActivity.this, mHandler, this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("smkh", RegisterPrefs.getInstance(this).getNfcCard());
        // The password is sent empty; a resultCode 3 reply moves the user to
        // RegisterNFCPassActivity to enter one.
        params.put("password", "");
        params.put("realnameType", "0");
        // Single-demo mode uses sendRequest with a true flag; otherwise the request is sent
        // through sendEncryptedRequest. Both use code 504.
        if (IpApplication.getInstance().isSingleDemo()) {
            sender.sendRequest(504, params, true);
        } else {
            sender.sendEncryptedRequest(504, params);
        }
    }

    @Override
    public void onPostHandle(int requestCode, Object data, boolean success, int resultCode, String message)
    {
        // This four-argument super overload does not pass message on to BaseActivity.
        super.onPostHandle(requestCode, data, success, resultCode);
        if (mPopupDialog != null && mPopupDialog.isShowing())
        {
            mPopupDialog.dismiss();
        }
        if (success)
        {
            switch (requestCode)
            {
                case 504:
                {
                    JSONObject body = (JSONObject) data;
                    if (IpApplication.getInstance().isSingleDemo()) {
                        // In single-demo mode, a cached reply (data_type_cache 2) is ignored. A
                        // missing key reads as -1 and falls through.
                        int type = body.optInt("data_type_cache", -1);
                        if (type == 2) {
                            return;
                        }
                    }
                    // resultFlag defaults to 0 when absent, which matches neither 1 nor 7, so such
                    // a reply only dismisses the dialog.
                    int flag = body.optInt("resultFlag");
                    // When flagW is set, any successful reply becomes an already-registered toast.
                    // The flag is consumed here, so the next reply is handled normally.
                    if (RegisterPrefs.flagW)
                    {
                        RegisterPrefs.flagW = false;
                        Toast.makeText(RegisterNfcActivity.this, "你已实名注册过", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (flag == 1)
                    {
                        IpApplication.isRegister = false;
                        LoginUtils.saveLoginStatus(RegisterNfcActivity.this,data);
                        IpApplication.MY_NICKNAME = body.optString("userName");
                        IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
                        IpApplication.getInstance().setUserId(body.optString("userId"));
                        // A non-empty getSqured() forces VerifyType to "1", which sends the user
                        // to NewMainActivity instead of VerifyTypeActivity.
                        if (IpApplication.getInstance().getSqured() != null
								&& !"".equals(IpApplication.getInstance().getSqured())){
                        	PreferenceUtil.putValue(RegisterNfcActivity.this, "VerifyType", "1");
                        }
						if (PreferenceUtil.getValue(RegisterNfcActivity.this, "String", "VerifyType") == null
								|| "".equals(PreferenceUtil.getValue(RegisterNfcActivity.this, "String", "VerifyType"))) {
							Intent i = new Intent(RegisterNfcActivity.this, VerifyTypeActivity.class);
							startActivity(i);
						} else {
							Intent i = new Intent(RegisterNfcActivity.this, NewMainActivity.class);
							startActivity(i);
						}
                        // finish() only schedules closing, so the network init, data reload and
                        // request 544 still run with this activity as context.
                        finish();
                        NetManager.getInstance();
                        NetManager.initNetwork(RegisterNfcActivity.this,mHandler);
                        DataSyncManager.getInstance().reloadAll();
                        RequestSender sender = new RequestSender(RegisterNfcActivity.this,mHandler);
                        sender.sendEncryptedRequest(544, null);
                        // isGrid stores the inverse of squredFlag: "0" gives "1", and anything
                        // else, including a missing key, gives "0".
                        String squred = body.optString("squredFlag");
                        if ("0".equals(squred)) {
                            PreferenceUtil.putValue(RegisterNfcActivity.this, "isGrid", "1");
                        } else {
                            PreferenceUtil.putValue(RegisterNfcActivity.this, "isGrid", "0");
                        }
                    }
                    else if (flag == 7)
                    {
                        // Flag 7 opens RegisterOnLineSecondActivity with register_type 10; this
                        // screen stays open behind it.
                        Toast.makeText(RegisterNfcActivity.this, "您未通过邀请码认证，请先认证", Toast.LENGTH_LONG).show();
                        Intent intentNext = new Intent(this, RegisterOnLineSecondActivity.class);
                        intentNext.putExtra("register_type", 10);
                        startActivity(intentNext);
                    }
                    break;
                }
                default:
                    break;
            }
        }
        else
        {
            if (requestCode == 504)
            {
                if (resultCode == 2)
                {
                    // With flagW set, resultCode 2 does nothing. Otherwise RegType "1" is saved
                    // before registration opens with register_type 7 and nfctype 0.
                    if (!RegisterPrefs.flagW)
                    {
                        RegisterPrefs.getInstance(this).setRegType("1");
                        Intent intentNext = new Intent(this, RegisterOnLineSecondActivity.class);
                        intentNext.putExtra("register_type", 7);
                        intentNext.putExtra("nfctype", 0);
                        startActivity(intentNext);
                    }
                }
                else if (resultCode == 3)
                {
                    if (RegisterPrefs.flagW)
                    {
                        RegisterPrefs.flagW = false;
                        Toast.makeText(RegisterNfcActivity.this, "你已实名注册过", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        // The failure body's userName is passed as "nfcname" for the password
                        // screen to display; this screen is not finished.
                        JSONObject body = (JSONObject) data;
                        Intent intentNext = new Intent(RegisterNfcActivity.this, RegisterNFCPassActivity.class);
                        intentNext.putExtra("nfcname", body.optString("userName"));
                        startActivity(intentNext);
                    }

                }
                else if (resultCode == 1)
                {
                    // Clearing flagW here drops any pending already-registered state when the card
                    // is unknown.
                    RegisterPrefs.flagW = false;
                    Toast.makeText(RegisterNfcActivity.this, "该市民卡数据不存在", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Any other code shows the server message unless it is exactly the empty
                    // string.
                    if (!"".equals(message))
                    {
                        Toast.makeText(RegisterNfcActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /***************************** NFC认证 ***********************/
    private void makeDialog()
    {
        // Full-screen translucent dialog for devices without an NFC adapter. Touching outside does
        // not close it; OK closes both the dialog and this screen.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View dialogview = LayoutInflater.from(RegisterNfcActivity.this).inflate(R.layout.nfc_unuserful, null);
        dialog.setContentView(dialogview);
        Button ok = (Button) dialogview.findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tracker.onClick(v);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    private void makeDialogTips()
    {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setCanceledOnTouchOutside(false);
        View dialogview = LayoutInflater.from(mContex).inflate(R.layout.nfc_open_tips, null);
        dialog.setContentView(dialogview);
        Button ok = (Button) dialogview.findViewById(R.id.ok);
        Button cancel = (Button) dialogview.findViewById(R.id.cancel);
        final CheckBox checkShow = (CheckBox) dialogview.findViewById(R.id.check_show);
        ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tracker.onClick(v);
                // The checkbox choice is saved only on OK. Cancel leaves NFC_TIP_SHOW unchanged,
                // so the prompt returns next time.
                if(checkShow.isChecked()){
                    showTips =1;
                }else{
                    showTips = 0;
                }
                sp.edit().putInt("NFC_TIP_SHOW", showTips).commit();
                dialog.dismiss();
                // Opens the general system settings screen, not an NFC-specific one.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Tracker.onClick(v);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // After the base handling, this repeats the btn_left branch of onClick but without the
        // rapid-click filter.
        super.onBackPressed();
        RegisterPrefs.flagW = false;
        List<Activity> list = IpApplication.getInstance().getActivityList();
        // 从注册方式选择页进入时直接返回
        if (list.size() >= 2
                && RegisterTypeNewActivity.class.getName().equals(list.get(list.size() - 2).getClass().getName())) {
            finish();
        } else {
            for (int i = 0; i < list.size(); i++) {
                if (BaseActivity.class.getName().equals(list.get(i).getClass().getName())
                        || RegisterNfcActivity.class.getName().equals(list.get(i).getClass().getName())) {
                    RegisterPrefs.flagX = false;
                    getSharedPreferences("spName", 0).edit().putInt("loginout", 1).commit();
					/* 停止service */
                    IpApplication.getInstance().stopXmppService();
					/* 除了登陆界面 全部杀死 */
                    IpApplication.getInstance().killOtherActivities(LoginActivity.getInstance());
                    Intent intent = new Intent(RegisterNfcActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        if (intent != null)
        {
            // Only requestCode 0 with a non-null intent is handled. Its isSuccess string goes to
            // this screen's caller with result code 0, and the screen closes.
            if (requestCode == 0)
            {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("isSuccess", intent.getStringExtra("isSuccess"));
                setResult(0, resultIntent);
                finish();
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        // Only the base handling runs: getIntent() is not replaced and getNFCInfo is not called
        // for the new intent.
        super.onNewIntent(intent);
    }
}
