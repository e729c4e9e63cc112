/*
 * Reads up to 1000 stored records of auto-uploaded videos, highest id first, on a background
 * thread, and hands them to the handler's thread to refill the video adapter.
 */
package com.galnovik.android.melridex.task.images;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.adapter.PhotoBackUpVideoAdapter;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;

import java.util.List;

public class BackUpVideoShowTask extends AsyncTask<Integer, Integer, Void> {

	Context cxt;
	PhotoBackUpVideoAdapter adapter;
	MyApplication mApplication;
	Handler mHandler;

	public BackUpVideoShowTask(PhotoBackUpVideoAdapter adapter, Context cxt,
			Handler handler) {
		this.cxt = cxt;
		this.adapter = adapter;
		this.mHandler = handler;
	}

	@Override
	protected Void doInBackground(Integer... params) {
		// The integer parameters are not used.
		showAll();
		return null;
	}

	public void showAll() {
		if (adapter == null) {
			return;
		}
		
		// Only records with the video icon and the video auto-upload type are read, starting at
		// offset 0.
		final List<Details> allFiles = ActionDB.getUploadedInfo(cxt, 0, 1000, 
				"icon = 'bt_avi' and upload_type = "+ MelridexConst.UPLOAD_TYPE_AUTO_UPLOAD_VIDEO, false, "id desc");
		// The records are read here; the adapter is filled on the handler's thread, where the list
		// view reads it.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Notifications stay off while items are added, message 1 is sent after each item
				// so the owner can refresh, and notifications are turned back on at the end.
				adapter.setNotifyOnChange(false);
				adapter.clear();
				for (Details now : allFiles) {
					adapter.add(now);
					Message m = mHandler.obtainMessage(1);
					mHandler.sendMessage(m);
				}
				adapter.setNotifyOnChange(true);
			}
		});
	}
}
