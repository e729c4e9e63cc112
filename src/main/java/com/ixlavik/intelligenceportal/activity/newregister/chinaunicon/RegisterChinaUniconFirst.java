/*
 * Shows the first of three screens in the real-name flow titled 联通实名认证. It inflates its layout,
 * adds a step header from HeaderViewFactory, and sets the title. Its next button opens
 * RegisterChinaUniconSecond, and its back area closes this screen.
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
import com.ixlavik.intelligenceportal.utils.widget.AppConfig;
import com.ixlavik.intelligenceportal.utils.widget.HeaderViewFactory;

/**
 * 联通第一步
 */
public class RegisterChinaUniconFirst extends BaseActivity implements
		View.OnClickListener {

	private Button btnNext;
	private RelativeLayout btnBack;
	private TextView textTitle;
	private RelativeLayout relate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_chinaunicon_first);
		initView();
	}

	private void initView() {
		relate = (RelativeLayout) findViewById(R.id.relate);
		textTitle = (TextView) findViewById(R.id.text_title);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		// init() is called before getConfig() is read for the header. The 1 marks this as the
		// first step; the next two screens pass 2 and 3.
		AppConfig.init();
		relate.addView(HeaderViewFactory.create(this, 1, AppConfig.getConfig()));

		textTitle.setText("联通实名认证");
		btnNext.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click is reported to the Tracker before the switch runs, including clicks on ids
		// the switch does not handle.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next:
			Intent nextIntent = new Intent(RegisterChinaUniconFirst.this,
					RegisterChinaUniconSecond.class);
			// This screen is not finished when step two opens, so pressing back on step two
			// returns here.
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
		// Only this activity is closed, which returns to whatever screen opened it.
		this.finish();
	}

}
