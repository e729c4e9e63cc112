/*
 * An activity that sets no content view and only forwards each touch event to Tracker before the
 * normal dispatch runs.
 */
package com.gardetia.scantest;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

public class ScanResultActivity extends Activity {

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		Tracker.dispatchTouchEvent(motionevent);
		return super.dispatchTouchEvent(motionevent);
	}
}
