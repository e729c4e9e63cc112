/*
 * Lists the contents of one folder through a single reused request and hands the result to a
 * SetDataTask that updates the cloud file adapter. The folder requested last is kept as the
 * current one, and a response is applied only when it belongs to that folder. Failed responses go
 * to notifyView.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudFileActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.galnovik.android.melridex.task.files.SetDataTask;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshSwipeListView;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class ListFileOperate extends AbstractListOperate {
	Details currentDetails;

	ListFileRunnable lRunnable;
	Handler handler;

	public ListFileOperate(Context context, ListOperateCallback callback) {
		super();
		this.cxt = context;
		this.callback = callback;

	}

	/**
	 * The same runnable is reused and only its bundle is replaced, so each call sends it again
	 * with the newest folder.
	 */
	public void startListFile(Details d) {
		currentDetails = d;
		Bundle tag = new Bundle();
		tag.putSerializable("detail", d);
		if (lRunnable == null) {
			lRunnable = new ListFileRunnable(tag, getOperationListener());
		} else {
			lRunnable.setData(tag);
		}
		MelridexContext.application.request(lRunnable);
	}

	@Override
	public void onResponse(int id, Bundle configId, boolean sucessful,
			String stateCode, Object resultData, MelridexServerException exc) {
		onListFileCompleted(sucessful, configId, resultData, exc);
	}

	public void onListFileCompleted(boolean sucessful, Bundle configId,
			Object result, MelridexServerException exc) {
		// A successful call with no result ends here without notifying the view, unlike a failed
		// call.
		if (sucessful) {
			if (result == null) {
				return;
			}
			MelridexAPI.Entry entry = (MelridexAPI.Entry) result;
			List<MelridexAPI.Entry> el = entry.contents;

			// The folder ID travels in the request bundle and identifies which folder this
			// response is for; for example, a reply for folder 5 that arrives after folder 9 was
			// opened takes the branch below.
			int currentID = ((Details) configId.getSerializable("detail"))
					.getID();

			// a response for a folder that is no longer shown only ends the refresh
			if (getCurrentDetails().getID() != currentID) {
				PullToRefreshSwipeListView mRefreshSwipeListView = (PullToRefreshSwipeListView) getActivity()
						.findViewById(R.id.lv);
				mRefreshSwipeListView.onRefreshComplete();
				return;
			}

			SetDataTask setDataTask = getDatasetTask();
			// From Honeycomb on, AsyncTask.execute runs tasks one at a time on a serial executor,
			// so the thread pool executor is named explicitly; older versions use plain execute.
			if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						el, currentID);
			} else {
				setDataTask.execute(el, Integer.valueOf(currentID));
			}
		} else {
			notifyView();
		}
	}

	private SetDataTask getDatasetTask() {
		// Outside a CloudFileActivity the task gets order and sort 0 and a null handler and
		// adapter.
		boolean isCloudFileActivity = cxt instanceof CloudFileActivity;

		int order = 0;
		int sort = 0;
		Handler handler = null;
		CloudFileAdapter adapter = null;

		if (isCloudFileActivity) {
			order = ((CloudFileActivity) cxt).getOrder();
			sort = ((CloudFileActivity) cxt).getSort();
			adapter = ((CloudFileActivity) cxt).getAdapter();
			handler = ((CloudFileActivity) cxt).getmHandler();
		}

		return new SetDataTask(handler, adapter, order, sort);
	}

	public Details getCurrentDetails() {
		return currentDetails;
	}

	public void setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
	}

}
