/*
 * Requests backed-up image entries from the server and hands them to a BackUpImageShowTask, which
 * gets the adapter and handler set through setOperateObject. requestBackupImages fills a filter
 * bundle and queues a FilterRunnable through the application. The context, cast to
 * OperationListener, receives the reply and must forward it to onResponse, which stores the list
 * and calls execute. setOperateObject must run before a reply arrives, because onResponse and
 * execute use the handler and adapter. Once a reply is stored, mode 52 reuses it without another
 * request.
 */
package com.galnovik.android.melridex.operate.autobackImage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.adapter.PhotoBackUpImageAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.task.images.BackUpImageShowTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class BackupImageShowOperate {
	Context cxt;
	PhotoBackUpImageAdapter adapter;
	Handler mHandler;
	List<MelridexAPI.Entry> listsEntries;
	/**
	 * Set only after a successful, non-null reply; together with listsEntries it lets mode 52 skip
	 * the network.
	 */
	boolean isRequested = false;
	FilterRunnable fRunnable;

	public BackupImageShowOperate(Context cxt) {
		this.cxt = cxt;
	}

	public void setOperateObject(PhotoBackUpImageAdapter adapter,
			Handler mHandler) {
		this.adapter = adapter;
		this.mHandler = mHandler;
	}

	public void requestBackupImages(Integer requestMode) {
		Bundle bundle = new Bundle();

		// With no network nothing is queued, so no onResponse follows this call.
		if (Utils.hasNoNet(cxt))
			return;

		// 52: reuse the already loaded entries for the top page
		if (isRequested && requestMode.intValue() == 52) {
			// Passes at most the first 8 stored entries: with 20 entries the task gets indexes 0
			// to 7, and with 5 it gets all 5.
			if (this.listsEntries.size() >= 8) {
				execute(this.listsEntries.subList(0, 8), 52);
			} else {
				execute(this.listsEntries.subList(0, this.listsEntries.size()),
						52);
			}
			return;
		}
		Integer limit = 8;
		// 53: initial load requests everything (limit 0)
		if(requestMode.intValue() == 53){
			limit = 0;
		}
		bundle.putInt("limit", limit);
		bundle.putInt("offset", 0);
		bundle.putInt("type", 1);
		bundle.putInt("order", 1);
		bundle.putInt("mode", 1);
		// The runnable is built once and then reused, so its listener stays the context seen on
		// the first call; later calls only replace the bundle.
		if (fRunnable == null) {
			fRunnable = new FilterRunnable(bundle, (OperationListener) cxt);
		} else {
			fRunnable.setData(bundle);
		}
		// The request mode travels as the runnable's id.
		fRunnable.setId(requestMode);
		MelridexContext.application.request(fRunnable);
	}

	@SuppressWarnings("unchecked")
	public void onResponse(int requestMode, Bundle content,
			boolean isSuccess, String message, Object data,
			MelridexServerException exception) {

		if (isSuccess) {
			if (data == null)
				return;
			isRequested = true;

			// The previous list is left to running tasks; the field points at the new data.
			listsEntries = (List<MelridexAPI.Entry>) data;
			if(requestMode == 53){
				int n = listsEntries.size();
				// For mode 53 the handler gets what=5 with the entry count as obj before the task
				// starts.
				Message msg = mHandler.obtainMessage(5, n);
				mHandler.sendMessage(msg);
			}
			
			execute(listsEntries, requestMode);
		}
	}

	@SuppressWarnings("unchecked")
	private void execute(List<MelridexAPI.Entry> listParams, Integer requestMode) {
		BackUpImageShowTask iTask = new BackUpImageShowTask(adapter, cxt,
				this.mHandler, requestMode);
		// From Honeycomb on, tasks go to the shared thread pool so they can run side by side;
		// earlier SDKs use plain execute().
		if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			iTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new List[] { listParams });
		} else {
			iTask.execute(new List[] { listParams });
		}
	}
}
