/*
 * Hosts the flight query screen: a title bar, a back control and a two-tab radio group that swap
 * one content container between a web flight-status page and the native flight list. The starting
 * fragment depends on the "fromvoice" intent extra. Each tab change builds a new fragment and
 * replaces the container's content. Leaving through the back control or the system back key
 * records a module exit under "cshbcx" before the activity closes.
 */
package com.ixlavik.intelligenceportal.activity.city.flight;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.share.ShareHelper;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

public class FlightMainActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	/** 左上角返回键 */
	RelativeLayout backLayout;
	/** 航班/动态 */
	RadioGroup tabGroup;

	private FragmentManager mFragmentManager;
	/**
	 * Reassigned for every swap; each method that uses it begins and commits its transaction in
	 * the same call.
	 */
	private FragmentTransaction fragmentTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flight_main);
		// Must be set before initView, which uses it to place the first fragment.
		mFragmentManager = getSupportFragmentManager();
		initView();
		ShareHelper.getInstance().bindShareButton(this, "cshbcx");
	}

	void initView() {
		TextView title = (TextView) findViewById(R.id.text_title);
		backLayout = (RelativeLayout) findViewById(R.id.btn_left);
		tabGroup = (RadioGroup) findViewById(R.id.flight_tabgroup_radiogroup);
		title.setText("航班查询");
		title.setTextColor(getResources().getColor(R.color.color_new_city));
		setEvent();
		// Without the extra (default false) the native list opens; with it set, the web page opens
		// and the first tab is tinted as selected.
		if (!getIntent().getBooleanExtra("fromvoice", false)) {
			FlightDynamicFragment flightDynamicFragment = new FlightDynamicFragment();
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.flight_content_relativelayout,
					flightDynamicFragment);
			fragmentTransaction.commit();
		} else {
			RadioButton rb1 = (RadioButton) findViewById(R.id.flight_tab1_radiobutton);
			RadioButton rb2 = (RadioButton) findViewById(R.id.flight_tab2_radiobutton);
			// Only text colors are set here; no checked state of the radio group is changed.
			rb1.setTextColor(getResources().getColor(R.color.color_yellow));
			rb2.setTextColor(getResources().getColor(R.color.color_3));
			FlightStatusWebFragment webFragment = new FlightStatusWebFragment();
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.flight_content_relativelayout,
					webFragment);
			fragmentTransaction.commit();
		}
	}

	void setEvent() {
		backLayout.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			RecordManager.getInstance(this).addModuleInOrOut(false, "cshbcx",
					"", "");
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Tracker.onCheckedChanged(group, checkedId);
		// Tab 1 shows the web status page and tab 2 the native list; the chosen tab's text turns
		// yellow and the other goes back to the plain color.
		switch (checkedId) {
		case R.id.flight_tab1_radiobutton:
			RadioButton rb1 = (RadioButton) findViewById(checkedId);
			RadioButton rb2 = (RadioButton) findViewById(R.id.flight_tab2_radiobutton);
			rb1.setTextColor(getResources().getColor(R.color.color_yellow));
			rb2.setTextColor(getResources().getColor(R.color.color_3));
			FlightStatusWebFragment webFragment = new FlightStatusWebFragment();
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.flight_content_relativelayout,
					webFragment);
			fragmentTransaction.commit();
			break;
		case R.id.flight_tab2_radiobutton:
			rb2 = (RadioButton) findViewById(checkedId);
			rb1 = (RadioButton) findViewById(R.id.flight_tab1_radiobutton);
			rb2.setTextColor(getResources().getColor(R.color.color_yellow));
			rb1.setTextColor(getResources().getColor(R.color.color_3));
			// A fresh fragment is built each time, so the list restarts on arrivals and sends a
			// new request.
			FlightDynamicFragment flightDynamicFragment = new FlightDynamicFragment();
			fragmentTransaction = mFragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.flight_content_relativelayout,
					flightDynamicFragment);
			fragmentTransaction.commit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Same exit record as the back control, so both ways out are logged alike.
		RecordManager.getInstance(this).addModuleInOrOut(false, "cshbcx", "",
				"");
		super.onBackPressed();
	}
}
