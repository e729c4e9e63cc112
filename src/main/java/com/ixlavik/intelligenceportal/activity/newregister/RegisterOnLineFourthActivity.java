/*
 * Final step of online registration: the user enters and confirms a password, and the done button
 * sends one of three server requests chosen by the register type from the launching intent. Type
 * 10 changes the password (41), then activates the account with the invite code (2620), then logs
 * in (37). Type 9999 sends the new password with a new phone number (2351) and then opens the
 * login screen. Every other type registers the user (501) from values saved earlier in
 * RegisterPrefs and the "data" shared preferences, then logs in unless RegisterPrefs.flagH sends
 * it to AuthorityNetActivity instead. The request codes are split between the two onPostHandle
 * overloads, which both dismiss the shared progress dialog before branching.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Context;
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
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.KeyboardUtil;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.agreement.RegisterTypeTitles;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityNetActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterOnLineFourthActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText edit_repassword, edit_password;
	private Button btn_done;
	private TextView text_title, text_username, text_loginname;
	private RelativeLayout relate, btn_left;

	/**
	 * Built in onCreate with the activity's handler and the activity itself; every request here
	 * goes through its sendEncryptedRequest with a numeric code.
	 */
	private RequestSender httpManger;
	/**
	 * Chooses both the header and which request the done button sends; it is 0 when the extra is
	 * missing, which falls to the default branch of initRes and to request 501.
	 */
	private int registerType;
	private String accountIdNumber;// 激活用户用
	private String activeCode;// 激活用户用
	private String registerTel;
	/**
	 * Added to the 501 request only when bindType is "13".
	 */
	private String partnerFlowNo;
	/**
	 * bindType "0" adds socialNum as "sbzh", "13" adds partnerFlowNo and "20" adds idType to the
	 * 501 request.
	 */
	private String bindType, socialNum;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register_fourth);
		IpApplication.isRegister = true;
		httpManger = new RequestSender(this, mHandler, this);
		Intent intent = getIntent();
		registerType = intent.getIntExtra("register_type", 0);
		registerTel = intent.getStringExtra("register_tel");
		bindType = intent.getStringExtra("register_bind_type");
		activeCode = intent.getStringExtra("activeCode");
		accountIdNumber = intent.getStringExtra("accountIdNumber");
		partnerFlowNo =intent.getStringExtra("partnerFlowNo");
		socialNum = intent.getStringExtra("REGISTER_SOCIAL_NUM");

		initRes();
		updateStatusBar(this.findViewById(R.id.layout),this.getResources().getColor(R.color.titlebar_bgcolor),true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
	}
	
	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_username = (TextView) findViewById(R.id.text_username);
		text_loginname = (TextView) findViewById(R.id.text_loginname);
		edit_password = (EditText) findViewById(R.id.edit_password);
		edit_repassword = (EditText) findViewById(R.id.edit_repassword);
		btn_done = (Button) findViewById(R.id.btn_done);
		relate = (RelativeLayout) findViewById(R.id.relate);

		// Every branch adds the step header with the same first argument 3 and differs only in its
		// step list and title: the NFC list for 7, the invite-code list for 10, and the real-name
		// list for 13 to 21, 100 and 9999.
		if (registerType==7) {
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getNfcSteps()));
			text_title.setText("市民卡NFC认证");
		}else if (registerType==10) {
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getInviteCodeSteps()));
			text_title.setText("邀请码认证");
		}else if(registerType == 14){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("联通实名认证");
		}else if(registerType == 15){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("电信实名认证");
		}else if(registerType == 13){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("银联卡实名认证");
		}else if(registerType == 16){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("支付宝实名认证");
		}else if(registerType == 17){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("移动实名认证");
		}else if(registerType == 18){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("人脸识别认证");
		}else if(registerType == 19){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("常住人口人脸识别");
		}else if(registerType == 20){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("港澳台/外籍人士认证");
		}else if(registerType == 100){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("手机实名认证");
		}else if(registerType == 21){
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("公安部实名认证");
		}else if(registerType ==  9999){
			relate.addView(HeaderViewFactory.createStepView(this, 3, AppConfig.getInstance().getRealNameSteps()));
			text_title.setText("更换账号");
		}else {
			// Any other type takes its title from the RegisterTypeTitles map keyed by
			// registerType, with the default step list.
			text_title.setText((CharSequence) RegisterTypeTitles.getInstance().getTitles().get(registerType));
			relate.addView(HeaderViewFactory.createStepView(this,
					3, AppConfig.getInstance().getDefaultSteps()));
		}


		// The user name comes from RegisterPrefs, filled by earlier steps, while the login name
		// shown is the phone number from the intent.
		text_username.setText(RegisterPrefs.getInstance(this).getUserName());
		text_loginname.setText(registerTel);

		btn_left.setOnClickListener(this);
		btn_done.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			if (ClickFilter.isFastClick()) {
				return;
			}
			KeyboardUtil.hideKeyboard(this);
			finish();
			break;
		case R.id.btn_done:
			// The network check runs before the fast-click filter, so an offline tap shows the
			// toast and sends nothing.
			if (!NetworkUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
				return;
			}
			if (ClickFilter.isFastClick()) {
				return;
			}
			// Only after both password fields pass does the type pick the request: 10 starts the
			// 41, 2620, 37 chain, 9999 sends 2351 and every other value sends 501.
			if (checkPassword()) {
				if (registerType==10) {
					sendModifyUserPassword();
				}else if(registerType ==  9999){
					sendModifyUserPwdForUnusedPhone();
				}else {
					sendRegisterUserNew();
				}
			}
			break;
		}
	}

	private void sendModifyUserPwdForUnusedPhone() {

		Map<String, String> param = new HashMap<String, String>();
		String newPwd = edit_password.getText().toString();
		RegisterPrefs prefs = RegisterPrefs.getInstance(IpApplication.getInstance());
		// Reloads the user id saved under "Register_backPasswordUserId" into the shared
		// RegisterPrefs instance, falling back to "", and makes it the application's current user
		// id before the request is built.
		prefs.backPasswordUserId = prefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("Register_backPasswordUserId", "");
		String userId = prefs.backPasswordUserId;
		IpApplication.getInstance().setUserId(userId);
		// Concatenating "" turns a null registerTel into the text "null" rather than a null map
		// value.
		param.put("newPwd", newPwd + "");
		param.put("newMobile", registerTel + "");

		httpManger
				.sendEncryptedRequest(
						2351,
						param);
		// Unlike the other senders, this one shows the progress dialog after the request is sent;
		// the five-argument onPostHandle dismisses it.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

	}

	/**
	 * Each preference read refreshes a field of the shared RegisterPrefs instance from the "data"
	 * file with "" as the default, so a key never written arrives as an empty string.
	 */
	private void sendRegisterUserNew() {
		String idNumber = RegisterPrefs.getInstance(this).getIdNumber();
		String userName = RegisterPrefs.getInstance(this).getUserName();
		String regType = RegisterPrefs.getInstance(this).getRegType();
		RegisterPrefs citizenCardPrefs = RegisterPrefs.getInstance(this);
		citizenCardPrefs.citizenCard = citizenCardPrefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("Register_CitizenCard", "");
		String citizenCard = citizenCardPrefs.citizenCard;
		RegisterPrefs bindingAccountPrefs = RegisterPrefs.getInstance(this);
		bindingAccountPrefs.bindingAccount = bindingAccountPrefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("Register_BindingAccount", "");
		String bindingAccount = bindingAccountPrefs.bindingAccount;
		RegisterPrefs bindingPasswordPrefs = RegisterPrefs.getInstance(this);
		bindingPasswordPrefs.bindingPassword = bindingPasswordPrefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("Register_BindingPassword", "");
		String bindingPassword = bindingPasswordPrefs.bindingPassword;
		RegisterPrefs idTypePrefs = RegisterPrefs.getInstance(this);
		idTypePrefs.idType = idTypePrefs.context.getSharedPreferences("data", Context.MODE_PRIVATE)
				.getString("Register_idType", "");
		String idType = idTypePrefs.idType;
		// Validation returns before the dialog is shown, so a missing ID number, name or required
		// citizen card sends nothing.
		if (idNumber == null || "".equals(idNumber)) {
			Toast.makeText(this, "身份证不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if (userName == null || "".equals(userName)) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_LONG).show();
			return;
		} else if ("1".equals(regType)
				&& (citizenCard == null || "".equals(citizenCard))) {
			Toast.makeText(this, "市民卡号不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("regType", regType);
		param.put("bindType", bindType);
		param.put("userName", userName);
		param.put("password", edit_password.getText().toString());
		param.put("idNumber", idNumber);
		if ("0".equals(bindType)){
			param.put("sbzh", socialNum);
		}
		// Any regType other than "1" sends an empty citizenCard.
		if ("1".equals(regType))
			param.put("citizenCard", citizenCard);
		else
			param.put("citizenCard", "");
		// Example: regType "3" gives realNameState "1" and registerChannel "2", "2" gives "1" and
		// "1", and "1", "0" or a null regType gives "0" and "0".
		if("3".equals(regType)){
			param.put("realNameState", "1");
			param.put("registerChannel", "2");
		}else if("2".equals(regType)){
			param.put("realNameState", "1");
			param.put("registerChannel", "1");
		}else{
			param.put("realNameState", "0");
			param.put("registerChannel", "0");
		}
		param.put("registerId", "");
		param.put("agreement", "0");

		// Only regType "0" adds the bound account, its password and the application's getUserId_2
		// as owner.
		if ("0".equals(regType)) {
			param.put("bindingAccount", bindingAccount);
			param.put("bindingPassword", bindingPassword);
			param.put("owner", IpApplication.getInstance().getUserId_2());// 所属人id
			param.put("ownerType", "0");// 所属人类型
			param.put("bindingVerification", "0");// 绑定验证
		}
		if ("13".equals(bindType)){
			param.put("partnerFlowNo",partnerFlowNo);
		}
		if ("20".equals(bindType)){
			param.put("idType", idType+"");
		}

		// The password goes into this request as typed, while sendLogin salts and hashes it; the
		// reply is handled under case 501 of the five-argument onPostHandle.
		httpManger.sendEncryptedRequest(
				501, param);
	}

	/**
	 * Runs the checks in order and stops at the first failure with a toast: for example "abc12"
	 * twice fails the six-character minimum, and "abc123" with "abc124" fails the match. Spaces
	 * count as characters, since nothing is trimmed.
	 */
	private boolean checkPassword() {
		boolean flag = false;
		if (edit_password.getText() == null
				|| "".equals(edit_password.getText().toString())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		}else if (edit_repassword.getText() == null
				|| "".equals(edit_repassword.getText().toString())) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_LONG).show();
		}else if (edit_password.getText().toString().length()<6) {
			Toast.makeText(this, "请输入6-20位英文字母、数字或符号", Toast.LENGTH_LONG).show();
		}else if (!edit_password.getText().toString().equals(edit_repassword.getText().toString())) {
			Toast.makeText(this, "密码不一致", Toast.LENGTH_LONG).show();
		}else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onPostHandle(int requestCode, Object data, boolean isSuccess,
			int success, String errorMessage) {
		// Passes the reply to the base class's four-argument handler before the dialog is
		// dismissed.
		super.onPostHandle(requestCode, data, isSuccess, success);

		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		if (isSuccess) {
			switch (requestCode) {
			case 501:
				// Only a success value of 0 counts as registered; any other value shows the
				// failure toast.
				if(success == 0){
					BytedanceInterface.registerSuccess();
					Toast.makeText(this, "注册成功", Toast.LENGTH_LONG).show();
					// With flagH set, no login is sent and the authority screen is brought
					// forward, clearing the activities above it.
					if (RegisterPrefs.getInstance(this).flagH) {
						Intent i = new Intent(this,
								AuthorityNetActivity.class);
						i.putExtra("reopen",true);
						i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					} else {
						// The login name is the application's user id (the registration answer's), not registerTel.
						IpApplication.getInstance().setUserId(((JSONObject) data).optString("userId"));
						sendLogin(IpApplication.getInstance().getUserId_2(),
								edit_password.getText().toString());
					}
				}else {
					Toast.makeText(this, "注册失败", Toast.LENGTH_LONG).show();
				}
				break;
			case 2620:
				JSONObject jsonObject = (JSONObject) data;
				// A missing resultFlag reads as 0 through optInt, which matches no branch, so
				// nothing is shown.
				int resultFlag = jsonObject.optInt("resultFlag");
				if (resultFlag==1) {
					BytedanceInterface.registerSuccess();
					Toast.makeText(this, "认证成功", Toast.LENGTH_LONG).show();
					// This path starts AuthorityNetActivity without the reopen extra or the flags
					// used for case 501.
					if (RegisterPrefs.getInstance(this).flagH) {
						Intent i = new Intent(this, AuthorityNetActivity.class);
						startActivity(i);
					} else {
						IpApplication.getInstance().setUserId(jsonObject.optString("userId"));
						// The password is read again from the field, so it must still hold what
						// was sent in request 41.
						sendLogin(IpApplication.getInstance().getUserId_2(), edit_password.getText().toString());
					}
				}else if (resultFlag==2) {
					Toast.makeText(this, "邀请码错误", Toast.LENGTH_LONG).show();
				}else if (resultFlag==3) {
					Toast.makeText(this, "该认证用户不存在", Toast.LENGTH_LONG).show();
				}else if (resultFlag==4) {
					Toast.makeText(this, "用户已完成认证", Toast.LENGTH_LONG).show();
				}
				break;
			// Any successful 2351 reply opens the login screen without finishing this one, then
			// shows the server message if there is one.
			case 2351:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				if(errorMessage!=null && !errorMessage.equals(""))
					Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		} else {
			// For any failed request here, the only response is the server message, when
			// non-empty.
			if (errorMessage != null && !"".equals(errorMessage)) {
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * telphoneNumber receives getUserId_2 after the 501 or 2620 reply has set the user id, not the
	 * phone number.
	 */
	private void sendLogin(String telphoneNumber, String passWorld) {

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		Map<String, String> param = new HashMap<String, String>();

		// Stored on the application before the request, so it is set even if the login fails.
		IpApplication.getInstance().setLoginName(telphoneNumber);
		param.put("loginName", telphoneNumber);
		param.put("password", Md5Util.md5Salted(passWorld));
		param.put("loginType", "3");

		httpManger.sendEncryptedRequest(37, param);
	}

	/**
	 * Called only after request 41 succeeds with resultFlag 1; the ID number and activation code
	 * come from the launching intent.
	 */
	private void sendActiveUser() {

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		Map<String, String> param = new HashMap<String, String>();
		param.put("idNumber",InputValidator.formatIdNumber(accountIdNumber));
		param.put("activeCode", activeCode);
		param.put("phone", registerTel);

		httpManger.sendEncryptedRequest(2620, param);
	}

	/**
	 * Sends only the new password; the log line records the application's current user id
	 * alongside it.
	 */
	private void sendModifyUserPassword() {

		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

		Map<String, String> param = new HashMap<String, String>();

		param.put("password", edit_password.getText().toString());
		LogUtil.debug("LOGIN_RESET_PASSWORD", RegisterOnLineFourthActivity.class.getName()
				+ IpApplication.getInstance().getUserId_2());
		httpManger.sendEncryptedRequest(41, param);
	}

	@Override
	public void onPostHandle(int requestCode, Object data, boolean isSuccess,
			int success) {
		// Handles the login (37) and password-change (41) replies; the other request codes are
		// handled in the five-argument overload.
		super.onPostHandle(requestCode, data, isSuccess, success);
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}

		if (isSuccess) {
			switch (requestCode) {
			case 37:
				// Saves the login data, reloads synced data, copies typeS into typeQ, resets
				// VerifyType to "0" and clears registerPending before opening the main screen.
				LoginUtils.saveLoginStatus(this, data);
				DataSyncManager.getInstance().reloadAll(); // the home's module list, as the NFC registrations reload it
				RegisterPrefs.typeQ = RegisterPrefs.typeS;
				PreferenceUtil.putValue(this,
						"VerifyType",
						"0");
				RegisterPrefs.registerPending = false;
				Intent intent = new Intent(this, NewMainActivity.class);
				// FLAG_ACTIVITY_NEW_TASK starts the main screen in a new task; this activity is
				// not finished here.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				break;

			case 41:
				// A non-zero success value ends the chain silently, with no toast.
				if (success==0) {
					JSONObject jsonObject = (JSONObject) data;
					int resultFlag = jsonObject.optInt("resultFlag");
					if (resultFlag==1) {
						//密码修改成功后激活用户
						sendActiveUser();
					}else {
						Toast.makeText(this, "密码修改失败", Toast.LENGTH_LONG).show();
					}
				}
				break;
			default:
				break;
			}

		} else {

			// A failed login opens the login screen; failures of other codes get no handling here
			// beyond the base call.
			switch (requestCode) {
			case 37:
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			default:
				break;

			}
		}
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden after the base class has handled back.
		super.onBackPressed();
		KeyboardUtil.hideKeyboard(this);
	}
}
