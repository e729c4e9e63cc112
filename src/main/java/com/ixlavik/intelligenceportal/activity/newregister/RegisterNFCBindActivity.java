/*
 * Binds an existing account to the citizen-card NFC registration path using an email and a
 * password. The next button runs checkQuick. If it passes, sendCheckQuickAccount sets the email as
 * the current user id and sends encrypted request 505 carrying only the password. When the call
 * succeeds, onPostHandle keeps the password in RegisterPrefs, commits the email to the "data"
 * shared preferences under "Register_Nfcmail", and opens RegisterOnLineSecondActivity with
 * register_type 7 and nfctype 1. A failed call shows the server message, if there is one.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

import java.util.HashMap;
import java.util.Map;

/****************************************************
 * 这是注册-市民卡NFC绑定页面 
 * *
 * *
 */
public class RegisterNFCBindActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title;
	private RelativeLayout btn_left;

	private EditText edit_mail, edit_password;

	private RelativeLayout relate;
	private Button btn_next;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_nfc_bind);

		IpApplication.isRegister = true;

		initRes();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
	}

	private void initRes() {

		text_title = findViewById(R.id.text_title);
		btn_left = findViewById(R.id.btn_left);

		edit_mail = findViewById(R.id.edit_mail);
		relate = findViewById(R.id.relate);
		edit_password = findViewById(R.id.edit_password);

		text_title.setText("市民卡NFC认证");
		text_title.setTextColor(getResources().getColor(R.color.title_color));
		// The returned instance is not kept; the header view reads its settings from the static
		// getConfig().
		AppConfig.getInstance();
		// The header built for step 1 goes into the relate container above the form.
		relate.addView(HeaderViewFactory.createHeaderView(this, 1, AppConfig.getConfig()));

		btn_next = findViewById(R.id.btn_next);
		btn_next.setOnClickListener(this);
		btn_left.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_next:
				if (checkQuick()) {
					sendCheckQuickAccount();
				}
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onPostHandle(final int service, final Object object, final boolean success,
			final int resultCode, final String resultMsg) {

		super.onPostHandle(service, object, success, resultCode, resultMsg);
		if (mPopupDialog != null) {
			if (mPopupDialog.isShowing()) {
				mPopupDialog.dismiss();
			}
		}
		if (success) {
			switch (service) {
				case 505:
					RegisterPrefs passwordPrefs = RegisterPrefs.getInstance(this);
					String password = edit_password.getText().toString();
					// The password is kept only in the RegisterPrefs object's field in memory. It
					// is not written to shared preferences here.
					passwordPrefs.password = password;
					RegisterPrefs mailPrefs = RegisterPrefs.getInstance(this);
					String mail = edit_mail.getText().toString();
					// The email, unlike the password, is persisted. It goes to the "data"
					// preferences file in private mode (0).
					SharedPreferences.Editor mailEditor = mailPrefs.context.getSharedPreferences("data", 0).edit();
					mailEditor.putString("Register_Nfcmail", mail);
					// commit() writes before returning, so the value is stored before the next
					// activity starts and can read it.
					mailEditor.commit();
					
					final Intent intent = new Intent(this,
							RegisterOnLineSecondActivity.class);
					// The NFC login screen's register button also uses register_type 7, but with
					// nfctype 0. The 1 here marks the bind path.
					intent.putExtra("register_type", 7);
					intent.putExtra("nfctype", 1);
					startActivity(intent);
					break;

				default:
					break;
			}
		} else {
			if (resultMsg != null && !"".equals(resultMsg)) {
				Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void sendCheckQuickAccount() {
		if (mPopupDialog != null) {
			if (!mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
		}

		final RequestSender sender = new RequestSender(this, mHandler, this);
		final Map<String, Object> params = new HashMap<String, Object>();
		// The email does not go in the request parameters. It reaches the request only through the
		// user id set here.
		IpApplication.getInstance().setUserId(edit_mail.getText().toString());
		params.put("password", edit_password.getText().toString());
		sender.sendEncryptedRequest(505, params);
	}

	private boolean checkEditNull(final EditText edit) {
		if (edit.getText() == null || "".equals(edit.getText().toString())) {
			return false;
		}
		return true;
	}

	/**
	 * Checks run in order and stop at the first failure. Example: a filled email with no password
	 * shows only the password prompt, and the email format is not checked yet.
	 */
	private boolean checkQuick() {
		if (!checkEditNull(edit_mail)) {
			Toast.makeText(this, "请输入邮箱", Toast.LENGTH_LONG).show();
		} else if (!checkEditNull(edit_password)) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (!InputValidator.isValidEmail(edit_mail.getText().toString())) {
			Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;

	}

}
