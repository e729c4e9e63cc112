/*
 * Sets an empty LinearLayout built in code as the whole content view, so the screen shows nothing
 * beyond what BaseActivity adds; it adds no views or listeners of its own.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixlavik.intelligenceportal.BaseActivity;

/**
 * @ClassName BikeWxActivity
 */
public class BikeWxActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout = new LinearLayout(this);
		setContentView(linearLayout);
	}

	
}
