/*
 * Forced-logout notice for an account that has signed in on another phone. When the screen is
 * built, it immediately logs the user out: it clears RegisterPrefs.flagX, calls
 * GzqInterface.gzqLogOut, writes loginout=1 to the "spName" preferences, stops the XMPP service
 * and blanks the stored session and password keys. The confirm button repeats those steps, also
 * clears the token through NetEncryptUtil, closes every other activity except the LoginActivity
 * instance, and starts LoginActivity. Back is swallowed, so the button is the only way out.
 */
package com.ixlavik.intelligenceportal.activity.login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal_extends.GzqInterface;

public class LoginConfirmActivity extends BaseActivity {

	private RelativeLayout btnConfirm;
	private TextView textMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_confirm);
		initView();
		updateStatusBar(findViewById(R.id.layout),
				getResources().getColor(R.color.titlebar_bgcolor), true);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		textMsg = (TextView) findViewById(R.id.dialog_message);
		textMsg.setText("您的帐号已在其它手机登录，请重新登录！如非本人操作，请尽快修改密码！");
		btnConfirm = (RelativeLayout) findViewById(R.id.confirm_btn);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				RegisterPrefs.flagX = false;
				GzqInterface.gzqLogOut();
				// The token is cleared only on this click path; the cleanup run from initView
				// leaves it alone.
				NetEncryptUtil.clearToken2();
				SharedPreferences sharedPreferences = getApplication()
						.getSharedPreferences("spName", MODE_PRIVATE);
				// The loginout flag is committed on its own, before the key-clearing editor below,
				// and commit writes synchronously.
				sharedPreferences.edit().putInt("loginout", 1).commit();
				IpApplication.getInstance().stopXmppService();
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString(AppConstants.sessionLoginKey, "");
				editor.putString("password", "");
				editor.putString(AppConstants.passwordKey, "");
				editor.putString(AppConstants.password3Key, "");
				editor.putString(AppConstants.password4Key, "");
				editor.commit(); // 设置共享属性集的值
				// 退出登录 销毁ALL页面
				IpApplication.getInstance().killOtherActivities(
						LoginActivity.getInstance());
				startActivity(new Intent(LoginConfirmActivity.this,
						LoginActivity.class));
			}
		});
		// Any exception is printed and the screen still shows; any steps after the one that threw
		// are skipped.
		try {
			RegisterPrefs.flagX = false;
			GzqInterface.gzqLogOut();
			SharedPreferences sharedPreferences = getApplication()
					.getSharedPreferences("spName", MODE_PRIVATE);
			sharedPreferences.edit().putInt("loginout", 1).commit();
			IpApplication.getInstance().stopXmppService();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(AppConstants.sessionLoginKey, "");
			editor.putString("password", "");
			editor.putString(AppConstants.passwordKey, "");
			editor.putString(AppConstants.password3Key, "");
			editor.putString(AppConstants.password4Key, "");
			editor.commit(); // 设置共享属性集的值
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The empty body makes Back do nothing, so the user must press confirm.
	 */
	@Override
	public void onBackPressed() {
	}

}
