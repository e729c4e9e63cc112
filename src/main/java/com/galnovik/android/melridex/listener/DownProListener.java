/*
 * Tracks one download's progress on a Details record and reports it by broadcast. The constructor
 * takes the record's stored progress value as a starting offset, so the percentage for a resumed
 * download counts the bytes fetched earlier. onProgress reads the record's status to choose RUN,
 * STOP or WAIT. It then stores position, speed and percent on the record and in the application,
 * as long as progress has not gone backwards, and sends the "downloading" broadcast.
 */
package com.galnovik.android.melridex.listener;

import android.content.Intent;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.ProgressListener;

public class DownProListener extends ProgressListener {
	private Details down;
	private MyApplication mApplication;
	private long offset;
	private Intent intent;
	private Integer action;

	public DownProListener(Integer action, Details down) {
		this.down = down;
		this.offset = down.getProValue();
		setStatus(ProType.RUN);
		mApplication = MelridexContext.application;
		// One Intent is reused for every broadcast, and its action and extras are overwritten each
		// time.
		intent = new Intent();
		this.action = action;
	}

	private boolean initPro() {
		if (down == null)
			return false;
		down.setRunning(true);
		return true;
	}

	public void onMessage(int code, String message) {
		if (initPro()) {
			down.setProgress(code);
			intent.setAction("com.galnovik.android.downloading");
			intent.putExtra("path", down.getPath());
			intent.putExtra("action", action);
			mApplication.sendBroadcast(intent);
		}
	}

	@Override
	public void onProgress(long degree, long position, long length) {
		// The offset is added to both sides, so offset 200, position 300 and length 800 give
		// 100*500/1000 = 50.
		int percent = (int) (100L * (offset + position) / (length + offset));
		long speed = Math.abs(degree / 512L);
		MLog.d(getClass().getSimpleName(), "## path " + down.getPath() + " speed : " + speed + " down progress " + percent);

		if (down.getStatus() == 7) {
			MLog.d(getClass().getSimpleName(), "## download stop ");
			setStatus(ProType.STOP);
			return;
		} else if (down.getStatus() == 6) {
			MLog.d(getClass().getSimpleName(), "## download wait ");
			setStatus(ProType.WAIT);
			return;
		}
		setStatus(ProType.RUN);
		if (initPro()) {
			// Only equal or higher progress is written, so a late callback cannot move the shown
			// percent back.
			if (percent != -1 && down.getProgress() <= percent) {
				mApplication.setProValue(down.getMsg(), offset + position);
				down.setProSpeed(speed);
				down.setProValue(offset + position);
				down.setProgress(percent);
				intent.setAction("com.galnovik.android.downloading");
				intent.putExtra("path", down.getPath());
				intent.putExtra("action", action);
				mApplication.sendBroadcast(intent);
			}
		}

	}

}
