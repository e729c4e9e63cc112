package com.galnovik.android.melridex.task.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.FileUtils;

import java.io.File;

public class CacheClearTack extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;
	public CacheClearTack(Context cxt, Handler handler) {
		this.cxt = cxt;
		mHandler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		String path = MelridexContext.mSystemInfo.getUserSdPath();
		// With no user path nothing is deleted and the handler gets no message.
		if (path == null) {
			return false;
		}
		File dirFile = new File(path);
		FileUtils.recursionDelete(dirFile);
		long size = 0L;
        // Sends message 0 with a Long of 0 after deleting, without measuring again; the task
        // result is always false.
        Message msg = mHandler.obtainMessage(0, size);
        mHandler.sendMessage(msg);
		return false;
	}

}
