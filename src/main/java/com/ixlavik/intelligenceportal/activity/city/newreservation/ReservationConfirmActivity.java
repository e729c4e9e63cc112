/*
 * Shows the text from the "alertmsg" extra in a confirmation layout; tapping the confirm button
 * opens ReservationWaitingActivity and finishes this screen, so going back from the next screen
 * skips it.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/**
 * 预约挂号-提示信息确认页面
 */
public class ReservationConfirmActivity extends BaseActivity {

	private TextView textMsg;
	private RelativeLayout btnConfirm;
	private String alertMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_confirm);
		
		// Appending "" turns a missing extra into the text "null" instead of a null value.
		alertMsg = getIntent().getStringExtra("alertmsg") + "";
		initView();
	}
	
	private void initView(){
		textMsg = (TextView) findViewById(R.id.dialog_message);
		textMsg.setText(alertMsg);
		btnConfirm = (RelativeLayout) findViewById(R.id.confirm_btn);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				Intent intent = new Intent(ReservationConfirmActivity.this,ReservationWaitingActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

}
