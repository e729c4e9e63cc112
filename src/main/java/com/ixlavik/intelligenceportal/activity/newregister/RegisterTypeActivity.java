/*
 * Shows a fixed list of registration methods and sends a tap on each to its follow-up screen. Most
 * taps first save a registration-type code through RegisterPrefs and then start an activity, often
 * with an int "register_type" extra that tells the next screen which variant to run. Some options
 * need a network connection. For those, the code checks connectivity first; when it is
 * unavailable, it shows a toast and stays on this screen. The title bar's back button just
 * finishes the activity.
 */
package com.ixlavik.intelligenceportal.activity.newregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.utils.NetworkUtils;

/**
 * 描述：类型选择页面
 */
public class RegisterTypeActivity extends BaseActivity implements
        OnClickListener {

	private TextView text_title;
	private RelativeLayout btn_left;
	
	private RelativeLayout relatefund;
	private RelativeLayout relatesfz;
	private RelativeLayout relatenfc;
	private RelativeLayout relateaccount;
	private RelativeLayout relateoffline;
	private RelativeLayout relatechinaunicon;
	private RelativeLayout relateunionpay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_type);
		// initRes must run after setContentView, because every findViewById call in it needs the
		// inflated layout; run earlier, the lookups return null and setting the listeners throws.
		initRes();
		updateStatusBar( findViewById( R.id.layout ), getResources().getColor( R.color.titlebar_bgcolor ), true );
	}

	private void initRes() {
		text_title = (TextView) findViewById(R.id.text_title);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		
		relatefund = (RelativeLayout) findViewById(R.id.relatefund);
		relatesfz = (RelativeLayout) findViewById(R.id.relatesfz);
		relatenfc = (RelativeLayout) findViewById(R.id.relatenfc);
		relateaccount = (RelativeLayout) findViewById(R.id.relateaccount);
		relateoffline = (RelativeLayout) findViewById(R.id.relateoffline);
		relatechinaunicon = (RelativeLayout) findViewById(R.id.relatechinaunicon);
		relateunionpay = (RelativeLayout) findViewById(R.id.relateunionpay);

		// The title text ("User registration") is set in code. This activity is the single click
		// listener for the back button and all seven option rows, so onClick tells them apart by
		// view id.
		text_title.setText( "用户注册" );
		btn_left.setOnClickListener(this);

		relatefund.setOnClickListener(this);
		relatesfz.setOnClickListener(this);
		relatenfc.setOnClickListener(this);
		relateaccount.setOnClickListener(this);
		relateoffline.setOnClickListener(this);
		relatechinaunicon.setOnClickListener(this);
		relateunionpay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The click goes to the analytics tracker before any branch runs, so every tap is counted,
		// including taps that end in the offline toast.
		Tracker.onClick(v);
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;

		case R.id.relatefund:
			if(!NetworkUtils.isNetworkAvailable(RegisterTypeActivity.this)){
				Toast.makeText(RegisterTypeActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
			} else{
				// This option saves code "0" and opens the online flow with register_type 1.
				RegisterPrefs.getInstance(this).setRegType("0");
				Intent intentfund = new Intent(RegisterTypeActivity.this,
						RegisterOnLineSecondActivity.class);
				intentfund.putExtra("register_type", 1);
				startActivity(intentfund);
				
			}
			
			break;

		// This option and the next one have no connectivity check. This one saves code "2" and
		// opens RegisterUnderlineActivity with register_type 8.
		case R.id.relatesfz:
			RegisterPrefs.getInstance(this).setRegType("2");
			Intent intentsfz = new Intent(RegisterTypeActivity.this,
					RegisterUnderlineActivity.class);
			intentsfz.putExtra("register_type", 8);
			startActivity(intentsfz);
			break;

		case R.id.relatenfc:
			// This option saves code "1" and passes no extra.
			RegisterPrefs.getInstance(this).setRegType("1");
			Intent intentnfc = new Intent(RegisterTypeActivity.this,
					RegisterNfcActivity.class);
			startActivity(intentnfc);
			break;

		case R.id.relateaccount:
			if(!NetworkUtils.isNetworkAvailable(RegisterTypeActivity.this)){
				Toast.makeText(RegisterTypeActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
			} else{
				// This branch never calls setRegType, so the next screen sees whatever
				// registration type was saved earlier. It passes register_type 10.
				Intent intentaccount = new Intent(RegisterTypeActivity.this,
						RegisterOnLineSecondActivity.class);
				intentaccount.putExtra("register_type", 10);
				startActivity(intentaccount);
			}
			break;
			
		case R.id.relateoffline:
			// This option saves no code, passes no extra and runs no connectivity check.
			Intent intentWeb = new Intent(RegisterTypeActivity.this, OffLineWebActivity.class);
			startActivity(intentWeb);
			break;
			
		case R.id.relatechinaunicon:
			if(!NetworkUtils.isNetworkAvailable(RegisterTypeActivity.this)){
				Toast.makeText(RegisterTypeActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
			} else{
				// It saves the same code "0" as the first online option; only the extra (14 here,
				// 13 in the next case) tells the online screen which variant to run.
				RegisterPrefs.getInstance(this).setRegType("0");
				Intent intentchinaunicon = new Intent(RegisterTypeActivity.this,
						RegisterOnLineSecondActivity.class);
				intentchinaunicon.putExtra("register_type", 14);
				startActivity(intentchinaunicon);
				
			}
			
			break;
			
		case R.id.relateunionpay:
			if(!NetworkUtils.isNetworkAvailable(RegisterTypeActivity.this)){
				Toast.makeText(RegisterTypeActivity.this, "网络无法连接，请检查网络！", Toast.LENGTH_LONG).show();
			} else{
				RegisterPrefs.getInstance(this).setRegType("0");
				Intent intentunion = new Intent(RegisterTypeActivity.this,
						RegisterOnLineSecondActivity.class);
				intentunion.putExtra("register_type", 13);
				startActivity(intentunion);
				
			}
			break;
			
		}
	}

}
