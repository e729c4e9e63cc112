package com.galnovik.android.melridex.task.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.melridex.client.MelridexAPI;

import java.util.ArrayList;
import java.util.List;

public class SelectShareFolderTask extends AsyncTask<Object, Object, List<Details>> {

	ListOperateCallback callback;
	Context cxt;
	Handler handler;

	public SelectShareFolderTask(Context cxt, Handler handler) {
		this.cxt = cxt;
		// The context must implement ListOperateCallback, or the constructor throws
		// ClassCastException.
		this.callback = (ListOperateCallback) cxt;
		this.handler = handler;
	}

	@Override
	protected List<Details> doInBackground(Object... params) {
		// params[0] must be a List of MelridexAPI.Entry; the cast is unchecked.
		List<MelridexAPI.Entry> entrys = (List<MelridexAPI.Entry>) params[0];
		return compareData(entrys);
	}

	@Override
	protected void onPostExecute(List<Details> result) {
		if (result.size() > 0) {
			for (Details d : result) {
				callback.add(d);
			}
		}
		super.onPostExecute(result);
	}

	private List<Details> compareData(List<MelridexAPI.Entry> entryList) {
		List<Details> list = new ArrayList<Details>();
		try {
			for (int i = 0, len = entryList.size(); i < len; i++) {
				MelridexAPI.Entry entry = entryList.get(i);
				if (!entry.isDir) {
					continue;
				}
				// entry types 2 and 3 are excluded
				if (entry.type == 2L
						|| entry.type == 3L) {
					continue;
				}
				Details details = new Details(entry);
				details.setStatus(1);
				list.add(details);
			}
			// The folder count goes out as the message what from the background thread, before
			// onPostExecute adds the folders.
			Message msg = handler.obtainMessage(list.size());
			handler.sendMessage(msg);
		} catch (Exception e) {
			// On any failure the folders collected so far are still returned, but no count message
			// is sent.
			e.printStackTrace();
		}
		return list;
	}
}
