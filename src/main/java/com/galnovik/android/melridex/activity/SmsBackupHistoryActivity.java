/*
 * Lists the account's SMS backup history and lets the user delete entries. init builds an adapter
 * with no data and starts the history fetch. onResponse routes server replies to the fetch or
 * delete operate by status code, and onClick handles the retry button and each row's delete
 * button.
 */
package com.galnovik.android.melridex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.SmsHistoryAdapter;
import com.galnovik.android.melridex.operate.sms.SmsHistoryDeleteOperate;
import com.galnovik.android.melridex.operate.sms.SmsHistoryOperate;
import com.melridex.client.bean.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

public class SmsBackupHistoryActivity extends BaseHttpActivity implements View.OnClickListener{

	SmsHistoryAdapter adapter;
	SmsHistoryOperate smsHistoryOperate;
	SmsHistoryDeleteOperate smsHistoryDelete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_sms_record);
		init();
	}
	
	public void init(){
		// The adapter starts with no rows; SmsHistoryOperate fills it when status 43 arrives, and
		// the delete operate works on the same adapter.
		adapter = new SmsHistoryAdapter(this, null);
		// The activity listens to the adapter's row buttons, which is how R.id.sms_delete clicks
		// reach onClick.
		adapter.setOnClickListener(this);
		((ListView)findViewById(R.id.lw_list_view)).setAdapter(adapter);
		findViewById(R.id.net_error_retry).setOnClickListener(this);
		
		smsHistoryOperate = new SmsHistoryOperate(this, adapter);
		smsHistoryOperate.execute();
		smsHistoryDelete = new SmsHistoryDeleteOperate(this, adapter);
	}

	@Override
	public void initMHandler() {
		
	}
	
	@Override
	public void onResponse(int statuCode, Bundle binder, boolean falg, String msg,
			Object result, MelridexServerException exception) {
		// 43 goes to the history fetch and 62 to the delete; any other status is ignored.
		switch (statuCode) {
		case 43:
			smsHistoryOperate.onResponse(statuCode, binder, falg, msg, result, exception);
			break;
		case 62:
			smsHistoryDelete.onResponse(statuCode, binder, falg, msg, result, exception);
			break;
		}
	}
	
	
	@Override
	public void onClick(View view) {
		Tracker.onClick(view);
		switch(view.getId()){
		case R.id.net_error_retry:
			// Retry repeats the same fetch that init started.
			smsHistoryOperate.execute();
			break;
		case R.id.sms_delete:
			// The row's tag must hold its Integer position in the adapter; any other tag makes the
			// cast throw.
			Object obj = view.getTag();
			SmsHistory vto = adapter.getItem((Integer)obj);
			smsHistoryDelete.deleteHistory(vto);
			break;
		}
		
	}

}
