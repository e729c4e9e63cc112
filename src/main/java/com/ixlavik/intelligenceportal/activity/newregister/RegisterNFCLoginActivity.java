/*
 * Gives the choice between the two citizen-card NFC registration paths. The bind button opens
 * RegisterNFCBindActivity without changing any stored state. The register button stores regType
 * "1" in RegisterPrefs and then opens RegisterOnLineSecondActivity with register_type 7 and
 * nfctype 0. The back button closes the screen.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.CallDialogHelper;

/****************************************************
 * 这是注册-市民卡NFC登录界面 * *
 */
public class RegisterNFCLoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView text_title;
	private RelativeLayout btn_left;

	private Button btn_register, btn_bind;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_nfc_login);

		IpApplication.isRegister = true;

		initRes();
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(R.color.titlebar_bgcolor), true);
		CallDialogHelper.bindHelperPopup(findViewById(R.id.layout_helper), this, findViewById(R.id.layout));
	}

	private void initRes() {
		text_title = findViewById(R.id.text_title);
		btn_register = findViewById(R.id.btn_register);
		btn_bind = findViewById(R.id.btn_bind);
		btn_left = findViewById(R.id.btn_left);

		btn_register.setOnClickListener(this);
		btn_bind.setOnClickListener(this);
		btn_left.setOnClickListener(this);

		text_title.setText("市民卡刷卡提示");
		text_title.setTextColor(getResources().getColor(R.color.title_color));
	}

	@Override
	public void onClick(final View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
			case R.id.btn_left:
				finish();
				break;

			case R.id.btn_bind:
				// The bind path leaves regType as it was. Only the register button below sets it.
				startActivity(new Intent(this, RegisterNFCBindActivity.class));
				break;

			case R.id.btn_register:
				// regType must be stored before the next screen starts, because later screens such
				// as RegisterFastActivity read it back from RegisterPrefs when they build their
				// request.
				RegisterPrefs.getInstance(this).setRegType("1");
				final Intent intent = new Intent(this, RegisterOnLineSecondActivity.class);
				intent.putExtra("register_type", 7);
				// nfctype 0 marks new registration. RegisterNFCBindActivity sends 1 to the same
				// activity for an account bind.
				intent.putExtra("nfctype", 0);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
