/*
 * Screen for changing the bound mobile number with an SMS code. Tapping send validates the new
 * number and sends request 2712; a reply with returnCode 0 starts a countdown that keeps the send
 * entry disabled. A content observer on the SMS provider passes new message text to
 * messageHandler, which can fill the code field. Save validates both fields and sends 2709 with
 * the number and code; a successful reply logs the user out and opens login. onDestroy cancels the
 * timer and unregisters the observer.
 */
package com.ixlavik.intelligenceportal.activity.setting.news;

import android.content.ContentResolver;
import android.content.Context;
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
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.SmsContentObserver;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 说明:修改绑定手机号码
 */
public class SettingModPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleName;
	private RelativeLayout btn_left;
	private TextView c_phone_num;
	private RelativeLayout whole;

	// 修改绑定手机号码
	private EditText editmoblie;
	/**
	 * Tapping it requests a code; downTime disables it and swaps its background until the
	 * countdown ends.
	 */
	private LinearLayout linear_send;
	private TextView text_send;
	private EditText editcode;
	private Button btn_save;// 保存

	/**
	 * 验证码重发倒计时 Timer
	 */
	private Timer timer;
	/**
	 * 倒计时秒数
	 */
	private int recLen;
	/**
	 * 倒计时分钟数
	 */
	private int minLen;
	private Context context;
	/**
	 * Registered in initView and unregistered in onDestroy; it posts message text to
	 * messageHandler.
	 */
	private SmsContentObserver smsObserver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_mod_phone);
		context = this;
		initView();
		setListener();
		updateStatusBar(findViewById(R.id.whole),getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	private void setListener() {
		btn_left.setOnClickListener(this);
		linear_send.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}

	/**
	 * Shows the currently bound number from the application object and registers the SMS observer,
	 * so watching starts as the screen is created, before any code is requested.
	 */
	private void initView() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		titleName = (TextView) findViewById(R.id.text_title);
		c_phone_num = (TextView) findViewById(R.id.c_phone_num);
		whole = (RelativeLayout) findViewById(R.id.whole);
		titleName.setText("修改手机号");

		c_phone_num.setText(IpApplication.getInstance().getTelPhone());

		editmoblie = (EditText) findViewById(R.id.editmoblie);
		linear_send = (LinearLayout) findViewById(R.id.linear_send);
		text_send = (TextView) findViewById(R.id.text_send);
		editcode = (EditText) findViewById(R.id.editcode);
		btn_save = (Button) findViewById(R.id.btn_save);

		// 注册内容观察器
		registerSMSContentObserver();
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		// Tracker logs the tap even when ClickFilter drops it as a repeat; a dropped click does
		// nothing else.
		if (ClickFilter.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.btn_left:
				// The title back button and the system back key record the same exit event before
				// finishing.
				RecordManager.getInstance(this).addModuleInOrOut(false, "", "modifyMobile", "退出修改手机号");
				finish();
				break;
			case R.id.linear_send: // 获取验证码

				// Only the number is checked here; the code field may still be empty.
				if (!checkMobile())
					return;
				sendSmsUpdateMobile();
				break;
			case R.id.btn_save:
				if (!checkSave())
					return;
				sendModifyUserMobile();
				break;
		}
	}

	/**
	 * 添加重发验证码的倒计时
	 */
	private void downTime() {
		// Trace: the first tick fires at once (delay 0) and shows 02分59秒. recLen counts 59 to 0,
		// then at -1 minLen drops and recLen resets to 59. The display runs from 02:59 down to
		// 00:00, and the next tick, about three minutes in, cancels the timer and enables sending
		// again.
		text_send.setText("00:59");
		timer = new Timer();
		recLen = 60;
		minLen = 2;
		timer.schedule(new TimerTask() {
			String time = null;

			@Override
			public void run() {

				// Timer ticks run on a background thread; all counter changes and view updates run
				// inside runOnUiThread, so recLen and minLen change only on the main thread.
				runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recLen--;
								// Ends only when the seconds go below zero while the minutes are
								// already 0.
								if (recLen < 0 && minLen == 0) {

									timer.cancel();
									text_send.setText("重新发送验证码");
									text_send
											.setGravity(Gravity.CENTER);
									linear_send
											.setBackgroundResource(R.drawable.selector_mod_mobile);
									linear_send.setEnabled(true);
								} else {
									if (recLen == -1) {
										minLen--;
										recLen = 59;
									}

									// Both parts are padded to two digits, e.g. minLen 1 and
									// recLen 5 give 01分05秒.
									time = (minLen < 10 ? "0" + minLen
											: minLen)
											+ "分"
											+ (recLen < 10 ? "0" + recLen
											: recLen) + "秒后\n可重新发送验证码";

									text_send
											.setGravity(Gravity.CENTER);
									text_send.setText(time);
									linear_send
											.setBackgroundResource(R.drawable.mod_huise);
									// Disabling on every tick keeps the send entry unclickable for
									// the whole countdown.
									linear_send.setEnabled(false);
								}
							}
						}
				);
			}
		}, 0, 1000);
	}

	/**
	 * 注册内容观察器用于自动读取验证码
	 */
	void registerSMSContentObserver() {
		smsObserver = new SmsContentObserver(this,
				messageHandler);
		ContentResolver contentResolver = this.getContentResolver();
		contentResolver.registerContentObserver(Uri.parse("content://sms"),
				true, smsObserver);

	}

	/**
	 * Acts on messages with what == 1 carrying SMS text; only text containing the sms_auto_check
	 * string fills the code field.
	 */
	private final Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				String msgNew = (String) msg.obj;
				if (msgNew.contains(getResources().getString(
						R.string.sms_auto_check))) {
					// Copies the six characters at indices 10 to 15, so a matched message must be
					// at least 16 characters long or substring throws.
					editcode.setText(msgNew.substring(10, 16));
				}

			}
		}
	};

	private boolean checkMobile() {
		boolean result = false;
		if (!InputValidator.hasInput(editmoblie)) {
			Toast.makeText(SettingModPhoneActivity.this, "请输入手机号码",
					Toast.LENGTH_LONG).show();
		} else if (!InputValidator.isMobileNumber(editmoblie.getText().toString())) {
			Toast.makeText(SettingModPhoneActivity.this, "手机号码输入格式不正确",
					Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Checks run in order: number present, code present, then number format; the first failure
	 * shows its toast and returns false.
	 */
	private boolean checkSave() {
		boolean result = false;
		if (!InputValidator.hasInput(editmoblie)) {
			Toast.makeText(SettingModPhoneActivity.this, "请输入手机号码",
					Toast.LENGTH_LONG).show();
		} else if (!InputValidator.hasInput(editcode)) {
			Toast.makeText(SettingModPhoneActivity.this, "请输入验证码",
					Toast.LENGTH_LONG).show();
		} else if (!InputValidator.isMobileNumber(editmoblie.getText().toString())) {
			Toast.makeText(SettingModPhoneActivity.this, "手机号码输入格式不正确",
					Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	// 发送短信验证码
	private void sendSmsUpdateMobile() {
		RequestSender sender = new RequestSender(this, mHandler, this);
		Map<String, String> parmet = new HashMap<String, String>();
		parmet.put("phone", editmoblie.getText().toString());
		sender.sendEncryptedRequest(2712, parmet);
	}

	// 修改手机号码
	private void sendModifyUserMobile() {
		// The inherited progress dialog is shown only if it exists and is not already up;
		// onPostHandle dismisses it.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		RequestSender sender = new RequestSender(this, mHandler, this);
		Map<String, String> parmet = new HashMap<String, String>();
		parmet.put("phone", editmoblie.getText().toString());
		parmet.put("smsidcode", editcode.getText().toString());
		sender.sendEncryptedRequest(2709, parmet);
	}

	/**
	 * Every reply first dismisses the progress dialog. When playNet is true, the 2709 branch does
	 * not check returnCode, while 2712 starts the countdown only for returnCode 0. When playNet is
	 * false, the message is shown if it is non-empty.
	 */
	@Override
	public void onPostHandle(int apiId, Object data, boolean playNet,
			 int returnCode, String message) {
		super.onPostHandle(apiId, data, playNet, returnCode);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		if (playNet) {
			switch (apiId) {
				case 2709:
					Toast.makeText(SettingModPhoneActivity.this, "修改成功，请重新登录", Toast.LENGTH_LONG)
							.show();

					// All activities are removed before LoginActivity starts, then the Gzq
					// session, the token and the local login are cleared.
					IpApplication.getInstance().removeALLActivity();
					SettingModPhoneActivity.this.startActivity(new Intent(
							SettingModPhoneActivity.this, LoginActivity.class));
					GzqInterface.gzqLogOut();
					NetEncryptUtil.clearToken2();

					logOut();
					break;
				case 2712:
					if (returnCode == 0) {
						downTime();
					}
					break;
			}
		} else {
			if (message != null && !"".equals(message)) {
				Toast.makeText(SettingModPhoneActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops ticks posting UI updates for a destroyed activity, and
		// unregistering releases the SMS provider observer.
		if (timer != null) {
			timer.cancel();
		}
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		RecordManager.getInstance(this).addModuleInOrOut(false, "", "modifyMobile", "退出修改手机号");
		finish();
	}
}
