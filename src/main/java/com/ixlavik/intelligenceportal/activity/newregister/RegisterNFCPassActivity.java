/*
 * Takes the citizen-card password, sends it with the stored card number as request 504, and routes
 * the user by the server's reply. onClick checks that a password is entered and the agreement box
 * is ticked before sendNFCLogin shows the progress dialog and sends the request. onPostHandle is
 * called back through BaseActivity with the result; it dismisses the dialog and then either
 * completes login or handles a failure resultCode. IpApplication.isRegister is set true while this
 * screen opens and is cleared only by a successful 504 reply.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.NetManager;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.agreement.AgreementText;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 市民卡密码登录界面
 */
public class RegisterNFCPassActivity extends BaseActivity
		implements View.OnClickListener {
	private CheckBox checkbox;
	private TextView text_title;
	private RelativeLayout btn_left;
	private EditText edit_nfc_password;
	private TextView text_nfc_name;
	private Button btn_submit;
	/**
	 * Launch intent, kept so initRes can read the card holder's name from it.
	 */
	private Intent data;
	private TextView protocol;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_nfc_password);
		// onPostHandle resets this to false, but only after a successful 504 response.
		IpApplication.isRegister = true;
		data = getIntent();
		initRes();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor),true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
	}

	private void initRes() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		text_nfc_name = (TextView) findViewById(R.id.text_nfc_name);
		edit_nfc_password = (EditText) findViewById(R.id.edit_nfc_password);
		checkbox = (CheckBox) findViewById(R.id.checkbox);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		protocol = (TextView) findViewById(R.id.protocol);
		text_title.setText("市民卡登录");
		text_title.setTextColor(getResources().getColor(R.color.title_color));
		// RegisterNfcActivity fills this from the server's userName. The restart for resultCode 3
		// in onPostHandle passes the same "nfcname" extra on.
		text_nfc_name.setText(data.getStringExtra("nfcname"));
		btn_left.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		protocol.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch (view.getId()) {
			case R.id.btn_left: {
				this.finish();
				break;
			}
			case R.id.btn_submit: {
				// getText() is checked for null before toString() is called. An empty string
				// counts as no password and stops here with a toast, and so does an unticked
				// agreement box below.
				if (edit_nfc_password.getText() == null || "".equals(edit_nfc_password.getText().toString())) {
					Toast.makeText(RegisterNFCPassActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					return;
				} else if (!checkbox.isChecked()) {
					Toast.makeText(RegisterNFCPassActivity.this, AgreementText.getAgreementPrompt(),
							Toast.LENGTH_LONG).show();
					return;
				}
				sendNFCLogin();
				break;
			}
			case R.id.protocol: {
				Intent intentX = new Intent(RegisterNFCPassActivity.this, ProtocolActivity.class);
				startActivity(intentX);
				break;
			}
			default:
				break;
		}
	}

	private void sendNFCLogin() {
		// The BaseActivity progress dialog is shown only if it exists and is not already visible;
		// onPostHandle dismisses it.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> params = new HashMap<String, String>();
		RequestSender sender = new RequestSender(RegisterNFCPassActivity.this, mHandler, this);
		// The card number comes from RegisterPrefs, not from this screen, and realnameType is
		// always "0".
		params.put("smkh", RegisterPrefs.getInstance(this).getNfcCard());
		params.put("password", edit_nfc_password.getText().toString());
		params.put("realnameType", "0");
		// Both paths use request code 504, which onPostHandle matches. Single-demo mode sends the
		// parameters through sendRequest with a true flag; otherwise they go through
		// sendEncryptedRequest.
		if (IpApplication.getInstance().isSingleDemo()) {
			sender.sendRequest(504, params, true);
		} else {
			sender.sendEncryptedRequest(504, params);
		}
	}

	@Override
	public void onPostHandle(int requestCode, Object data, boolean success, int resultCode, String message) {
		super.onPostHandle(requestCode, data, success, resultCode, message);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (success) {
			switch (requestCode) {
				case 504: {
					JSONObject body = (JSONObject) data;
					if (IpApplication.getInstance().isSingleDemo()) {
						// In single-demo mode, a data_type_cache of 2 returns before any login
						// state changes. A missing key reads as -1 and falls through.
						int type = body.optInt("data_type_cache", -1);
						if (type == 2) {
							return;
						}
					}
					IpApplication.isRegister = false;
					IpApplication.getInstance().setUserId(body.optString("userId"));
					LoginUtils.saveLoginStatus(RegisterNFCPassActivity.this, data);
					IpApplication.MY_NICKNAME = body.optString("userName");
					IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);
					// A non-empty getSqured() forces VerifyType to "1", so the check below opens
					// NewMainActivity instead of VerifyTypeActivity.
					if (IpApplication.getInstance().getSqured() != null
							&& !"".equals(IpApplication.getInstance().getSqured())){
						PreferenceUtil.putValue(RegisterNFCPassActivity.this, "VerifyType", "1");
					}
					if (PreferenceUtil.getValue(RegisterNFCPassActivity.this, "String", "VerifyType") == null
							|| "".equals(PreferenceUtil.getValue(RegisterNFCPassActivity.this, "String", "VerifyType"))) {
						Intent i = new Intent(RegisterNFCPassActivity.this, VerifyTypeActivity.class);
						startActivity(i);
					} else {
						Intent i = new Intent(RegisterNFCPassActivity.this, NewMainActivity.class);
						startActivity(i);
					}
					// finish() only schedules closing, so the network setup, data reload and
					// request 544 below still run with this activity and mHandler.
					finish();
					NetManager.getInstance();
					NetManager.initNetwork(RegisterNFCPassActivity.this,mHandler);
					DataSyncManager.getInstance().reloadAll();
					RequestSender sender = new RequestSender(RegisterNFCPassActivity.this,mHandler);
					sender.sendEncryptedRequest(544, null);
					// isGrid stores the inverse of squredFlag: "0" stores "1", and any other
					// value, including a missing key read as "", stores "0".
					String squred = body.optString("squredFlag");
					if ("0".equals(squred)) {
						PreferenceUtil.putValue(RegisterNFCPassActivity.this, "isGrid", "1");
					} else {
						PreferenceUtil.putValue(RegisterNFCPassActivity.this, "isGrid", "0");
					}
					break;
				}

				default:
					break;
			}
		} else {
			if (requestCode == 504) {
				// resultCode 2 opens registration with register_type 7 and nfctype 0 and keeps
				// this screen open. resultCode 3 replaces this screen with a fresh copy, which
				// clears the password field. resultCode 1 shows the server message, and other
				// codes do nothing.
				if (resultCode == 2) {
					Intent intentNext = new Intent(this, RegisterOnLineSecondActivity.class);
					intentNext.putExtra("register_type", 7);
					intentNext.putExtra("nfctype", 0);
					startActivity(intentNext);
				} else if (resultCode == 3) {
					Intent intentNext = new Intent(RegisterNFCPassActivity.this, RegisterNFCPassActivity.class);
					intentNext.putExtra("nfcname", getIntent().getStringExtra("nfcname"));
					startActivity(intentNext);
					finish();
				} else if (resultCode == 1) {
					Toast.makeText(RegisterNFCPassActivity.this, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
