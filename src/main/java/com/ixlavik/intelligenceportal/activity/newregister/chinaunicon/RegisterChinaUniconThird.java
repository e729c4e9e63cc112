/*
 * Shows the last screen of the flow with a step-3 header and the same title. Its finish button
 * starts LoginActivity, and its back area closes this screen and returns to step two.
 */
package com.ixlavik.intelligenceportal.activity.newregister.chinaunicon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

/**
 * 联通注册第三步
 */
public class RegisterChinaUniconThird extends BaseActivity implements
		View.OnClickListener {

	private Button btnFinish;
	private RelativeLayout btnBack;
	private TextView textTitle;
	private RelativeLayout relate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_chinaunicon_third);
		initView();
	}

	private void initView() {
		relate = (RelativeLayout) findViewById(R.id.relate);
		btnFinish = (Button) findViewById(R.id.btn_finish);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		textTitle = (TextView) findViewById(R.id.text_title);

		textTitle.setText("联通实名认证");

		AppConfig.init();

		// Passes 3, the highest of the step values used by the three screens. As on the earlier
		// screens, init() runs before getConfig().
		relate.addView(HeaderViewFactory.create(this, 3, AppConfig.getConfig()));
		btnFinish.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_finish:
			// LoginActivity is started on top of the stack. Neither this screen nor the earlier
			// steps are finished here, so all three stay below it.
			Intent finishIntent = new Intent(RegisterChinaUniconThird.this,
					LoginActivity.class);
			startActivity(finishIntent);
			break;
		case R.id.btn_left:
			this.back();
			break;
		}
	}

	/**
	 * 返回
	 */
	private void back() {
		// Back from step three returns to step two, which is still on the stack.
		this.finish();
	}

}
