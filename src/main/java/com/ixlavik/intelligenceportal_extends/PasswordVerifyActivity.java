/*
 * Asks a returning user to re-enter their password, showing their saved name and avatar, and sends
 * it salted and hashed as encrypted request 37 through RequestSender. The reply comes back in
 * onPostHandle. When resultFlag is 1, it stores the new token pair, user id and agreement info. If
 * the gesture box is checked, it also sets VerifyType to 1 and opens grid-password setup when none
 * is saved. The onlyVerify extra picks the mode: either return a result to the caller, or finish
 * and post the verifyId extra to the application's verify handler. The two text links sign the
 * user out completely and open the login screen.
 */
package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PasswordVerifyActivity extends BaseActivity implements View.OnClickListener {

	private ImageView head_image;
	private TextView login_toast;

	private CheckBox checkBoxGesture;
	private Button btn_login;
	private TextView textGesture;
	private TextView text_backpassword;
	private TextView textOther;
	private EditText edit_password;

	/**
	 * Preferences file "spName"; its "username" entry is the login name sent with the request, so
	 * it must be set before sendLogin runs.
	 */
	private SharedPreferences sp;
	private int blnAutoLogin = 1;
	private int blnRemindPas;
	private boolean isInput;
	/**
	 * Read once from the "onlyVerify" extra, default false. It decides both the success path and
	 * what the back button does.
	 */
	private boolean onlyVerify;

	/**
	 * Built in a field initializer, so the user id is read when the activity object is created,
	 * before onCreate. showInfo decodes the avatar from this path.
	 */
	String fileName = AppFileUtils.registerImageDir + "/"
			+ IpApplication.getInstance().getUserId_2() + "/user.jpg";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passwordverify);
		onlyVerify = getIntent().getBooleanExtra("onlyVerify", false);
		isInput = false;
		sp = super.getSharedPreferences("spName", Context.MODE_PRIVATE);
		// initRes must run first, since setLinstener and showInfo both use the views it looks up.
		initRes();
		setLinstener();
		showInfo();
		updateStatusBar(findViewById(R.id.layout), 0, true);
	}

	private void initRes() {
		head_image = (ImageView) findViewById(R.id.head_image);
		login_toast = (TextView) findViewById(R.id.login_toast);
		checkBoxGesture = (CheckBox) findViewById(R.id.checkBoxGesture);
		textGesture = (TextView) findViewById(R.id.textGesture);
		btn_login = (Button) findViewById(R.id.btn_login);
		text_backpassword = (TextView) findViewById(R.id.text_backpassword);
		textOther = (TextView) findViewById(R.id.textOther);

		edit_password = (EditText) findViewById(R.id.edit_password);
	}

	private void setLinstener() {
		btn_login.setOnClickListener(this);
		text_backpassword.setOnClickListener(this);
		textOther.setOnClickListener(this);
		// The checkbox only recolours its label here; its checked state is read later in
		// onPostHandle to decide whether to set up the gesture grid.
		checkBoxGesture
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Tracker.onCheckedChanged(buttonView, isChecked);
						if (isChecked) {
							textGesture.setTextColor(getResources().getColor(
									R.color.verify_blue));
						} else {
							textGesture.setTextColor(getResources().getColor(
									R.color.color_6));
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_login:
			sendLogin();
			break;
		// Full sign-out: ends the session, closes the module screens, clears the token and opens
		// the login screen with gridtype "1". The other activities are closed and this one
		// finishes.
		case R.id.textOther:
			logOut();
			GzqInterface.gzqLogOut();
			MelridexInterface.removeAllActivity();
			NetEncryptUtil.clearToken2();
			IpApplication.getInstance().setRealNameState("2");

			intent = new Intent(PasswordVerifyActivity.this,
					LoginActivity.class);
			intent.putExtra("gridtype", "1");

			startActivity(intent);
			IpApplication.getInstance().clearOpenModuleExtraParams();
			IpApplication.getInstance().killOtherActivities(
					LoginActivity.getInstance());
			PasswordVerifyActivity.this.finish();
			break;

		// Same sign-out as the textOther link, except that the current user id is also passed to
		// the login screen as gridtype_userid.
		case R.id.text_backpassword:
			logOut();
			GzqInterface.gzqLogOut();
			NetEncryptUtil.clearToken2();
			MelridexInterface.removeAllActivity();
			IpApplication.getInstance().setRealNameState("2");
			intent = new Intent(PasswordVerifyActivity.this,
					LoginActivity.class);
			intent.putExtra("gridtype", "1");
			intent.putExtra("gridtype_userid", IpApplication.getInstance()
					.getUserId_2());
			startActivity(intent);
			IpApplication.getInstance().clearOpenModuleExtraParams();
			IpApplication.getInstance().killOtherActivities(
					LoginActivity.getInstance());
			PasswordVerifyActivity.this.finish();
			break;
		default:
			break;
		}
	}

	private void showInfo() {
		String userNameStr = IpApplication.getInstance().getUserName();
		// Falls back to the saved username when the application has none, whether it is null or
		// empty; the label may end up empty.
		if (userNameStr == null || userNameStr.equals("")) {
			userNameStr = getSharedPreferences("spName", 0).getString(
					"username", "");

		}
		login_toast.setText(userNameStr);

		File f = new File(fileName);
		// decodeFile returns null when the file is missing or unreadable, so the default head
		// drawable is used instead.
		Bitmap bm = BitmapFactory.decodeFile(fileName);
		if (bm != null) {

			head_image.setImageBitmap(bm);// 设置Bitmap
		} else {
			head_image.setBackgroundResource(R.drawable.head_new);
		}

	}

	private void sendLogin() {
		String password = edit_password.getText().toString();
		// getText().toString() does not return null, so in practice this only catches an empty
		// field; a password of spaces is still sent.
		if (password == null || "".equals(password)) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
		} else {
			// The progress dialog is shown only if it is not already up; onPostHandle dismisses it
			// when the reply arrives.
			if ((mPopupDialog != null) && !(mPopupDialog.isShowing()))
				mPopupDialog.show();
			RequestSender rs = new RequestSender(this, mHandler, this);

			Map<String, String> params = new HashMap<String, String>();
			// The login name comes from the saved "username" preference, which can differ from the
			// name shown in login_toast. It is "" if never saved.
			String loginname = sp.getString("username", "");

			params.put("loginName", loginname);
			// Only the salted MD5 of the password is sent. The type 37 passed below is the id that
			// onPostHandle matches the reply on.
			params.put("password", Md5Util.md5Salted(password));
			params.put("loginType", "4");
			rs.sendEncryptedRequest(37, params);

		}
	}

	@Override
	public void onPostHandle(int type, Object param, boolean isSuccess,
			int errState) {
		super.onPostHandle(type, param, isSuccess, errState);
		// The dialog is dismissed before the success check, so it also closes when the request
		// fails.
		if ((mPopupDialog != null) && (mPopupDialog.isShowing()))
			mPopupDialog.dismiss();
		if (isSuccess) {
			switch (type) {

			case 37:

				JSONObject data = (JSONObject) param;

				// optInt yields 0 when the field is missing. Such a reply matches none of the
				// branches, so the screen stays open with no message.
				int resultFlag = data.optInt("resultFlag");
				if (resultFlag == 2) {
					isInput = false;

					Toast.makeText(this,
							this.getResources()
									.getString(R.string.login_user_not),
							Toast.LENGTH_LONG).show();

				} else if (resultFlag == 3) {
					isInput = false;

					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.login_register_fail),
							Toast.LENGTH_LONG).show();

				} else if (resultFlag == 1) {
					// Both modes store the same session data first; they differ only in what
					// happens after the gesture check.
					if (onlyVerify) {
						IpApplication.getInstance().setCurTokenStatus(
								IpApplication.TokenStatus_NO);
						// optString turns missing reply fields into empty strings rather than
						// null.
						NetEncryptUtil.setToken2(data.optString("token"),
								data.optString("encryptToken"));
						IpApplication.getInstance().setUserId(
								data.optString("userId"));
						ProtocolUtils.saveAgreeInfo(this,
								data.optString("agreeinfo"));
						RegisterPrefs.flagG = false;
						if (checkBoxGesture.isChecked()) {
							PreferenceUtil.putValue(this, "VerifyType", "1");
							// The grid password is kept per login name, in preferences named
							// "setting_date_" plus the session login name. A blank value means
							// none is set yet, so the setup screen opens. RESULT_OK is still
							// returned to the caller.
							String gridpassword = this.getSharedPreferences(
									"setting_date_"
											+ IpApplication.getInstance()
													.getSessionLoginName(),
									Context.MODE_PRIVATE).getString(
									"gridpassword", "");
							if (GridLaunchRouter.isBlank(gridpassword)) {
								Intent i = new Intent(this,
										GridInputActivity.class);
								startActivity(i);
							}
							setResult(RESULT_OK);
							finish();
						} else {
							setResult(RESULT_OK);
							finish();
						}
					} else {
						IpApplication.getInstance().setCurTokenStatus(
								IpApplication.TokenStatus_NO);
						NetEncryptUtil.setToken2(data.optString("token"),
								data.optString("encryptToken"));
						IpApplication.getInstance().setUserId(
								data.optString("userId"));

						ProtocolUtils.saveAgreeInfo(this,
								data.optString("agreeinfo"));
						RegisterPrefs.flagG = false;
						if (checkBoxGesture.isChecked()) {
							PreferenceUtil.putValue(this, "VerifyType", "1");
							String gridpassword = this.getSharedPreferences(
									"setting_date_"
											+ IpApplication.getInstance()
													.getSessionLoginName(),
									Context.MODE_PRIVATE).getString(
									"gridpassword", "");

							Intent i = null;
							// If no grid password is saved, grid setup opens; otherwise the main
							// screen opens in a new task. With the box unchecked, no screen is
							// started here.
							if (GridLaunchRouter.isBlank(gridpassword)) {
								i = new Intent(this, GridInputActivity.class);
							} else {
								i = new Intent(this, NewMainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							startActivity(i);
						}

						finish();
						// The verifyId extra defaults to 0 and becomes the message's what value;
						// it is sent after finish() is called.
						IpApplication.getInstance().getVerifyHandler()
								.sendEmptyMessage(
										getIntent().getIntExtra("verifyId", 0));
					}
				}
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case 37:
				// If request 37 fails, the user id is reset to the value returned by getUserIdStr.
				IpApplication.getInstance().setUserId(
						IpApplication.getInstance().getUserIdStr());
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In verify-only mode, back just cancels. Otherwise it closes the module screens and opens
		// the main screen with the INPUT_PAS_WRONG extra.
		if (onlyVerify) {
			setResult(RESULT_CANCELED);
			finish();
		} else {
			MelridexInterface.removeAllActivity();
			Intent intent = new Intent(this, NewMainActivity.class);
			intent.putExtra("INPUT_PAS_WRONG", "INPUT_PAS_WRONG");
			startActivity(intent);
			finish();
		}
		// Runs in both branches, so the open-module parameters are always dropped when leaving
		// with back.
		IpApplication.getInstance().clearOpenModuleExtraParams();
	}

}
