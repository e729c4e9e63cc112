/*
 * Shows a hospital detail screen: onCreate sets the layout, initView looks up the name, type,
 * traffic and intro text views and registers this activity as the click listener for the traffic
 * and phone rows, and the status bar is then tinted with the title bar colour.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

public class ReservationHospitalDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView textHosName;
	private TextView textHosType;
	private TextView textHosTraffic;
	private TextView textHosIntro;
	private RelativeLayout layoutTraffic;
	private RelativeLayout layoutPhone;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_hospitaldetail);
		initView();
		
		// Runs after initView, using the root view R.id.layout to colour the status bar.
		updateStatusBar(findViewById(R.id.layout),getResources().getColor(R.color.titlebar_bgcolor) , true);
	}

	
	private void initView(){
		textHosName = (TextView) findViewById(R.id.hosname);
		textHosType = (TextView) findViewById(R.id.hostype);
		textHosTraffic = (TextView) findViewById(R.id.hostraffictext);
		textHosIntro = (TextView) findViewById(R.id.hosintro);
		layoutTraffic = (RelativeLayout) findViewById(R.id.hostraffic);
		layoutPhone = (RelativeLayout) findViewById(R.id.hosphone);
		layoutTraffic.setOnClickListener(this);
		layoutPhone.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		// Every click on the traffic or phone row is first reported to Tracker.
		Tracker.onClick(v);
		v.getId();
	}
}
