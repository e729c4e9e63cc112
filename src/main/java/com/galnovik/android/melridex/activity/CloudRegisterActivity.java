/*
 * Registration screen. The submit button reads the user name, password and repeated password and
 * passes them to a `RegisterOperate` created on first use. Reply code 1 from the server is routed
 * back to that same operate through `onResponse`. The protocol link opens the agreement screen.
 */
package com.galnovik.android.melridex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.operate.login.RegisterOperate;
import com.melridex.client.exception.MelridexServerException;

/**
 * @description: 用户注册
 */
public class CloudRegisterActivity extends BaseHttpActivity implements
		View.OnClickListener, BaseOperate {
	/**
	 * Created on the first submit and reused for later submits; onResponse forwards to it, so it
	 * exists once a register request has been sent.
	 */
	RegisterOperate registerOperate;

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set from the global context before the layout is inflated.
		mApplication = MelridexContext.application;

		setContentView(R.layout.ls_activity_register);

		findViewById(R.id.btn_submit).setOnClickListener(this);
		findViewById(R.id.protocol).setOnClickListener(this);
	}

	public void onClick(View v) {
		Tracker.onClick(v);
		int _id = v.getId();
		if (_id == R.id.btn_submit) {
			EditText editTextUserName = (EditText) findViewById(R.id.username);
			EditText editTextPassword = (EditText) findViewById(R.id.password);
			EditText editTextRePassword = (EditText) findViewById(R.id.repassword);

			if (registerOperate == null) {
				registerOperate = new RegisterOperate(this);
			}
			// The three raw strings are passed unchanged, in this order: name, password, repeat.
			registerOperate.register(editTextUserName.getText().toString(),
					editTextPassword.getText().toString(), editTextRePassword
							.getText().toString());
		} else if (_id == R.id.protocol) {
			this.startActivity(new Intent(this, CloudAgreementActivity.class));
		}
	}

	public void onResponse(int what, Bundle requestParam, boolean bOK,
			String strResult, Object result, MelridexServerException se) {
		// Only reply code 1 is handled; any other code is dropped.
		switch (what) {
		case 1:// 注册的数据
			registerOperate.onResponse(what, requestParam, bOK, strResult,
					result, se);
			break;
		}
	}

	public void initMHandler() {
	}

	public void refresh() {
	}
}
