/*
 * Background task whose steps do nothing beyond the base class calls: the work step returns at
 * once and the result step is empty.
 */
package com.galnovik.android.melridex.task.images;

import android.os.AsyncTask;

public class BackUpListenerTask extends AsyncTask<Void, Integer, Void> {

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... args) {
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
	}
}
