/*
 * Shows a confirm dialog saying this is not the current account and asking whether to quit, and
 * keeps the NFC Tag the activity was started with. Confirming clears the stored user id, resets
 * RegisterPrefs.flagX and opens RegisterNfcActivity with the same Tag. Cancelling only finishes
 * this activity.
 */
package com.ixlavik.intelligenceportal;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.activity.newregister.RegisterNfcActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;

public class ExitActivity extends BaseActivity implements View.OnClickListener{

	private TextView messageView;
	private Button leftButton;
	private Button rightButton;
	private Tag tag;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_tip_dialog);
		initView();
	}

	private void initView() {
		messageView = (TextView) findViewById(R.id.dialog_message);
		leftButton = (Button) findViewById(R.id.left_btn);
		rightButton = (Button) findViewById(R.id.right_btn);
		// The Tag is read once here so the confirm button can pass it on. It is null when the
		// intent has no "tag" extra.
		tag = (Tag) getIntent().getParcelableExtra("tag");
		messageView.setText("不是当前帐户，是否退出？");
		leftButton.setText("确定");
		rightButton.setText("取消");
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.left_btn:
			IpApplication.getInstance().setUserId("");
			RegisterPrefs.flagX = false;
			Intent intent = new Intent(ExitActivity.this,RegisterNfcActivity.class);
			intent.putExtra("tag", tag);
			// This activity is not finished after confirming, so it stays below
			// RegisterNfcActivity on the back stack.
			startActivity(intent);
			break;
		case R.id.right_btn:
			finish();
			break;
		default:
			break;
		}
	}

}
