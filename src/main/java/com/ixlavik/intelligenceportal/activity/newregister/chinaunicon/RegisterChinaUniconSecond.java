/*
 * Shows step two of the same flow, building its layout and a step-2 header the same way step one
 * does. It also registers the linear_sendsms row with the shared click listener. Its next button
 * opens RegisterChinaUniconThird, and its back area finishes only this screen.
 */
package com.ixlavik.intelligenceportal.activity.newregister.chinaunicon;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

/**
 * 联通第二步
 */
public class RegisterChinaUniconSecond extends BaseActivity implements
		View.OnClickListener {

	private Button btnNext;
	private RelativeLayout btnBack;
	private TextView textTitle;
	private LinearLayout layoutSendSms;
	private RelativeLayout relate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_chinaunicon_second);
		initView();
	}

	private void initView() {
		relate = (RelativeLayout) findViewById(R.id.relate);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		// The send-SMS row is a LinearLayout rather than a Button, but it uses the same
		// View.OnClickListener as the two buttons.
		layoutSendSms = (LinearLayout) findViewById(R.id.linear_sendsms);

		textTitle.setText("联通实名认证");
		AppConfig.init();
		// Each of the three screens calls AppConfig.init() itself before reading the config. The 2
		// passed here is this screen's step value.
		relate.addView(HeaderViewFactory.create(this, 2, AppConfig.getConfig()));
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		layoutSendSms.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tracking runs first for every click, and the switch then acts only on btn_next and
		// btn_left.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			Intent nextIntent = new Intent(RegisterChinaUniconSecond.this,
					RegisterChinaUniconThird.class);
			startActivity(nextIntent);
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
		// Finishing pops this screen, leaving step one underneath, because step one was not
		// finished when it opened this one.
		this.finish();
	}

}
