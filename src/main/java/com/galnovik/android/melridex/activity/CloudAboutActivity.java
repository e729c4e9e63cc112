/*
 * Shows the about screen: the title string is formatted with the version string, and tapping the
 * agreement text opens CloudAgreementActivity. Each click and touch is also passed to the applog
 * Tracker before normal handling.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;

/**
 * 关于
 */
public class CloudAboutActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_about_layout);

        // The title resource is a format pattern; the version resource fills its placeholder.
        String content = String.format( getResources().getString(R.string.ls_about_title), getResources().getString(R.string.ls_version) );
		TextView version = (TextView) findViewById(R.id.lw_about_title_tv);
		version.setText(content);

		TextView lw_agreement = (TextView) findViewById(R.id.lw_agreement);
		lw_agreement.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);

				Intent goAgreeMent = new Intent(CloudAboutActivity.this,
						CloudAgreementActivity.class);

				CloudAboutActivity.this.startActivity(goAgreeMent);
			}
		});

		 // FLAG_SECURE keeps the window out of screenshots and off non-secure displays.
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

	}
	
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	    	// Touches are recorded first and then dispatched as usual, so views still receive
	    	// them.
	    	Tracker.dispatchTouchEvent(ev);
	        return super.dispatchTouchEvent(ev);
	    }

}
