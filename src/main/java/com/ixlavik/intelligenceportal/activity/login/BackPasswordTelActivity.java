/*
 * Second step of the password reset by SMS. It shows the target phone number, takes a code typed
 * by the user or auto-filled from an incoming message, and verifies it with encrypted request 507,
 * opening the third step when the reply accepts it. A content observer on the SMS provider passes
 * message text to the handler mH, which fills the code field. A countdown from downTime keeps the
 * resend control disabled; it starts in onCreate and again after each successful resend request
 * 503. onDestroy unregisters the observer, cancels the timer and clears the handler.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.SmsContentObserver;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * 重置密码，第二步，短信验证码
 *
 */
public class BackPasswordTelActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title,text_tel,text_send;
	private RelativeLayout btn_left;
	private EditText edit_code,edit_sfz;
	private Button btn_next;
	private LinearLayout linear_send;
	private RequestSender httpManger;
	/**
	 * account is the phone number from step one, used in the hint and as the resend target.
	 * userstatus is forwarded unchanged as realnameState.
	 */
	private String account,userstatus;
	private RelativeLayout layoutRelate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.backpassword_second_tel);
		account = getIntent().getStringExtra("account");
		userstatus = getIntent().getStringExtra("userstatus");

		httpManger = new RequestSender(this, mHandler, this);
		initRes();
		// The ID field stays hidden on this screen, and checkAll never reads it.
		edit_sfz.setVisibility(View.GONE);
		// The countdown starts as soon as the screen opens, so resend is disabled from the first
		// moment.
		downTime();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), BackPasswordTelActivity.this, findViewById(R.id.layout));
	}
	
	private void initRes(){
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_tel = (TextView) findViewById(R.id.text_tel);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_sfz = (EditText) findViewById(R.id.edit_sfz);
		btn_next = (Button) findViewById(R.id.btn_next);
		linear_send = (LinearLayout) findViewById(R.id.linear_send);
		text_send = (TextView) findViewById(R.id.text_send);
		layoutRelate = (RelativeLayout) findViewById(R.id.relate);
		text_title.setText("找回密码");
		text_tel.setText(getString(R.string.register_tel_message,account));
		btn_left.setOnClickListener(this);
		linear_send.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		AppConfig.init();
        layoutRelate.addView(HeaderViewFactory.create(this, 2, AppConfig.getConfig()));

		// Registered at the end of initRes, after edit_code is bound, because mH writes into that
		// field.
		registerSMSContentObserver();
	}
	
	/**
	 * 自动读取短信验证码
	 */
	private final Handler mH = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String str = (String) msg.obj;
                String string = getResources().getString(R.string.sms_auto_check);
                if (str.contains(string)) {
                    edit_code.setText(str.substring(10, 16));
                }
                break;
            }
        }
    };
    
    private SmsContentObserver smsObserver;

    //注册短信读取接收者
    void registerSMSContentObserver() {
        smsObserver = new SmsContentObserver(BackPasswordTelActivity.this, mH);
        getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
    }

    @Override
    public void onDestroy() {
        // Unregistering the observer, cancelling the timer and removing pending mH messages before
        // super stop later callbacks from touching views of the destroyed activity.
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
            smsObserver = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        mH.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
	

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch(v.getId()){
		 case R.id.btn_left:
	            if (ClickFilter.isRapidClick()) {
	                return;
	            }
			 finish();
			 break;
		 case R.id.linear_send://发送短信验证码
	            if (ClickFilter.isRapidClick()) {
	                return;
	            }
			 sendMessage();
			 break;
		 case R.id.btn_next:
	            if (ClickFilter.isRapidClick()) {
	                return;
	            }
			if(checkAll()){
				sendSMSAndRealname();
			}
			break;
		 }
	}
	
	
	/**
	 * 返回事件处理
	 */
	 @Override
	 public void onPostHandle(final int msgCode, final Object obj, final boolean success,
	            final int errorCode) {
	    	super.onPostHandle(msgCode, obj, success, errorCode);
	    	if(mPopupDialog != null && mPopupDialog.isShowing()) {
	    		mPopupDialog.dismiss();
	    	}
	    	// Only successful 507 replies with errorCode 0 are handled. A missing retflag reads as
	    	// 0 through optInt and shows the wrong-code toast; flags other than 0, 1 and 2 show
	    	// nothing.
	    	if(success && msgCode == 507 && errorCode == 0){
	    		JSONObject jsStr = (JSONObject)obj;
	    		int retflag = jsStr.optInt("retflag");
	    		if(retflag == 1){
	    			//重置密码界面 第三步
	    			Intent intent = new Intent(this,BackPasswordThirdActivity.class);
	    			intent.putExtra("smsIdCode", edit_code.getText().toString());
	    			startActivity(intent);
	    		}else if(retflag == 0){
	    			Toast.makeText(this, "验证码不正确", Toast.LENGTH_LONG).show();
	    		}else if(retflag == 2){
	    			Toast.makeText(this, "身份证号码与手机号码不匹配。", Toast.LENGTH_LONG).show();
	    		}
	    	}
	    }
	     /**
	      * 发送短信回调
	      */
	    @Override
	    public void onPostHandle(final int msgCode, final Object obj,
	            final boolean success, final int errorCode, String msg) {
	        // This overload, which carries a message string, handles resend request 503. Only
	        // errorCode 0 restarts the countdown, so after a failed send the control stays
	        // enabled.
	        super.onPostHandle(msgCode, obj, success, errorCode, msg);
	        if (mPopupDialog != null && mPopupDialog.isShowing()) {
	                mPopupDialog.dismiss();
	            }
	        if (success && msgCode == 503) {
	            if (errorCode == 0) {
	                downTime();
	            }
	        }
	    }
	    //定时信息
	  	private Timer timer;
	  	/**
	  	 * recLen counts seconds and minLen counts minutes. Both change only inside the runnable
	  	 * posted to the UI thread.
	  	 */
	  	private int minLen,recLen;
		
	//重新发送验证码倒计时
	private void downTime(){
		// "00:59" shows only until the first tick, which fires at once because the delay is 0.
		text_send.setText("00:59");
		timer = new Timer();
		recLen = 60;
		minLen = 2;
		timer.schedule(new TimerTask() {
		String time=null;
		@Override
		public void run() {
		// Timer runs tasks on its own thread, so each tick posts its view updates through
		// runOnUiThread; this also keeps recLen and minLen on a single thread.
		runOnUiThread(new Runnable() {
		      public void run() {
		    	// Trace: starting from recLen 60 and minLen 2, the first tick shows 02分59秒. When
		    	// recLen hits -1 with minLen above 0, minLen drops by one and recLen resets to 59.
		    	// When recLen hits -1 with minLen 0, the timer stops. That takes 181 ticks, the
		    	// last about 180 seconds after the start.
		    	recLen--;
		    	if(recLen < 0&&minLen==0){
		    		// linear_send stays disabled until this point, so a resend, and the downTime
		    		// call it triggers, can only follow after this timer has been cancelled.
		    		timer.cancel();
		    		text_send.setText("重新发送验证码");
		    		text_send.setGravity(Gravity.CENTER);
		    		linear_send.setBackgroundResource(R.drawable.selector_send_message);
		    		linear_send.setEnabled(true);
		    		return;
		    	}
		    	if(recLen == -1){
		    		minLen--;
		    		recLen = 59;
		    	}
		    	// minLen never exceeds 2, so it is always zero-padded; recLen below 10 is padded
		    	// too, so minLen 1 and recLen 5 give 01分05秒.
		    	time = ((minLen < 10)?("0"+minLen):minLen)+"分"+((recLen < 10)?("0"+recLen):recLen)+"秒后\n可重新发送验证码";
		    	//居中显示
		    	text_send.setGravity(Gravity.CENTER);
		    	text_send.setText(time);
		    	linear_send.setBackgroundResource(R.drawable.yanzhengma_xuanzhong);
		    	linear_send.setEnabled(false);
		      }
		    });}}, 0, 1000);
	}
	
	/**
	 * 检查内容
	 * @return
	 */
	private boolean checkAll(){
		// Only a non-empty code is required here; whether the code is correct is decided by the
		// server's reply to 507.
		boolean coll = false;
		if(edit_code.getText() == null || "".equals(edit_code.getText().toString())){
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		}else{
			coll = true;
		}
		return coll;
	}
	
	/**
	 * 发送短信验证码
	 */
	 private void sendMessage(){
	    	if(mPopupDialog != null && !mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
			Map<String,String> map = new HashMap<String,String>();
			// The resend uses the account from the intent as the phone number, under request code
			// 503.
			map.put("phone", account);
			httpManger.sendEncryptedRequest(503, map);
	 }

	 /**
	  * 连接网络进行验证
	  */
	private void sendSMSAndRealname(){
		if(mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("smsIdCode", edit_code.getText().toString());
		// sendType "0" marks the SMS route, matching what step one sent for a phone account. No
		// idNumber key is included.
		map.put("sendType", "0");
		map.put("realnameState",userstatus);
		httpManger.sendEncryptedRequest(507, map);
	}
}
