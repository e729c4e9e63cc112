/*
 * Shows the payment-failure layout as a dead-end screen: the left title button and the done button
 * both only finish it, returning to whichever screen started it.
 */
package com.ixlavik.intelligenceportal.activity.my.wallet;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;

/**
 * 支付失败
 */
public class PayFailActivity extends BaseActivity implements OnClickListener
{
	
	private RelativeLayout btn_left;
	private TextView text_title;
	
	private Button btnDone;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_fail);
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

	/**
	 * Both buttons finish the activity the same way; the system back key keeps the default
	 * handling from BaseActivity.
	 */
	@Override
	public void onClick(View v)
	{
		Tracker.onClick(v);
		switch (v.getId())
		{
		case R.id.btn_left:
			finish();
			break;
		case R.id.btnDone:
			finish();
			break;

		default:
			break;
		}
		
	}

	
}
