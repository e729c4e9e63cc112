/*
 * Shows the blood-donation notes page in a WebView, loading whatever URL AppConstants.urlN holds
 * when onCreate runs. BloodInfoFragment.showData fills that field from the blood-status note, so
 * the page reflects the last data loaded there. JavaScript and built-in zoom are enabled, file
 * access is disabled, and the back button finishes the activity.
 */
package com.ixlavik.intelligenceportal.activity.city.blood;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.AppConstants;

public class BloodMattersActivity extends BaseActivity implements View.OnClickListener {
	private TextView text_title;
	private RelativeLayout btn_left;
	private WebView blood_matters;

	private WebSettings webSettings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.blood_matters);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		text_title = (TextView) findViewById(R.id.text_title);
		text_title.setText("注意事项");
		blood_matters = (WebView) findViewById(R.id.blood_matters);
		webSettings = blood_matters.getSettings();
		// 设置启用javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置不可访问文件
		webSettings.setAllowFileAccess(false);
		// 设置支持缩放
		webSettings.setBuiltInZoomControls(true);

		// urlN is read only once here, so a later change to it does not reload the page.
		blood_matters.loadUrl(AppConstants.urlN);
		btn_left.setOnClickListener(this);
        this.updateStatusBar(findViewById(R.id.layout),this.getResources().getColor(R.color.titlebar_bgcolor),true);
	}

	@Override
	public void onClick(View v) {
		// Reports the click to the app-log tracker; only the back button is handled.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		default:
			break;
		}
	}

}
