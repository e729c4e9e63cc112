/*
 * Runs on a background thread to refill a photo adapter from a list of entries, using the stored
 * database record for each entry path when one exists and a new record otherwise. After adding
 * items it sends message 1 to the handler so its owner can refresh: action 52 sends one per item,
 * other actions one per ten items, and action 53 also sends one for any leftover items.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.melridex.client.MelridexAPI.Entry;

import java.util.List;

public class BackUpImageShowTask extends AsyncTask<List<Entry>, Integer, Void> {

	Context cxt;
	PhotoBackUpImageAdapter adapter;
	MyApplication mApplication;
	Handler mHandler;
	Integer action;

	public BackUpImageShowTask(PhotoBackUpImageAdapter adapter, Context cxt,
			Handler handler, Integer action) {
		this.cxt = cxt;
		this.adapter = adapter;
		this.mHandler = handler;
		this.action = action;
	}

	@Override
	protected Void doInBackground(List<Entry>... params) {
		if (params == null || params.length == 0) {
			return null;
		} else {
			List<Entry> showList = params[0];
			try {
				// Any exception from the fill is swallowed, so the task ends quietly and the
				// adapter may hold only the items added before it.
				showList(showList);
			} catch (Exception e) {
				// do nothing
			}

		}
		return null;
	}

	// Fills the adapter with the given entries and notifies the handler in batches
	public void showList(List<Entry> showList) {

		if (adapter == null || showList == null) {
			return;
		}
		adapter.setNotifyOnChange(false);
		adapter.clear();
		Entry file;
		Details now;
		Integer total = 0;
		for (int i = 0; i < showList.size(); i++) {
			total++;
			file = showList.get(i);
			if (file.path != null) {
				now = ActionDB.queryFileByPath(cxt, file.path);
				adapter.setNotifyOnChange(false);
				if (now != null) {
					// A stored record keeps its own thumbnail flag when that flag is true; only a
					// false flag is replaced by the entry's flag.
					if (now.isThumbExists() == false) {
						now.setThumbExists(file.thumbExists);
					}
					adapter.add(now);
				} else {
					now = new Details(file);
					adapter.add(now);
				}
			} else {
				// An entry without a path still adds an empty record, so the adapter keeps one row
				// per entry, in input order.
				now = new Details();
				adapter.add(now);
			}
			// With 25 entries and action 53, messages go after items 10 and 20, and the 5 left
			// over are reported after the loop.
			if (total >= 10 || action == 52) {
				Message m = mHandler.obtainMessage(1);
				mHandler.sendMessage(m);
				total = 0;
			}
		}

		if (total > 0 && action == 53) {
			Message m = mHandler.obtainMessage(1);
			mHandler.sendMessage(m);
		}
	}
}
