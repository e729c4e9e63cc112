/*
 * Reads a backup metadata count on a worker thread and hands it to the UI thread through the
 * supplied Handler as a message with what value 1.
 */
package com.galnovik.android.melridex.task.entry;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.util.BackupUtils;

public class EntryCountTask extends AsyncTask<Void, Integer, Void> {
	Context cxt;
	Handler mHandler;

	public EntryCountTask(Context cxt, Handler mHandler) {
		this.cxt = cxt;
		this.mHandler = mHandler;
	}

	@Override
	protected Void doInBackground(Void... params) {
		update(R.id.backupVideoCount,
				BackupUtils.getBackupMetaKeyCount(cxt, MelridexConst.AUTO_BACKUP_VIDEO_COUNT));
		return null;
	}

	/**
	 * The view id becomes element 0 of the message's String array, as a decimal string, so the
	 * receiver must parse it back to an int.
	 */
	public void update(int segment, String fileName) {
		String[] segName = { String.valueOf(segment), fileName };
		Message msg = mHandler.obtainMessage(1, segName);
		mHandler.sendMessage(msg);
	}
}
