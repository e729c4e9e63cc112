package com.galnovik.android.melridex.task.service;

import android.content.Context;
import android.os.AsyncTask;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.runnables.ServerRunnable;

import org.json.JSONException;

/**
 * Checks one server address, taken from the first argument only; the result is always null.
 */
public class CheckServersTask extends AsyncTask<String, Integer, Void> {
	public Context cxt;

	public CheckServersTask(Context cxt) {
		this.cxt = cxt;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(String... params) {
		// With no arguments or an empty address nothing is checked, and a JSONException is only
		// logged.
		if (params.length <= 0) {
			return null;
		}
		try {
			String server = params[0];
			if ("".equals(server)) {
				return null;
			}
			ServerBean bean = new ServerBean(server);
			bean.setIp(server);
			new ServerRunnable(cxt, bean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
