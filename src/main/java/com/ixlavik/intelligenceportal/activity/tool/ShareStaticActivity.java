/*
 * Reads a share key from the launching intent, passes it to ShareHelper, and finishes immediately,
 * so the activity only triggers the share. Any exception is printed and finish still runs.
 */
package com.ixlavik.intelligenceportal.activity.tool;

import android.os.Bundle;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.share.ShareHelper;

public class ShareStaticActivity extends BaseActivity {
	String screenShotFilePath = "";
	String key = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (mPopupDialog != null && !mPopupDialog.isShowing()) {
				mPopupDialog.show();
			}
			screenShotFilePath = getIntent().getStringExtra("screenshotfilepath");
			key = getIntent().getStringExtra("key");
			ShareHelper.getInstance().shareIfKeyPresent(ShareStaticActivity.this, key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}
}
