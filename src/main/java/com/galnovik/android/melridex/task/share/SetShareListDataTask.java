package com.galnovik.android.melridex.task.share;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.activity.MyShareActivity;
import com.galnovik.android.melridex.adapter.CloudShareAdapter;
import com.melridex.client.MelridexAPI;

import java.util.List;

public class SetShareListDataTask extends
		AsyncTask<Object, Object, List<MelridexAPI.Shares>> {
	private MyShareActivity activity;
	private CloudShareAdapter adapter;
	Handler handler;
	public SetShareListDataTask(MyShareActivity activity, Handler handler) {
		this.activity = activity;
		// The adapter is read once here, so a later adapter swap in the activity is not seen.
		this.adapter = this.activity.getAdapter();	
		this.handler = handler;
	}

	@Override
	protected List<MelridexAPI.Shares> doInBackground(Object... params) {
		// No background work: the list in params[0] is handed straight to onPostExecute.
		return (List<MelridexAPI.Shares>) params[0];
	}

	@Override
	protected void onPostExecute(List<MelridexAPI.Shares> result) {
		if(result.size() > 0){
			adapter.add(result);
		}
		super.onPostExecute(result);
		// The count is sent even when it is zero, after the adapter has been filled.
		Message msg = handler.obtainMessage(result.size());
		handler.sendMessage(msg);
	}
}
