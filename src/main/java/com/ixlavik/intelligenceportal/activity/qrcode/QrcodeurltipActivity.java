/*
 * Shows the string passed in the launching Intent's "url" extra as selectable text, under a fixed
 * title. The back button only finishes the activity.
 */
package com.ixlavik.intelligenceportal.activity.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

public class QrcodeurltipActivity extends BaseActivity {
	
	private RelativeLayout btnBack;
	private TextView textTitle;
	private TextView textContent;
	private TextView textTip;
	private LinearLayout layoutBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_urltip);
		textContent = (TextView) findViewById(R.id.qr_content);
		btnBack = (RelativeLayout) findViewById(R.id.btn_left);
		
		textTitle = (TextView) findViewById(R.id.text_title);
		textTip = (TextView) findViewById(R.id.text_tip);
		// Selectable text lets the user copy the tip as well as the URL.
		textTip.setTextIsSelectable(true);
		layoutBackground = (LinearLayout) findViewById(R.id.layout_background);
		textTitle.setText("提示");
		
		
		String url = getIntent().getStringExtra("url");
		// Concatenating with an empty string turns a missing extra into the text "null" rather
		// than passing null to setText.
		textContent.setText(url + "");
		textContent.setTextIsSelectable(true);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
	}

}
