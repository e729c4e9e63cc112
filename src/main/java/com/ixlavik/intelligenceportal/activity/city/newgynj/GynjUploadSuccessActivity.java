package com.ixlavik.intelligenceportal.activity.city.newgynj;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/** Shown after a photo was uploaded: tells the user so; back or the button closes it. */
public class GynjUploadSuccessActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gynj_upload_success);
		((TextView) findViewById(R.id.text_title)).setText(R.string.gynj_upload_title);
		((RelativeLayout) findViewById(R.id.btn_left)).setOnClickListener(this);
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		finish();
	}
}
