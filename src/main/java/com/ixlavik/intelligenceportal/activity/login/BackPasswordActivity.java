/*
 * First step of the password reset. The user enters a phone account, an ID number and the text of
 * a locally drawn captcha. checkAccount validates these fields on the device before
 * sendBackPassword issues encrypted request 40. onPostHandle reads the reply's resultFlag and
 * either opens the email or SMS verification screen, passing along the account and the real-name
 * state, or shows a toast. The progress dialog is shown when the request is sent and dismissed
 * when any reply arrives.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterOnLineSecondActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CaptchaGenerator;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;
import com.ixlavik.intelligenceportal_demo.idckeyboard.IdcKeyboardHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 重置密码，第一步
 *
 */
public class BackPasswordActivity extends BaseActivity implements View.OnClickListener{

	private TextView text_title;
	private RelativeLayout btn_left;
	private EditText edit_account, edit_code,edit_sfz;
	private ImageView img_code;
	private Button btn_next;
	/**
	 * Text of the captcha currently shown in img_code. checkAccount compares the user's input
	 * against it, and it is replaced each time the image is regenerated.
	 */
	private String identifyCode;
	private RelativeLayout layoutRelate;
	private Button btn_no_phone;

    private IdcKeyboardHelper idcKeyboardUtil;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_bakpas_first);
		initRes();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), BackPasswordActivity.this, findViewById(R.id.layout));
	}
	
	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		edit_account = (EditText) findViewById(R.id.edit_account);
		edit_code = (EditText) findViewById(R.id.edit_code);
		img_code = (ImageView) findViewById(R.id.img_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		layoutRelate = (RelativeLayout) findViewById(R.id.relate);
		edit_sfz = (EditText) findViewById(R.id.edit_sfz);
		btn_no_phone = (Button) findViewById(R.id.btn_no_phone);
		AppConfig.init();
        layoutRelate.addView(HeaderViewFactory.create(this, 1, AppConfig.getConfig()));
		text_title.setText("找回密码");
		btn_next.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		img_code.setOnClickListener(this);
		btn_no_phone.setOnClickListener(this);
		// The bitmap is generated first and captchaText is then read from the same
		// CaptchaGenerator singleton, so identifyCode is taken after the image on screen was
		// produced; the img_code click repeats this same pairing.
		img_code.setBackgroundDrawable(new BitmapDrawable(getResources(), CaptchaGenerator.getInstance().generate()));
		identifyCode = CaptchaGenerator.getInstance().captchaText;
	}
	
	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch(v.getId()) {
		case R.id.btn_left:
			// Each button returns early when ClickFilter reports a rapid repeat click, so a quick
			// double tap is dropped instead of acting twice.
			if (ClickFilter.isRapidClick()) {
				return;
			}
			finish();
			break;
		case R.id.btn_next:
			if (ClickFilter.isRapidClick()) {
				return;
			}
			// The request is sent only when every check passes; otherwise checkAccount has already
			// shown a toast for the first failing field.
			if(checkAccount()){
				sendBackPassword(edit_account.getText().toString());
			}
			break;
		case R.id.btn_no_phone:
			if (ClickFilter.isRapidClick()) {
		         return;
			}
			RegisterPrefs.getInstance(BackPasswordActivity.this).setRegType("0");
			Intent intent = new Intent(BackPasswordActivity.this,RegisterOnLineSecondActivity.class);
			intent.putExtra("register_type", 9999);
			startActivity(intent);
			break;
		case R.id.img_code:
			if (ClickFilter.isRapidClick()) {
				return;
			}
			// Tapping the image draws a new captcha and replaces identifyCode, so an answer typed
			// for the previous image now fails.
			img_code.setBackgroundDrawable(new BitmapDrawable(getResources(), CaptchaGenerator.getInstance().generate()));
			identifyCode = CaptchaGenerator.getInstance().captchaText;
			break;
		}
	}

	
    @Override
    public void onPostHandle(final int msgCode, final Object obj,final boolean success, final int errorCode) {
    	super.onPostHandle(msgCode, obj, success, errorCode);
    	// The dialog shown by sendBackPassword is closed on every reply, including failures and
    	// other message codes, before the result is examined.
    	if(mPopupDialog != null && mPopupDialog.isShowing()) {
    		mPopupDialog.dismiss();
    	}
    	// Only a successful reply to request 40 with errorCode 0 is acted on; any other reply
    	// leaves the screen unchanged with no message from this method.
    	if(success && msgCode == 40){
    		JSONObject jsStr = (JSONObject)obj;
    		// optInt returns 0 when resultFlag is missing or not numeric, so such a reply falls
    		// into the "user does not exist" branch.
    		int resultFlag = jsStr.optInt("resultFlag");
    		String userId = jsStr.optString("userId");
    		String realNameState = jsStr.optString("realNameState");
    		if(errorCode == 0){
    			// For resultFlag 1, the account format decides the route: an email opens the email
    			// step and a phone number opens the SMS step, each receiving the account and
    			// realNameState as "userstatus". An account matching neither opens nothing.
    			if(resultFlag == 1){
    				//邮箱验证
    				if(InputValidator.isEmail(edit_account.getText().toString())){
    					Intent intent = new Intent(this,BackPasswordEmailActivity.class);
    					intent.putExtra("account", edit_account.getText().toString());
						intent.putExtra("userstatus", realNameState);
    					startActivity(intent);
    				}else if(InputValidator.isPhone(edit_account.getText().toString())){
    					//短信验证
    					Intent intent = new Intent(this,BackPasswordTelActivity.class);
    					intent.putExtra("account", edit_account.getText().toString());
						intent.putExtra("userstatus", realNameState);
    					startActivity(intent);
    				}
    			}else if(resultFlag == 0){
    				Toast.makeText(this, "用户不存在", Toast.LENGTH_LONG).show();
    			}else if(resultFlag == 2){
    				Toast.makeText(this, "用户未认证", Toast.LENGTH_LONG).show();
    			}else{
    				Toast.makeText(this, getResources().getString(R.string.login_backpassword_fail), Toast.LENGTH_LONG).show();
    			}
    		}
    	}
    }
	
	/**
	 * 连接网络操作
	 * @param account
	 */
	private void sendBackPassword(String account){
		// The dialog is shown only if it exists and is hidden, so repeated sends do not re-show
		// it; onPostHandle dismisses it.
		if(mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String,String> map = new HashMap<String,String>();
		IpApplication ip = IpApplication.getInstance();
		// The account is stored on the application-wide IpApplication through setUserId rather
		// than being put into the request map.
		ip.setUserId(account);
		// sendType is "1" for an email and "0" for a phone number; if the text matches neither,
		// the key is left out.
		if(InputValidator.isEmail(edit_account.getText().toString())){
			map.put("sendType", "1");
		}else if(InputValidator.isPhone(edit_account.getText().toString())){
			map.put("sendType", "0");
		}
		// idNumber is added only when non-empty, and after checkAccount it is always filled in.
		if(!"".equals(edit_sfz.getText().toString())){
			map.put("idNumber", edit_sfz.getText().toString());
		}
		// Request code 40 is the value onPostHandle matches, so the two must change together.
		new RequestSender(this, mHandler, this).sendEncryptedRequest(40, map);
	}
	
	/**
	 * 验证输入内容
	 * @return
	 */
	private boolean checkAccount(){
		// Checks stop at the first failure, in this order: empty account, empty ID number, empty
		// captcha, account not in phone format, wrong captcha. Each failure shows one toast and
		// returns false. The ID number is checked only for presence, not for format.
		boolean coll = false;
		if(edit_account.getText() == null || "".equals(edit_account.getText().toString())){
			Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
		}else if(edit_sfz.getText() == null || "".equals(edit_sfz.getText().toString())){
			Toast.makeText(this, "请输入证件号码", Toast.LENGTH_LONG).show();
		}else if(edit_code.getText() == null || "".equals(edit_code.getText().toString())){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else if(!InputValidator.isPhone(edit_account.getText().toString())){
			Toast.makeText(this, "输入的内容不符合手机格式", Toast.LENGTH_LONG).show();
		}else if(!identifyCode.equalsIgnoreCase(edit_code.getText().toString())){
			Toast.makeText(this, "验证码输入有误", Toast.LENGTH_LONG).show();
		}else{
			coll = true;
		}
		return coll;
	}
	
}
