/*
 * Uses the login_confirm layout to show a message taken from the "tipinfo" extra. When it is
 * created, it runs the same logout cleanup as LoginConfirmActivity: flagX cleared, Gzq logout,
 * loginout=1, XMPP stopped and session and password keys blanked. It does not clear the
 * NetEncryptUtil token. Both the confirm button and Back only finish this screen and do not open
 * the login page.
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
import com.ixlavik.intelligenceportal_extends.GzqInterface;

public class LoginConfirmTipActivity extends BaseActivity {

	private RelativeLayout btnConfirm;
	private TextView textMsg;
	private String tipInfo;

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
		Intent intent = getIntent();
		tipInfo = intent.getStringExtra("tipinfo");
		// Concatenating with "" means a missing "tipinfo" extra is shown as the text "null" rather
		// than throwing.
		textMsg.setText(""+tipInfo);
		btnConfirm = (RelativeLayout) findViewById(R.id.confirm_btn);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Closes only this screen; the screen below is shown again, with its login state
				// already cleared by the block below.
				LoginConfirmTipActivity.this.finish();
			}
		});
		// An exception is printed and the rest of the cleanup is skipped, but the tip stays on
		// screen.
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

	@Override
	public void onBackPressed() {
		 // Back behaves the same as the confirm button.
		 finish();
	}

}
