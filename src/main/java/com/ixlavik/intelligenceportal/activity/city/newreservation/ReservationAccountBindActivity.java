/*
 * Android screen that finds out whether the current user already has a linked reservation account
 * and, if not, lets them bind one with an account name and password. Request 2801 carries the
 * user's id number, phone and nickname, and request 2802 carries the typed credentials as well.
 * Both go out through the same RequestSender, and their answers come back to onPostHandle keyed by
 * those codes. A successful answer copies the returned account fields into the shared
 * ReservationUtil.CurrentAccount and opens ReservationSelectActivity. Each sender shows
 * mPopupDialog, and onPostHandle dismisses it when the answer arrives.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReservationAccountBindActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout btnBack;
	private Button butLogin;
	private EditText edtAccount;
	private EditText edtPassword;
	/**
	 * Built with mHandler, so each response is delivered to onPostHandle with the request code as
	 * what.
	 */
	private RequestSender http;

	/**
	 * The check layout is visible first; the login layout appears only after a 2801 answer with
	 * returnFlag 1, 2 or 3.
	 */
	private LinearLayout layoutCheckAccount, layoutReservationLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.reservation_accountbind);

		http = new RequestSender(this, mHandler);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		edtAccount = (EditText) findViewById(R.id.account_username);
		edtPassword = (EditText) findViewById(R.id.account_password);
		butLogin = (Button) findViewById(R.id.account_login);
		layoutReservationLogin = (LinearLayout) findViewById(R.id.account_login_layout);
		layoutCheckAccount = (LinearLayout) findViewById(R.id.account_checkbind);

		// Tapping the check layout sends the query again, so a failed query can be retried.
		layoutCheckAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				sendQueryReservationBind();
			}
		});

		btnBack.setOnClickListener(this);
		butLogin.setOnClickListener(this);

		// The query goes out as soon as the screen opens, so an already linked user moves on
		// without typing anything.
		sendQueryReservationBind();

		// 沉浸式状态栏
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.account_login:
			sendReservationLogin();
			break;
		default:
			break;
		}
	}

	private void sendReservationLogin() {
		// The dialog is shown only if it exists and is not already up, so two quick requests do
		// not stack dialogs.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		String yuyueaccount = edtAccount.getText().toString();
		String paassword = edtPassword.getText().toString();

		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("yuyueAccount", yuyueaccount);
		hashMap.put("password", paassword);
		hashMap.put("name", IpApplication.MY_NICKNAME);
		hashMap.put("idnumber", IpApplication.getInstance().getIdNumber());
		hashMap.put("phone", IpApplication.getInstance().getTelPhone());
		hashMap.put("iscuur", "0");
		hashMap.put("nick", "");
		// Code 2802 is the case in onPostHandle that handles the bind result.
		http.sendEncryptedRequest(2802, hashMap);
	}

	private void sendQueryReservationBind() {
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("idnumber", IpApplication.getInstance().getIdNumber());
		hashMap.put("phone", IpApplication.getInstance().getTelPhone());
		hashMap.put("name", IpApplication.MY_NICKNAME);
		// Code 2801 is the case in onPostHandle that reads returnFlag.
		http.sendEncryptedRequest(2801, hashMap);
	}

	private void showReservaionLoginLayout() {
		layoutReservationLogin.setVisibility(View.VISIBLE);
		layoutCheckAccount.setVisibility(View.GONE);
	}

	@Override
	public void onPostHandle(int what, Object result, boolean isOk, int backCode) {
		// The dialog is dismissed on every response, success or failure, before the base class
		// handles it.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		super.onPostHandle(what, result, isOk, backCode);
		if (isOk) {
			switch (what) {
			case 2801:
				JSONObject objresult = (JSONObject) result;
				String returnflag = objresult.optString("returnFlag");
				// Flags 1, 2 and 3 all lead to the login form. A flag of 4 moves on, and any other
				// value, including the empty string optString gives when the key is missing,
				// changes nothing and leaves the check layout showing.
				if (returnflag.equals("1")) {
					showReservaionLoginLayout();
				} else if (returnflag.equals("2")) {
					showReservaionLoginLayout();
				} else if (returnflag.equals("3")) {
					showReservaionLoginLayout();
				} else if (returnflag.equals("4")) {
					// optString returns an empty string for a missing key, so CurrentAccount gets
					// empty strings rather than nulls.
					String yuyueAccount = objresult.optString("yuyueAccount");
					String password = objresult.optString("password");
					String idnumber = objresult.optString("idnumber");
					String name = objresult.optString("name");
					String phone = objresult.optString("phone");
					String nick = objresult.optString("nick");
					ReservationUtil.CurrentAccount.setYuyueAccount(yuyueAccount);
					ReservationUtil.CurrentAccount.setPassword(password);
					ReservationUtil.CurrentAccount.setIdnumber(idnumber);
					ReservationUtil.CurrentAccount.setName(name);
					ReservationUtil.CurrentAccount.setPhone(phone);
					ReservationUtil.CurrentAccount.setNick(nick);
					Toast.makeText(this, "查询该账号已关联", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, ReservationSelectActivity.class);
					startActivity(intent);
				}
				break;
			case 2802:
				// No returnFlag is checked here: any successful 2802 response is stored and opens
				// the next screen.
				JSONObject objresult2 = (JSONObject) result;
				String yuyueAccount = objresult2.optString("yuyueAccount");
				String password = objresult2.optString("password");
				String idnumber = objresult2.optString("idnumber");
				String name = objresult2.optString("name");
				String phone = objresult2.optString("phone");
				String nick = objresult2.optString("nick");
				ReservationUtil.CurrentAccount.setYuyueAccount(yuyueAccount);
				ReservationUtil.CurrentAccount.setPassword(password);
				ReservationUtil.CurrentAccount.setIdnumber(idnumber);
				ReservationUtil.CurrentAccount.setName(name);
				ReservationUtil.CurrentAccount.setPhone(phone);
				ReservationUtil.CurrentAccount.setNick(nick);
				Intent intent = new Intent(this, ReservationSelectActivity.class);
				startActivity(intent);
				Toast.makeText(this, "关联账号成功", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			switch (what) {
			case 2801:
				Toast.makeText(this, "查询关联账号失败", Toast.LENGTH_SHORT).show();
				break;
			case 2802:
				// A backCode of 1 gets its own wrong-password message; any other code is appended
				// to the generic failure text, so backCode 5 shows that text followed by 5.
				if (backCode == 1) {
					Toast.makeText(this, "关联账号失败,密码错误", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "关联账号失败" + String.valueOf(backCode), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}
}
