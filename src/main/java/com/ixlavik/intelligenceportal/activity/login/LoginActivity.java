/*
 * Shows the login screen and drives password, face-verified and guest sign-in through
 * RequestSender, whose replies come back to the two onPostHandle overloads keyed by request code.
 * initRes fills the account field from the "spName" preferences; a remembered account is shown
 * masked while its real value stays in editActuralValue, which getUserName returns in place of the
 * visible text. Password login sends code 37, while face login chains 2353, an external
 * verification service, 2354 and 2356; both end in loign, which branches on resultFlag. On
 * success, intentToMain stores credentials and session data in the application singleton and opens
 * the next screen. Guest login (2990) ends in loadLocal, and the reply or failure of code 544 can
 * trigger auto-login when the saved flags ask for it.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alipay.mobile.android.verify.sdk.ServiceFactory;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.dialog.ProtocolUtils;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.activity.verification.VerificationSmsActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal.utils.NetManager;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.PortalInfoUtils;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal.utils.TokenGenerator;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.gird.SetGirdPasswordActivity;
import com.ixlavik.intelligenceportal.utils.history.SearchHistory;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.intelligenceportal_extends.VerifyTypeActivity;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Implements both the click and the touch listener, so the links and buttons send taps to onClick
 * and press feedback to onTouch below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * The "spName" preferences hold username, blnAutoLogin, blnRemindPas, loginout, the encrypted
	 * password entries and UNDERLINE_NAME_DFZ.
	 */
	private SharedPreferences sp;
	/**
	 * Progress dialog created by sendLogin and sendFaceLogin; the end of either onPostHandle
	 * overload dismisses it whatever the request code.
	 */
	private Dialog loginDialog;
	/**
	 * Sender built once in onCreate and used by the face-login steps; password and guest login
	 * create their own sender per request.
	 */
	private RequestSender http;

	private CheckBox check_auto, check_rem_password;
	/**
	 * Values kept in currentLoginType; intentToMain also passes them as the text "0" or "1" to
	 * setAutoLoginType.
	 */
	private final static int LOGIN_TYPE_PASSWORD = 0;
	private final static int LOGIN_TYPE_FACE = 1;

	private AutoCompleteTextView edit_name;
	private EditText edit_password;
	private Button btn_login, btn_facelogin;

	private ImageButton btnClearUsername, btnClearPassword; // 清空用户名和密码的按钮
	private TextView text_backpassword, text_visitor, text_register;

	private RelativeLayout layout_main;
	// 自动登录标识
	private int blnAutoLogin = 1;

	// 记住密码标识
	private int blnRemindPas;
	private int oldblnRemindPas;
	// 退出登录指定标记
	private int spLoginout;
	/**
	 * Partial wake lock acquired in onCreate and onResume, released in onPause and onDestroy, so
	 * it is held only while this screen is in front.
	 */
	private PowerManager.WakeLock wakeLock = null;
	private boolean isLoginGuest = true; // 游客登录标识
	/**
	 * When true, a successful login returns RESULT_OK to the caller instead of opening the main
	 * screen; onNewIntent refreshes it.
	 */
	private boolean isFromOther;
	private boolean isInput;
	/**
	 * Time in milliseconds of the last back press, used by onBackPressed for the two-press exit.
	 */
	private long backPressTime;
	// 门户网格配置
	private String gridtype;
	/**
	 * Compared in intentToMain with the logged-in user id to decide the grid password step.
	 */
	private String gridtype_userid;
	/**
	 * Reply of the last login whose resultFlag was 1 or 9; intentToMain reads it and does nothing
	 * while it is still null.
	 */
	private JSONObject jsonParams;

	// 登录账号自动补全控件的适配器
	private ArrayAdapter<String> arrayAdapter = null;
	// 缓存的真实登录账号
	private ArrayAdapter<String> arrayAdapterActual = null;
	/**
	 * True while the account field shows a masked saved account whose real value is in
	 * editActuralValue.
	 */
	private boolean isEditSavedValue = false;
	/**
	 * Lets the first text change of the account field pass without clearing it.
	 */
	private boolean isInit = true;
	private String editActuralValue = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ProtocolUtils.setIsRefused(true);
		ProtocolUtils.setCurrentModuleKey(null);
		http = new RequestSender(this, mHandler);
		// Lets other code post message 1 to mIntentHandler to finish the login here; onDestroy
		// removes it again.
		IpApplication.getInstance().setmLoginIntentHandler(mIntentHandler);
		setContentView(R.layout.login_new);

		// The extra defaults to true, so cookies are cleared unless the caller passes false.
		if (getIntent().getBooleanExtra("clearcookies", true)) {
			NetworkUtils.clearCookies();
		}
		//区分是高淳还是浦口
		if (IpApplication.getInstance().isGaoChun()) {
			((ImageView)findViewById(R.id.logo)).setBackgroundResource(R.drawable.logo_gaochun);
		}else if (IpApplication.getInstance().isPuKou()) {
			((ImageView)findViewById(R.id.logo)).setBackgroundResource(R.drawable.logo_pukou);
		}else {
			((ImageView)findViewById(R.id.logo)).setBackgroundResource(R.drawable.logo);
		}

		isInput = false;
		isFromOther = getIntent().getBooleanExtra("isFromOther", false);
		// Static reference behind getInstance; onDestroy clears it only if it still points to this
		// instance.
		loginActivity = this;
		sp = getSharedPreferences("spName", 0);
		// gridtype and gridtype_userid must be read before initRes, which branches on gridtype
		// when prefilling the fields.
		gridtype = getIntent().getStringExtra("gridtype");// 门户网格标记
		gridtype_userid = getIntent().getStringExtra("gridtype_userid");// 门户网格账号
		initRes();
		cliclEditName();
		// Reads isFromOther again through the same path used when an existing instance receives a
		// new intent.
		onNewIntent(getIntent());
		DataSyncManager.getInstance().clearCache();
		// 查询版本信息
		checkUpdateAppByAllQueryConfig();

		// 常亮服务
		if (null == wakeLock) {
			// PARTIAL_WAKE_LOCK keeps the CPU running but lets the screen turn off; the tag
			// "login" only labels the lock.
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "login");
			wakeLock.acquire();
		}
		/**
		 * 一些通知信息需要弹出确认对话框
		 */
		String tipinfo = getIntent().getStringExtra("tipinfo");
		// A "tipinfo" extra opens a confirmation screen on top of the login screen with the same
		// text.
		if (null != tipinfo) {
			Intent intent = new Intent(this, LoginConfirmTipActivity.class);
			intent.putExtra("tipinfo", tipinfo);
			startActivity(intent);
		}
		// 状态栏设置
		updateStatusBar(findViewById(R.id.layout), 0, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-acquires the lock released in onPause; the isHeld check avoids a second acquire.
		IpApplication.isRegister = false;
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	public void onPause() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		super.onPause();
	}

	private static LoginActivity loginActivity;

	/**
	 * Returns the most recently created instance, or null once it has been destroyed.
	 */
	public static LoginActivity getInstance() {
		if (loginActivity != null)
			return loginActivity;
		return null;

	}

	/**
	 * Set in onPostHandle just before loign runs (37 gives password, 2356 gives face), so loign
	 * and intentToMain see the type of the reply being handled.
	 */
	private int currentLoginType = LOGIN_TYPE_PASSWORD;

	private void initRes() {
		edit_name = (AutoCompleteTextView) findViewById(R.id.edit_name);
		// AutoCompleteTextView; after a suggestion is picked it may hold masked text, so read the
		// account through getUserName.
		edit_name.setThreshold(1); // 1个字就开始在下面给出联想

		edit_password = (EditText) findViewById(R.id.edit_password);

		check_auto = (CheckBox) findViewById(R.id.check_auto);
		check_rem_password = (CheckBox) findViewById(R.id.check_remb_password);
		btn_login = (Button) findViewById(R.id.btn_login);
		text_backpassword = (TextView) findViewById(R.id.text_backpassword);
		text_visitor = (TextView) findViewById(R.id.text_visitor);
		text_register = (TextView) findViewById(R.id.text_register);
		btnClearUsername = (ImageButton) findViewById(R.id.btn_clearusername);
		btnClearPassword = (ImageButton) findViewById(R.id.btn_clearpassword);
		btn_facelogin = (Button) findViewById(R.id.btn_facelogin);// 人脸登录

		layout_main = (RelativeLayout) findViewById(R.id.main);

		// 注册自动登录替换账号的监听
		edit_name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// arrayAdapterActual holds the unmasked accounts in the same order as the
					// masked suggestions, so the clicked position picks the real account; values
					// failing isValidLength are used as typed.
					String tempValue = arrayAdapterActual.getItem(position);
					if (PortalInfoUtils.isValidLength(tempValue)) {
						editActuralValue = tempValue;
						isEditSavedValue = true;
					} else {
						isEditSavedValue = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// 注册账号自动清空键控制显示和隐藏的监听
		edit_name.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is visible only while the field has focus and is not empty.
				if (s != null && s.length() != 0) {
					if (edit_name.isFocused()) {
						btnClearUsername.setVisibility(View.VISIBLE);
					} else {
						btnClearUsername.setVisibility(View.GONE);
					}
				} else {
					btnClearUsername.setVisibility(View.GONE);
				}
				// 如果是替换账号的补全，要清除真正的登录账号和屏蔽显示的登录账号焦点切换的位数不一致
				if (isEditSavedValue && !isInit) {
					isEditSavedValue = false;
					if (s.length() != 0) {
						edit_name.setText("");
						btnClearUsername.setVisibility(View.GONE);
					}
				}
				// The first change, such as the prefill done later in initRes, only clears isInit,
				// so the prefilled masked account survives.
				if (isInit) {
					isInit = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 注册密码自动清空键控制显示和隐藏的监听
		edit_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same visibility rule as for the account field: visible only when focused and not
				// empty.
				if (s != null && s.length() != 0) {
					if (edit_password.isFocused()) {
						btnClearPassword.setVisibility(View.VISIBLE);
					} else {
						btnClearPassword.setVisibility(View.GONE);
					}
				} else {
					btnClearPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 注册账号监听
		edit_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Recomputes the clear button when focus moves, since text changes alone do not
				// fire on focus loss.
				if (hasFocus) {
					Editable s = edit_name.getText();
					if (s != null && s.length() != 0) {
						btnClearUsername.setVisibility(View.VISIBLE);
					} else {
						btnClearUsername.setVisibility(View.GONE);
					}
				} else {
					btnClearUsername.setVisibility(View.GONE);
				}
			}
		});
		// 注册密码监听
		edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Editable s = edit_password.getText();
					if (s != null && s.length() != 0) {
						btnClearPassword.setVisibility(View.VISIBLE);
					} else {
						btnClearPassword.setVisibility(View.GONE);
					}
				} else {
					btnClearPassword.setVisibility(View.GONE);
				}
			}
		});

		// 注册全层布局点击事件，用来屏蔽键盘
		layout_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the background moves focus to the logo and hides the soft keyboard; any
				// failure is printed and ignored.
				try {
					edit_password.clearFocus();
					edit_name.clearFocus();
					View view_forfoce = findViewById(R.id.logo);
					view_forfoce.requestFocus();
					InputMethodManager inputMan = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (inputMan.isActive() && getCurrentFocus() != null) {
						inputMan.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// Initial focus goes to the logo and the layout rather than a text field, so the keyboard
		// does not open on start.
		View view_forfoce = findViewById(R.id.logo);
		view_forfoce.requestFocus();
		layout_main.requestFocus();

		btn_login.setOnClickListener(this);
		btn_facelogin.setOnClickListener(this);
		text_register.setOnClickListener(this);
		text_backpassword.setOnClickListener(this);
		text_visitor.setOnClickListener(this);

		// Touch listeners only change the link colors; onTouch returns false, so the click still
		// reaches onClick.
		text_backpassword.setOnTouchListener(this);
		text_visitor.setOnTouchListener(this);
		text_register.setOnTouchListener(this);
		btnClearUsername.setOnClickListener(this);
		btnClearPassword.setOnClickListener(this);

		// 门户网格配置
		if (gridtype != null && !"".equals(gridtype)) {

			// Grid type "0" reads both saved flags but forces spLoginout to 1, so the 544 handler
			// ticks the boxes and resets "loginout" without sending a login.
			if ("0".equals(gridtype)) {
				blnAutoLogin = sp.getInt("blnAutoLogin", 1);
				blnRemindPas = sp.getInt("blnRemindPas", 1);
				oldblnRemindPas = blnRemindPas;
				// 标识之前退出登录
				spLoginout = 1;
				// In these flags 0 means on: blnRemindPas 0 means remember the account,
				// blnAutoLogin 0 means log in automatically.
				if (blnRemindPas == 0) {// 若记住密码
					check_rem_password.setChecked(true);

					// 预填充登录账号
					String tempValue = sp.getString("username", "");
					// An account passing isValidLength is shown masked while the real value goes
					// to editActuralValue; other values are shown as stored.
					if (PortalInfoUtils.isValidLength(tempValue)) {
						editActuralValue = tempValue;
						tempValue = PortalInfoUtils.maskIdOrPhone(tempValue);
						isEditSavedValue = true;
					}

					edit_name.setText(tempValue);
					Editable editable = edit_name.getText();
					Selection.setSelection(editable, editable.length());
				} else {
					edit_name.setText("");
					edit_password.setText("");
				}
			} else if ("1".equals(gridtype)) {
				edit_name.setText("");
				edit_password.setText("");
				check_auto.setChecked(false);
				check_rem_password.setChecked(false);
			}
		} else {
			blnRemindPas = sp.getInt("blnRemindPas", 1);// 记住密码
			oldblnRemindPas = blnRemindPas;
			// A saved "loginout" of 0 lets the 544 handler send an automatic login when auto-login
			// is on.
			spLoginout = sp.getInt("loginout", 0);
			if (blnRemindPas == 0) {

				// 预填充登录账号
				check_rem_password.setChecked(true);
				String tempValue = sp.getString("username", "");
				if (PortalInfoUtils.isValidLength(tempValue)) {
					editActuralValue = tempValue;
					tempValue = PortalInfoUtils.maskIdOrPhone(tempValue);
					isEditSavedValue = true;
				}

				edit_name.setText(tempValue);
				overridePendingTransition(R.anim.anim_del_enter, R.anim.anim_del_exit);
				Editable editable = edit_name.getText();
				Selection.setSelection(editable, editable.length());

			} else {
				edit_name.setText("");
				edit_password.setText("");
			}
		}
		// Ticking auto-login also ticks remember-password, whose own listener then sets
		// blnRemindPas to 0; unticking it leaves remember-password as it is. Calling setChecked
		// with the value the box already has does not fire the listener again.
		check_auto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					check_auto.setChecked(true);
					check_rem_password.setChecked(true);
					blnAutoLogin = 0;
					blnRemindPas = 0;
				} else {
					check_auto.setChecked(false);
					blnAutoLogin = 1;
				}
			}
		});
		// Unticking remember-password also unticks auto-login, whose listener sets blnAutoLogin
		// back to 1.
		check_rem_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					check_rem_password.setChecked(true);
					blnRemindPas = 0;
				} else {
					blnRemindPas = 1;
					check_auto.setChecked(false);
					check_rem_password.setChecked(false);
				}
			}
		});
	}

	/**
	 * Returns the real saved account while a masked value is shown, otherwise the typed text.
	 */
	public String getUserName() {
		if (isEditSavedValue) {
			return editActuralValue;
		}
		return edit_name.getText().toString();
	}

	@Override
	public void onClick(View v) {
		// Register and forgot-password need a network connection; the login buttons check only the
		// inputs before sending.
		switch (v.getId()) {
			case R.id.text_register://用户注册
				if (NetworkUtils.isNetworkConnected(this)) {
					RegisterPrefs.getInstance(this).flagH = false;
					startActivity(new Intent(this, RegisterTypeNewActivity.class));
					BytedanceInterface.registerButtonClick();
				} else {
					Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_SHORT).show();
				}
				break;
			// 密码
			case R.id.btn_login:
				isInput = true;
				isLoginGuest = false;
				if (getUserName() == null || "".equals(getUserName().toString())) {
					Toast.makeText(this, getResources().getString(R.string.login_name_notnull), Toast.LENGTH_LONG).show();
					return;
				} else if (edit_password.getText() == null || "".equals(edit_password.getText().toString())) {
					Toast.makeText(this, getResources().getString(R.string.login_password_notnull), Toast.LENGTH_LONG).show();
					return;
				}
				// Stores the account under "SaveUserName", the key setLoginNameAdapter reads, so
				// it appears in later suggestions; the password is sent as md5Salted of the typed
				// text.
				SearchHistory.getInstance(this);
				SearchHistory.saveSearchRecord("SaveUserName", getUserName());
				String tempAccount = InputValidator.encodeLoginName(getUserName());
				sendLogin(tempAccount, Md5Util.md5Salted(edit_password.getText().toString()));

				break;
			// 人脸
			case R.id.btn_facelogin:
				isInput = true;
				isLoginGuest = false;
				if (getUserName() == null || "".equals(getUserName().toString())) {
					Toast.makeText(this, getResources().getString(R.string.login_name_notnull), Toast.LENGTH_LONG).show();
					return;
				}
				SearchHistory.getInstance(this);
				SearchHistory.saveSearchRecord("SaveUserName", getUserName());
				// Face login needs only the account; the password comes from the verification
				// steps that follow.
				sendFaceLogin(InputValidator.encodeLoginName(getUserName()));

				break;

			case R.id.text_visitor:
				isLoginGuest = true;
				// The guest request is sent with token2 cleared, as the manual logins also do
				// before sending.
				NetEncryptUtil.clearToken2(); // 清除token2
				sendGuestLogin();
				break;
			case R.id.text_backpassword:
				if (NetworkUtils.isNetworkConnected(this)) {
					RegisterPrefs.getInstance(this).flagH = false;
					Intent intent1 = new Intent(this, BackPasswordActivity.class);
					startActivity(intent1);
				} else {
					Toast.makeText(this, "网络无法连接，请检查网络！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_clearusername:
				edit_name.setText("");
				break;
			case R.id.btn_clearpassword:
				edit_password.setText("");
				break;
		}
	}

	/**
	 * Handles a login reply from either code 37 or 2356 by resultFlag. Flags 2 to 5 and any other
	 * value other than 1 and 9 log a failure, clear isInput and show a message; 9 opens SMS
	 * verification; 1 calls intentToMain. Example: resultFlag 0 with an empty retMessage shows the
	 * generic login_other text.
	 */
	private void loign(Object data) {
		JSONObject jsonObject = (JSONObject) data;
		// In the single-demo mode a reply with data_type_cache 2 is ignored entirely.
		if (IpApplication.getInstance().isSingleDemo()) {
			int cacheType = jsonObject.optInt("data_type_cache", -1);
			if (cacheType == 2) {
				return;
			}
		}

		// Runs before the flag check, so it happens even for failed logins.
		IpApplication.getInstance().setUserIdStr(IpApplication.getInstance().getUserId_2());
		int resultFlag = jsonObject.optInt("resultFlag");
		String retMessage = jsonObject.optString("retMessage");
		// Flags 2, 3, 4 and 5 map to fixed messages and leave the session untouched.
		if (resultFlag == 2) {// 用户不存在
			RecordManager.getInstance(this).addLogin("loginFail",
					"登录失败");
			isInput = false;
			Toast.makeText(this, getResources().getString(R.string.login_user_not), Toast.LENGTH_LONG).show();
			return;
		} else if (resultFlag == 3) { // 未注册
			RecordManager.getInstance(this).addLogin("loginFail",
					"登录失败");
			isInput = false;
			Toast.makeText(this, getResources().getString(R.string.login_register_fail), Toast.LENGTH_LONG).show();
			return;
		} else if (resultFlag == 4) { // 未激活
			RecordManager.getInstance(this).addLogin("loginFail",
					"登录失败");
			isInput = false;
			Toast.makeText(this, getResources().getString(R.string.login_not_activated), Toast.LENGTH_LONG).show();
			return;
		} else if (resultFlag == 5) { // 系统故障
			RecordManager.getInstance(this).addLogin("loginFail",
					"登录失败");
			isInput = false;
			Toast.makeText(this, getResources().getString(R.string.login_system_error), Toast.LENGTH_LONG).show();
			return;
		} else if (resultFlag == 9) { // 需要短信验证
			// jsonParams is stored here so a later message 1 to mIntentHandler can finish the
			// login after SMS verification; token status is reset and the full reply goes to the
			// SMS screen as "userinfo".
			jsonParams = jsonObject;
			IpApplication.getInstance().setUserId(jsonObject.optString("userId"));
			BytedanceInterface.setUserUniqueID(IpApplication.getInstance().getUserId_2());
			if (currentLoginType == LOGIN_TYPE_FACE){
				BytedanceInterface.loginSuccess("刷脸登录");
			}else if (currentLoginType == LOGIN_TYPE_PASSWORD){
				BytedanceInterface.loginSuccess("账号密码登录");
			}
			NetEncryptUtil.clearToken2(); // 清除token2
			IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);
			Intent intent = new Intent(this, VerificationSmsActivity.class);
			intent.putExtra("userinfo", jsonObject.toString());
			startActivity(intent);
			return;
		} else if (resultFlag == 1) { // 登录成功
			// jsonParams must be set before intentToMain, which reads it; exceptions from the
			// analytics calls are printed so they cannot stop navigation.
			jsonParams = jsonObject;
			try {
				BytedanceInterface.setUserUniqueID(jsonObject.optString("userId"));
				if (currentLoginType == LOGIN_TYPE_FACE){
					BytedanceInterface.loginSuccess("刷脸登录");
				}else if (currentLoginType == LOGIN_TYPE_PASSWORD){
					BytedanceInterface.loginSuccess("账号密码登录");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			intentToMain();
			return;
		} else { // 登录失败
			// Prefers the server's retMessage and falls back to a fixed text when it is null or
			// empty.
			RecordManager.getInstance(this).addLogin("loginFail",
					"登录失败");
			isInput = false;
			if (retMessage != null && !retMessage.equals("")) {
				Toast toast = Toast.makeText(this, retMessage, Toast.LENGTH_LONG);
				toast.show();
			} else {
				Toast.makeText(this, getResources().getString(R.string.login_other), Toast.LENGTH_LONG).show();
			}
			return;
		}

	}

	/**
	 * Handles replies to code 37 (password login) and 544 (version information); both dialogs are
	 * dismissed at the end for every code.
	 */
	@Override
	public void onPostHandle(int requestCode, Object data, boolean isOk, int errorCode) {
		super.onPostHandle(requestCode, data, isOk, errorCode);
		if (isOk) {
			switch (requestCode) {
				case 37:// 账号密码登录
					currentLoginType = LOGIN_TYPE_PASSWORD;
					loign(data);
					break;
				case 544:// 版本检查
					JSONObject jsonObject = (JSONObject) data;
					String url = jsonObject.optString("downloadpath");
					double curVersion = jsonObject.optDouble("curVersion");
					String versionName = jsonObject.optString("versionName");
					IpApplication.serverVersionCode = curVersion;
					String remark = jsonObject.optString("remark");
					String upgradeFlag = jsonObject.optString("upgradeFlag");
					// An update screen is shown only when the server version is higher; in that
					// case no auto-login is sent. Example: versionCode 3.0 and curVersion 3.1 open
					// UpdDialogActivity; 3.1 against 3.1 goes on to the auto-login check.
					if (IpApplication.versionCode < curVersion) {
						Intent intent2 = new Intent(LoginActivity.this, UpdDialogActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.putExtra("remark", remark);
						intent2.putExtra("url", url);
						intent2.putExtra("upgradeFlag", upgradeFlag);
						intent2.putExtra("versionName", versionName);
						startActivity(intent2);
					} else {
						// Auto-login sends the current field values and writes "loginout" 0, so
						// later launches may auto-login too.
						if (blnAutoLogin == 0) {
							check_rem_password.setChecked(true);
							check_auto.setChecked(true);
							if (spLoginout == 0) {
								sendLogin(InputValidator.encodeLoginName(getUserName()), Md5Util.md5Salted(edit_password.getText().toString()));
							}
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("loginout", 0);
							editor.commit();
						}
					}
					break;
				default:
					break;

			}
		} else {
			switch (requestCode) {
				case 544:
					// A failed version check takes the same auto-login path, so it does not block
					// the automatic login.
					if (blnAutoLogin == 0) {
						check_rem_password.setChecked(true);
						check_auto.setChecked(true);
						if (spLoginout == 0) {
							sendLogin(InputValidator.encodeLoginName(getUserName()), Md5Util.md5Salted(edit_password.getText().toString()));
						}

						SharedPreferences.Editor editor = sp.edit();
						editor.putInt("loginout", 0);
						editor.commit();
					}
					break;
				// A transport failure of the password login is logged and shown; the dialogs are
				// closed below.
				case 37:
					RecordManager.getInstance(this).addLogin("loginFail",
							"登录失败");
					Toast.makeText(this, "连接失败", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
		// Runs for every request code and outcome, so a reply never leaves a progress dialog open.
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/**
	 * Completes a login from jsonParams: stores credentials and preferences, copies reply fields
	 * into the application singleton, sets token2, picks the next screen, then restarts networking
	 * and logs success.
	 */
	private void intentToMain() {

		if (jsonParams == null) {
			return;
		}
		JSONObject jsonObject = jsonParams;
		// Must run while the account field still holds the login account, as deleteUndeLineInfo
		// compares against it.
		deleteUndeLineInfo();// 清除线下注册的临时文件

		Intent intent;
		SharedPreferences.Editor editor = sp.edit();
		ProtocolUtils.setIsRefused(false);

		// Both flags are forced to 0, so the block below always runs and the saved preferences
		// turn remember and auto-login on for next time.
		blnRemindPas = 0;
		blnAutoLogin = 0;
		if (blnRemindPas == 0) {
			// For face login the typed password is not used for the session key; facePassword
			// saved by requestFaceLogin is encrypted instead.
			String ps = edit_password.getText().toString();
			if (currentLoginType == LOGIN_TYPE_PASSWORD) {

				editor.putString(AppConstants.sessionLoginKey, CipherUtil.encrypt(Md5Util.md5Salted(ps), AppConstants.defaultKey)); // 密码储存
			} else if (currentLoginType == LOGIN_TYPE_FACE) {

				editor.putString(AppConstants.sessionLoginKey, CipherUtil.encrypt(facePassword, AppConstants.defaultKey)); // 密码储存
			}

			IpApplication.getInstance().setAutoLoginType("" + currentLoginType); // 设置自动登陆的方式

			// Writes four more entries: "password" and password4Key hold an encrypted random UUID,
			// passwordKey holds the doubly hashed password under a doubly hashed key, and
			// password3Key the singly hashed password under a singly hashed key.
			editor.putString("password", CipherUtil.encrypt(UUID.randomUUID().toString(), AppConstants.defaultKey));
			editor.putString(AppConstants.passwordKey,
					CipherUtil.encrypt(Md5Util.md5Salted(Md5Util.md5Salted(ps)), Md5Util.md5Salted(Md5Util.md5Salted(AppConstants.defaultKey))));
			editor.putString(AppConstants.password3Key, CipherUtil.encrypt(Md5Util.md5Salted(ps), Md5Util.md5Salted(AppConstants.defaultKey)));
			editor.putString(AppConstants.password4Key,
					CipherUtil.encrypt(UUID.randomUUID().toString(), Md5Util.md5Salted(AppConstants.defaultKey)));
		}
		// 保存用户上次登录的账号
		editor.putString("username", getUserName());
		editor.putInt("blnAutoLogin", blnAutoLogin);
		editor.putInt("blnRemindPas", blnRemindPas);
		editor.commit();
		// Copies the session and identity fields of the reply into the application singleton;
		// optString gives an empty string for missing keys.
		IpApplication.getInstance().setUserId(jsonObject.optString("userId"));// 用户标识id
		IpApplication.getInstance().setSessionToken(jsonObject.optString("sessionToken"));
		IpApplication.getInstance().setSessionRandom(jsonObject.optString("sessionRandom"));
		IpApplication.getInstance().setSessionLoginName(jsonObject.optString("loginName"));
		
		// 隐私授权处理
		ProtocolUtils.saveAgreeInfo(this, jsonObject.optString("agreeinfo"));
		IpApplication.getInstance().setIsRoleAuth(jsonObject.optString("isRoleAuth"));
		IpApplication.getInstance().setTelPhone(jsonObject.optString("mobile"));
		IpApplication.getInstance().setIdNumber(jsonObject.optString("idNumber"));
		IpApplication.getInstance().setRealNameState(jsonObject.optString("realNameState"));
		IpApplication.getInstance().setHasLianTong(jsonObject.optString("hasLianTong"));

		IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);
		IpApplication.getInstance().setDevelopFlag(jsonObject.optString("developFlag"));
		IpApplication.getInstance().setIdType(jsonObject.optString("idType"));
		// 设置token2、encryptToken2
		NetEncryptUtil.setToken2(jsonObject.optString("token"), jsonObject.optString("encryptToken"));
		// 处理网格
		IpApplication.getInstance().setSqured(jsonObject.optString("squred"));
		// 处理网格存储
		String fileName = "setting_date_" + IpApplication.getInstance().getSessionLoginName();
		SharedPreferences sp2 = this.getSharedPreferences(fileName, 0);
		SharedPreferences.Editor ed = sp2.edit();
		ed.putString("gridpassword", IpApplication.getInstance().getSqured());
		ed.commit();
		// Starts the messaging service and closes every other activity except this one before
		// navigating.
		IpApplication.getInstance().startXmppService();
		IpApplication.getInstance().killOtherActivities(this);// 关闭掉其他activity
		RegisterPrefs.flagX = true;
		RegisterPrefs.typeQ = RegisterPrefs.typeR;

		AppConstants.urlK = IpApplication.getInstance().getUserId_2();
		IpApplication.MY_NICKNAME = jsonObject.optString("userName");
		IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);

		// With no VerifyType saved and a non-empty grid password, VerifyType becomes "1", which
		// makes the check below skip VerifyTypeActivity.
		if ((PreferenceUtil.getValue(LoginActivity.this, "String", "VerifyType") == null || "".equals(PreferenceUtil.getValue(LoginActivity.this, "String", "VerifyType")))
				&& IpApplication.getInstance().getSqured() != null && !"".equals(IpApplication.getInstance().getSqured())) {
			PreferenceUtil.putValue(this, "VerifyType", "1");
		}

		// 处理网格跳转账号
		if ("0".equals(gridtype) && !"2".equals(jsonObject.optString("realNameState")) && gridtype_userid != null && IpApplication.getInstance().getUserId_2().equals(gridtype_userid)) {
			Intent new_intent = new Intent(this, NewMainActivity.class);
			startActivity(new_intent);
			intent = new Intent(getApplicationContext(), SetGirdPasswordActivity.class);
			intent.putExtra("isMod", "1");
			intent.putExtra("fromLogin", "1");
			startActivity(intent);
		} else if (isFromOther) {
			isFromOther = false;
			setResult(RESULT_OK);
			finish();
		} else {
			// Without a saved VerifyType the user goes to VerifyTypeActivity first, otherwise
			// straight to the main screen.
			if (PreferenceUtil.getValue(this, "String", "VerifyType") == null || "".equals(PreferenceUtil.getValue(this, "String", "VerifyType"))) {
				intent = new Intent(this, VerifyTypeActivity.class);
				startActivity(intent);
				finish();
			} else {
				startActivity(new Intent(this, NewMainActivity.class));
				finish();
			}
		}

		// Networking is reset and started again after the navigation call, in every branch, with
		// this activity's handler.
		NetManager.reset();
		NetManager.initNetwork(this, mHandler); // 登陆成功再打开netService
		DataSyncManager.getInstance().reloadAll();
		// 判断是否网格验证
		if ("0".equals(jsonObject.optString("squredFlag")))// 0需要，1不需要
		{
			PreferenceUtil.putValue(LoginActivity.this, "isGrid", "1");
		} else {
			PreferenceUtil.putValue(LoginActivity.this, "isGrid", "0");
		}
		RegisterPrefs.flagG = false;
		RecordManager.getInstance(this).addLogin("loginSuccess",
				"登录成功");

		// Sends the push registration id of the application context to the server after login.
		DataSyncManager.getInstance().uploadChannelId(JPushInterface.getRegistrationID(IpApplication.getInstance()));
	}

	private void grobalRealnameCallback(boolean success, String msg) {
		// Shows msg only when success is false; a toast failure is printed and ignored.
		if (!success) {
			try {
				Toast.makeText(this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles replies of the face-login chain (2353 to 2356) and guest login (2990); as in the
	 * other overload, both dialogs are dismissed at the end.
	 */
	@Override
	public void onPostHandle(int requestCode, Object data, boolean isOk, int errorCode, String msg) {
		super.onPostHandle(requestCode, data, isOk, errorCode, msg);
		if (isOk) {
			switch (requestCode) {
			// loginType "7" does nothing, "8" starts the external verification with url and bizNo
			// as certifyId, and any other value shows msg; idNumber is also kept in
			// currentIdNumber.
			case 2353: {// 实名人脸认证方式
				JSONObject jsonObject = (JSONObject) data;
				String blnAuth = jsonObject.optString("type");
				String loginType=jsonObject.optString("loginType");
				String certifyUrl;
				final String idNumber = currentIdNumber = jsonObject.optString("idNumber");

				if("7".equals(loginType))
				{
					// 7 不做处理
				}else if("8".equals(loginType)){
					final String currentCertifyId = jsonObject.optString("bizNo");
					certifyUrl = jsonObject.optString("url");
					com.alibaba.fastjson.JSONObject entity = new com.alibaba.fastjson.JSONObject();
					entity.put("url", certifyUrl);
					entity.put("certifyId", currentCertifyId);

					// 开始认证 异步调用
					ServiceFactory.build().startService(LoginActivity.this, entity, new ICallback() {
						@Override
						public void onResponse(Map<String, String> response) {

							try {
								String code = response.get("resultStatus");
								String result = response.get("result");
								if ("9000".equals(code)) {
									JSONObject jsonResult = new JSONObject(result);
									String certifyId = jsonResult.optString("certifyId");
									requestGetZmxyResult(currentCertifyId, idNumber);
								} else {
									// 业务不成功

									requestGetZmxyResult(currentCertifyId, idNumber);

								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				}
				else {
					if (msg != null && !msg.equals("")) {
						Toast.makeText(LoginActivity.this, String.valueOf(msg), Toast.LENGTH_SHORT).show();
					}
				}
				break;

			}
			case 2354: {
				// The face password from the reply is used with currentLoginName, which
				// sendFaceLogin set before the chain began.
				String faceImage = ((JSONObject) data).optString("facepassword");
				requestFaceLogin(currentLoginName, faceImage);
				break;
			}
			case 2355: {
				// Reply to requestrzResult; handled the same way as 2354.
				String faceImage = ((JSONObject) data).optString("facepassword");
				requestFaceLogin(currentLoginName, faceImage);
				break;
			}
			case 2356: {
				// The final face-login reply goes through the same loign branching as code 37,
				// with the type set to face first.
				currentLoginType = LOGIN_TYPE_FACE;
				loign(data);
				break;
			}

			case 2990:// 游客
				// Guest success sets the user id and token2, marks the protocol as not refused and
				// opens the guest session through loadLocal.
				ProtocolUtils.setIsRefused(false);
				RecordManager.getInstance(this).addLogin("touristLoginSuccess", "游客登录成功");

				JSONObject jsonObject = (JSONObject) data;
				// 设置userId
				IpApplication.getInstance().setUserId(jsonObject.optString("userId"));
				NetEncryptUtil.setToken2(jsonObject.optString("token"), jsonObject.optString("encryptToken"));
				IpApplication.getInstance().setDevelopFlag(jsonObject.optString("developFlag"));
				loadLocal();
				DataSyncManager.getInstance().uploadChannelId(JPushInterface.getRegistrationID(IpApplication.getInstance()));
				break;
			default:
				break;
			}
		} else {
			switch (requestCode) {
				// Failures of any face-login step show the server message, if any, and stop the
				// chain.
				case 2353:
				case 2354:
				case 2355:
				case 2356: {
					if (msg != null && !msg.equals("")) {
						Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case 2990:
					// Guest failure shows the net_fail text instead of the server message.
					RecordManager.getInstance(this).addLogin("touristLoginFail", "游客登录失败");
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.net_fail), Toast.LENGTH_SHORT).show();
					break;
			}
		}
		if (mPopupDialog != null && mPopupDialog.isShowing()) {
			mPopupDialog.dismiss();
		}
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	// 游客登录
	private void sendGuestLogin() {
		// The only parameter is a device token produced by TokenGenerator; the reply comes back as
		// code 2990.
		RecordManager.getInstance(this).addLogin("touristAutoLogin", "游客自动登录");
		Map<String, String> requestParams = new HashMap<String, String>();
		String ciphertext = TokenGenerator.getInstance().encodeDeviceToken();
		requestParams.put("ciphertext", ciphertext);
		new RequestSender(this, mHandler, this).sendEncryptedRequest(2990, requestParams);

	}

	// 人脸登录
	private void sendFaceLogin(String accout) {
		// currentLoginName keeps the account so the later face password request can send it again;
		// setLoginName stores it application-wide.
		RecordManager.getInstance(this).addLogin("handLogin", "手动登录");
		NetEncryptUtil.clearToken2(); // 清除token2
		loginDialog = new TransparentProgressDialog(this, "登录中...");
		loginDialog.show();
		Map<String, String> requestParams = new HashMap<String, String>();
		IpApplication.getInstance().setLoginName(accout);
		requestParams.put("loginName", String.valueOf(accout));
		currentLoginName = accout;
		http.sendEncryptedRequest(2353, requestParams);// 获取客户标识

	}

	/**
	 * Account of the face login in progress, set by sendFaceLogin and read by the 2354 and 2355
	 * handlers.
	 */
	private String currentLoginName;

	/**
	 * Sends cert_token as code 2355 and shows the popup dialog if one exists and is hidden.
	 */
	private void requestrzResult(String bizNo) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("cert_token", bizNo);
		http.sendEncryptedRequest(2355, requestParams);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	// 人脸登录获取密码
	private void requestFaceLogin(String account, String certifyResultPwd) {
		// facePassword is stored before sending so intentToMain can save it if code 2356 succeeds;
		// loginType "1" matches the password login.
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("loginName", String.valueOf(account));
		requestParams.put("facepassword", String.valueOf(certifyResultPwd));
		requestParams.put("loginType", "1");
		this.facePassword = certifyResultPwd; // 暂存人脸认证的密码
		http.sendEncryptedRequest(2356, requestParams);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
	}

	/**
	 * idNumber from the last 2353 reply.
	 */
	private String currentIdNumber;

	/**
	 * String.valueOf turns a null argument into the text "null" instead of failing; the reply
	 * comes back as code 2354.
	 */
	private void requestGetZmxyResult(String bizNo, String idNumber) {
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("type", "0");
		requestParams.put("bizNo", String.valueOf(bizNo));
		requestParams.put("idNumber", String.valueOf(idNumber));
		http.sendEncryptedRequest(2354, requestParams);
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}

	}

	// 登录走这
	private void sendLogin(final String account, final String password) {

		// token2 is cleared before the request, so the login is sent without the previous
		// session's token.
		RecordManager.getInstance(this).addLogin("handLogin", "手动登录");
		NetEncryptUtil.clearToken2(); // 清除token2
		loginDialog = new TransparentProgressDialog(this, "登录中...");
		loginDialog.show();

		Map<String, String> requestParams = new HashMap<String, String>();
		IpApplication.getInstance().setLoginName(account);
		requestParams.put("loginName", account);
		requestParams.put("password", password);
		requestParams.put("loginType", "1");
		RequestSender loginSender = new RequestSender(this, mHandler, this);

		// The single-demo mode sends the request through sendRequest with true; otherwise it is
		// sent encrypted.
		if (IpApplication.getInstance().isSingleDemo()) {
			loginSender.sendRequest(37, requestParams, true);
		} else {
			loginSender.sendEncryptedRequest(37, requestParams);
		}

	}

	// 监听被按动
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Sets a pressed color on ACTION_DOWN and restores the normal color from resources on
		// ACTION_UP; returning false lets the click go through.
		switch (v.getId()) {
		case R.id.text_backpassword:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				text_backpassword.setTextColor(0xffae2827);
				break;
			case MotionEvent.ACTION_UP:
				text_backpassword.setTextColor(getResources().getColor(R.color.color_6));
				break;
			}
			break;

		case R.id.text_visitor:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				text_visitor.setTextColor(0xffae2827);
				break;
			case MotionEvent.ACTION_UP:
				text_visitor.setTextColor(getResources().getColor(R.color.color_6));
				break;
			}
			break;

		case R.id.text_register:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				text_register.setTextColor(0xffae2827);
				break;
			case MotionEvent.ACTION_UP:
				text_register.setTextColor(getResources().getColor(R.color.bind_orange));
				break;
			}
			break;

		}
		return false;
	}

	/**
	 * 再按退出程序
	 */
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit the app. Example: a press at t and another at t+1500
		// exits; a second press at t+2500 only shows the hint again and restarts the window.
		if ((System.currentTimeMillis() - backPressTime) < 2000) {
			RecordManager.getInstance(this).addLogin("exit",
					"关闭app");
			NetEncryptUtil.clearToken2(); // 清除token2
			IpApplication.isBack = false;
			finish();
			IpApplication.getInstance().exit();
		} else {
			backPressTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
		}
	}

	private void sendQueryModuleList() {
		// Shows the popup dialog if present, then sends code 2623 through a new sender with an
		// empty parameter map.
		if (mPopupDialog != null && !mPopupDialog.isShowing()) {
			mPopupDialog.show();
		}
		Map<String, String> requestParams = new HashMap<String, String>();
		new RequestSender(this, mHandler, this).sendRequest(2623, requestParams, true);
	}

	private void loadLocal() {
		// The guest session uses fixed token values, login name "0000" and realNameState "2";
		// GridLaunchRouter then chooses the start screen from that state.
		IpApplication.getInstance().setSessionToken("YOUR_GUEST_SESSION_TOKEN");
		IpApplication.getInstance().setSessionRandom("YOUR_GUEST_SESSION_RANDOM");
		IpApplication.getInstance().setSessionLoginName("0000");
		IpApplication.getInstance().setRealNameState("2");
		Intent intent = GridLaunchRouter.resolveLaunchIntent(getApplicationContext(), IpApplication.getInstance().getRealNameState(), false,
				false);
		RegisterPrefs.flagX = true;
		RegisterPrefs.typeQ = RegisterPrefs.typeR;
		DataSyncManager.getInstance().reloadAll();

		startActivity(intent);
		// 打开xmpp连接
		IpApplication.getInstance().startXmppService();
	}

	/**
	 * On message 1 finishes the login from jsonParams and closes other activities; intentToMain
	 * returns early while jsonParams is null. Exceptions are printed and ignored.
	 */
	private Handler mIntentHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					intentToMain();
					IpApplication.getInstance().killOtherActivities(LoginActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Also called from onCreate; an intent without the extra resets isFromOther to false.
		isFromOther = intent.getBooleanExtra("isFromOther", false);

	}

	// 用户名输入框自动完成点击事件
	private void cliclEditName() {
		// Builds the suggestions once now and again on each click, so accounts saved since the
		// last click appear.
		setLoginNameAdapter();

		edit_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoginNameAdapter();
			}
		});
	}

	private void setLoginNameAdapter() {
		try {
			// Real accounts from the "SaveUserName" history; the masked array below keeps the same
			// order, so positions match.
			arrayAdapterActual = SearchHistory.getInstance(this).createAdapter("SaveUserName", "SaveUserNameSize");

			ArrayList<String> arrayList = new ArrayList<String>();
			for (int i = 0; i < arrayAdapterActual.getCount(); i++) {
				arrayList.add(arrayAdapterActual.getItem(i));
			}

			String[] showSuggestionsName = new String[arrayList.size()];
			if (arrayList.size() != 0) {
				for (int a = 0; a < arrayList.size(); a++) {
					String value = arrayList.get(a);
					// Only accounts passing isValidLength are masked for display; others appear as
					// stored.
					if (PortalInfoUtils.isValidLength(value)) {
						value = PortalInfoUtils.maskIdOrPhone(value);
					}
					showSuggestionsName[a] = value;
				}
			}

			arrayAdapter = new ArrayAdapter<String>(this, R.layout.autocomplete, showSuggestionsName);

			edit_name.setAdapter(arrayAdapter);

			// 数据同步，保证真实的账号和屏蔽显示之后的一致性
			arrayAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					arrayAdapterActual.getFilter().filter(edit_name.getText().toString());
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除线下注册未完成时留下的图片
	private void deleteUndeLineInfo() {
		// The preference holds comma-separated values; only the first two are compared with the
		// visible account text. Example: "a,b" with the field showing "b" clears the preference
		// and deletes both image files; a value with fewer than two parts does nothing.
		String UNDERLINE_NAME_str = sp.getString("UNDERLINE_NAME_DFZ", "");
		String UNDERLINE_NAME_DFZ[] = UNDERLINE_NAME_str.split(",");
		if (UNDERLINE_NAME_DFZ.length >= 2 && (edit_name.getText().toString().equals(UNDERLINE_NAME_DFZ[0]) || edit_name.getText().toString().equals(UNDERLINE_NAME_DFZ[1]))) {
			SharedPreferences.Editor sharedata = sp.edit();
			sharedata.putString("UNDERLINE_NAME_DFZ", "");
			sharedata.commit();
			String UNDERLINE_NAME_PATH = AppFileUtils.underlineRegisterImage;
			String UNDERLINE_NAME_UPLOAD_PATH = AppFileUtils.underlineRegisterUploadImage;
			File file = new File(UNDERLINE_NAME_PATH);
			File file_upload = new File(UNDERLINE_NAME_UPLOAD_PATH);
			if (file.exists()) {
				file.delete();
			}
			if (file_upload.exists()) {
				file_upload.delete();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static reference and the application's handler only if no newer instance has
		// replaced this one.
		if (loginActivity == this) {
			loginActivity = null;
			IpApplication.getInstance().setmLoginIntentHandler(null);
		}
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
		super.onDestroy();
	}

	/**
	 * Face password from requestFaceLogin; intentToMain encrypts it as the session key after a
	 * face login.
	 */
	private String facePassword = "";// 用于登录成功保存密码

}
