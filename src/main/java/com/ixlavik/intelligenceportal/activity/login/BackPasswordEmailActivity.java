/*
 * Second step of the password reset when the account is an email. It receives the account and the
 * real-name status from step one and shows a hint built from the account. The user enters the
 * code, and when the status is "0" a valid ID number is also required. sendSMSAndRealname submits
 * encrypted request 507, and onPostHandle opens the third step on success or shows a toast for a
 * known failure flag.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.InputValidator;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 重置密码，第二步，邮箱验证
 *
 */
public class BackPasswordEmailActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title,text_email;
	private RelativeLayout btn_left;
	private EditText edit_code,edit_sfz;
	private Button btn_next;
	/**
	 * account is used only in the hint text. userstatus is the realNameState passed by step one;
	 * the value "0" turns on the ID-number requirement, and the value is sent back as
	 * realnameState.
	 */
	private String account,userstatus;
	private RequestSender httpManger;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpassword_second_email);
		account = getIntent().getStringExtra("account");
		userstatus = getIntent().getStringExtra("userstatus");
		// Built before initRes and reused for every submission from this screen.
		httpManger = new RequestSender(this, mHandler, this);
		initRes();
		// When userstatus is "0" the ID field is shown and required. Any other value, including
		// null when the extra is missing, hides it, because "0".equals(null) is false.
		if("0".equals(userstatus)){
			edit_sfz.setVisibility(View.VISIBLE);
		}else{
			edit_sfz.setVisibility(View.GONE);
		}
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
        CallDialogHelper.bindHelperPopup(findViewById(R.id.layout), this, findViewById(R.id.layout));
	}
	
	private void initRes(){
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_email = (TextView) findViewById(R.id.text_email);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_sfz = (EditText) findViewById(R.id.edit_sfz);
		btn_next = (Button) findViewById(R.id.btn_next);
		text_title.setText("输入验证码");
		text_email.setText(getString(R.string.backpassword_email_hint,account));
		btn_left.setOnClickListener(this);
		btn_next.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch(v.getId()){
		 case R.id.btn_left:
			 finish();
			 break;
		 case R.id.btn_next:
			 if(checkAll()){
				 sendSMSAndRealname();
			 }
			 break;
		}
	}
	
    @Override
    public void onPostHandle(final int msgCode, final Object obj, final boolean success,
            final int errorCode) {
    	super.onPostHandle(msgCode, obj, success, errorCode);
    	if(mPopupDialog != null && mPopupDialog.isShowing()) {
    		mPopupDialog.dismiss();
    	}
    	// The dialog is closed for every reply, but only a successful reply to request 507 with
    	// errorCode 0 is handled.
    	if(success && msgCode == 507 && errorCode == 0){
    		JSONObject jsStr = (JSONObject)obj;
    		// optInt gives 0 when retflag is missing, which shows the wrong-code toast; values
    		// other than 0, 1 and 2 produce no feedback.
    		int retflag = jsStr.optInt("retflag");
    		if(retflag == 1){
    			//重置密码界面 第三步
    			Intent intent = new Intent(this,BackPasswordThirdActivity.class);
    			// The code that was just accepted is passed to the third step as smsIdCode.
    			intent.putExtra("smsIdCode", edit_code.getText().toString());
    			startActivity(intent);
    		}else if(retflag == 0){
    			Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
    		}else if(retflag == 2){
    			Toast.makeText(this, "身份证帐号不一致", Toast.LENGTH_LONG).show();
    		}
    	}
    }
	/**
	 * 验证输入内容
	 * @return
	 */
	private boolean checkAll(){
		// An empty code fails first. For userstatus "0" the ID must also be present and pass
		// InputValidator.isIdCard; for any other status only the code is required.
		boolean coll = false;
		if(edit_code.getText() == null || "".equals(edit_code.getText().toString())){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else{
			if("0".equals(userstatus)){
				if(edit_sfz.getText() == null || "".equals(edit_sfz.getText().toString())){
					Toast.makeText(this, "请输入实名身份证", Toast.LENGTH_LONG).show();
				}else if(!InputValidator.isIdCard(edit_sfz.getText().toString())){
					Toast.makeText(this, "身份证输入格式不正确", Toast.LENGTH_LONG).show();
				}else{
					coll = true;
				}
			}else{
				coll = true;
			}
		}
		return coll;
	}
	
	/**
	 * 连接网络
	 */
	private void sendSMSAndRealname(){
		if(mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("smsIdCode", edit_code.getText().toString());
		// idNumber is always present in the map: the typed ID when userstatus is "0", otherwise an
		// empty string. sendType "1" marks the email route.
		if("0".equals(userstatus)){
			map.put("idNumber", edit_sfz.getText().toString());
		}else{
			map.put("idNumber", "");
		}
		map.put("sendType", "1");
		map.put("realnameState",userstatus);
		httpManger.sendEncryptedRequest(507, map);
	}
	
}
