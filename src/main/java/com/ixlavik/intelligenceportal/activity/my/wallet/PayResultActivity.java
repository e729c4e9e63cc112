/*
 * Shows the top-up result and always leads back to NewMainActivity. The left title button, the
 * done button and the system back key all call sendTo. sendTo starts the main screen and finishes
 * this one, so the user never steps back into the payment screens from here.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

/**
 * 充值结果
 */
public class PayResultActivity extends BaseActivity implements OnClickListener
{
	
	private RelativeLayout btn_left;
	private TextView text_title;
	
	private Button btnDone;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_payresult);
		initRes();
	}

	/** 初始化 
	 */
	private void initRes()
	{
		btn_left = (RelativeLayout)findViewById(R.id.btn_left);
		text_title = (TextView)findViewById(R.id.text_title);
		btnDone = (Button)findViewById(R.id.btnDone);
		
		text_title.setText("");
		
		btn_left.setOnClickListener(this);
		btnDone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		Tracker.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_left:
			sendTo();
			break;
		case R.id.btnDone:
			sendTo();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Replaces the default back handling without calling super, so back goes to NewMainActivity
	 * instead of the previous screen.
	 */
	@Override
	public void onBackPressed(){
		sendTo();
	}
	
	/**
	 * Starts NewMainActivity with a plain intent and no flags, then finishes this activity so it
	 * does not stay on the stack.
	 */
	private void sendTo(){
		Intent intent = new Intent(PayResultActivity.this, NewMainActivity.class);
		startActivity(intent);
		finish();
	}
}
