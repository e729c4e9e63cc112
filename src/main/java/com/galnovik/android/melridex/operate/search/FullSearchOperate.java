/*
 * Runs a full-content search and loads the results into the list adapter. startSearch shows a wait
 * indicator unless a caller turned it off for one call, and stops early when there is no network.
 * Otherwise it packs the Details set through setCurrentDetails, together with sort and order, into
 * a Bundle and queues a reused runnable on the application. The reply arrives at onResponse, which
 * passes it to onFilterFileCompleted; that method hides the indicator, turns each returned entry
 * into a Details row and refreshes the view.
 */
package com.galnovik.android.melridex.operate.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.FilterRunnable;
import com.galnovik.android.melridex.runnables.FullSearchRunnable;
import com.galnovik.android.melridex.task.files.GetDataTask;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FullSearchOperate extends AbstractListOperate {
	Details currentDetails;
	FullSearchRunnable sRunnable;
	ListParamsCallback listParamsCallback;
	int action;

	FilterRunnable fRunnable;
	GetDataTask task;
	Handler handler;

	public boolean canShowWait = true;

	/**
	 * The context serves as both callbacks, so it must implement ListOperateCallback and
	 * ListParamsCallback, or these casts throw ClassCastException.
	 */
	public FullSearchOperate(Context cxt) {
		this.cxt = cxt;
		this.callback = (ListOperateCallback) cxt;
		this.listParamsCallback = (ListParamsCallback) cxt;
	}

	public void startSearch(int sort, int order) {
		// canShowWait turns the wait indicator off for a single search: when it is false, the
		// indicator is skipped and the flag is reset to true for the next call.
		if (this.isCanShowWait()) {
			listParamsCallback.showWait();
		} else {
			setCanShowWait(true);
		}
		// With no network, the indicator that was just shown is hidden again and no request is
		// made.
		if (Utils.hasNoNet(cxt)) {
			listParamsCallback.hideWait();
			return;
		}
		Details detail = this.getCurrentDetails();

		Bundle bundle = new Bundle();
		bundle.putSerializable("detail", detail);

		// Every search sends the same limit of 10000; sort is stored under the key order, and
		// order under the key mode.
		int mLimit = 10000;
		bundle.putInt("limit", mLimit);
		bundle.putInt("order", sort);
		bundle.putInt("mode", order);
		// One runnable is reused across searches, and later calls only give it the new Bundle.
		if (sRunnable == null) {
			sRunnable = new FullSearchRunnable(bundle, getOperationListener());
		} else {
			sRunnable.setData(bundle);
		}
		getmApplication().request(sRunnable);
	}

	@Override
	public void onResponse(int flag, Bundle data, boolean isDone, String path, Object result, MelridexServerException exception) {
		onFilterFileCompleted(isDone, data, result, exception);
	}

	/**
	 * 获取所有文件
	 */
	public void onFilterFileCompleted(boolean isDone, Bundle data, Object result, MelridexServerException exception) {
		// The indicator is hidden for every outcome, including failure and a null result.
		listParamsCallback.hideWait();
		if (isDone) {
			// A successful reply with no result returns without calling notifyView, while a failed
			// reply goes straight to notifyView.
			if (result == null)
				return;
			@SuppressWarnings("unchecked")
			List<MelridexAPI.Entry> values = (List<MelridexAPI.Entry>) result;
			Map<String, Integer> map = new HashMap<String, Integer>();
			CloudFileAdapter mAdapter = (CloudFileAdapter) getAdapter();
			mAdapter.clear();
			int length = mAdapter.getCount();
			for (int i = 0; i < length; i++) {
				Details temp = mAdapter.getItem(i);
				map.put(temp.getPath().toLowerCase(), i);
			}
			Details details;
			// Each entry becomes a Details with status 1 and parent id -1, and its thumbnail is
			// looked up through ActionDB before it is added to the adapter.
			for (MelridexAPI.Entry entry : values) {
				details = new Details(entry);
				if (!map.containsKey(details.getPath().toLowerCase())) {
					details.setStatus(1);
					details.setParentID(-1);
					ActionDB.getThumbnail(cxt, details);
					mAdapter.add(details);
				}
			}
			map.clear();
		}
		this.notifyView();
	}

	public boolean isCanShowWait() {
		return canShowWait;
	}

	public void setCanShowWait(boolean canShowWait) {
		this.canShowWait = canShowWait;
	}

	public Details getCurrentDetails() {
		return currentDetails;
	}

	/**
	 * Returns this so that the caller can chain startSearch, as SearchEntryOperate does.
	 */
	public FullSearchOperate setCurrentDetails(Details currentDetails) {
		this.currentDetails = currentDetails;
		return this;
	}
}
