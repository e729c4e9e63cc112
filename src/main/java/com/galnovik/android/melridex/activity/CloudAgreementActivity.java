/*
 * Shows the static terms-of-use layout with FLAG_SECURE set, which keeps the window out of
 * screenshots, and forwards every touch to the applog Tracker before normal dispatch.
 */
package com.galnovik.android.melridex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;

/**
 * 使用条款
 */
public class CloudAgreementActivity extends Activity {

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_agreement_layout);
		
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		
			
	}
	
	 @Override
	    public boolean dispatchTouchEvent(MotionEvent ev) {
	    	Tracker.dispatchTouchEvent(ev);
	        return super.dispatchTouchEvent(ev);
	    }

}
