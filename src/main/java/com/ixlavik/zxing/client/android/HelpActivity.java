package com.ixlavik.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.R;

/**
 * How to scan: a page of text.
 */
public final class HelpActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText(R.string.zxing_msg_help);
		setContentView(text);
	}
}
