package com.galnovik.android.melridex.task.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.FileUtils;

import java.io.File;

public class CacheTack extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;
	public CacheTack(Context cxt, Handler handler) {
		this.cxt = cxt;
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		String path = MelridexContext.mSystemInfo.getUserSdPath();
		// With no user path the handler gets no message; otherwise message 0 carries the folder
		// size as a Long.
		if (path == null) {
			return false;
		}
		long size = FileUtils.getSize(new File(path));
		Message msg = mHandler.obtainMessage(0, size);
		mHandler.sendMessage(msg);
		// The task result is always false.
		return false;
	}

}
