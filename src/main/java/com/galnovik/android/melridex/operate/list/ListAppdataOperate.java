/*
 * Requests the listings of several folders at once and fills one page of a pager adapter per
 * returned folder. doListAppdata sends one request per Details and counts them. Each response,
 * successful or not, decrements that count, and when it reaches zero the host context, cast to
 * EntryAppdataCallback, is told to refresh its view.
 */
package com.galnovik.android.melridex.operate.list;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.adapter.NewsAdapter;
import com.galnovik.android.melridex.adapter.NewsPagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.interf.EntryAppdataCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.runnables.ListFileRunnable;
import com.melridex.client.MelridexAPI;
import com.melridex.client.common.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class ListAppdataOperate extends AbstractListOperate {
	private NewsPagerAdapter adapter;
	private EntryAppdataCallback appdataCallback;
	private int reqCount = 0;
	private boolean updated = false;

	public ListAppdataOperate(Context cxt, BaseOperate callback) {
		super();
		this.cxt = cxt;
		// The context must implement EntryAppdataCallback and supply a NewsPagerAdapter, or a cast
		// fails.
		this.appdataCallback = (EntryAppdataCallback) cxt;
		adapter = (NewsPagerAdapter) appdataCallback.getAdapter();
	}

	public void doListAppdata(List<Details> datas) {
		if (datas == null) {
			return;
		}
		// For three folders the count starts at 3, and notifyView runs after the third response;
		// an empty list sends nothing, so notifyView is not called.
		reqCount = datas.size();
		for (Details detail : datas) {
			Bundle tag = new Bundle();
			tag.putSerializable("detail", detail);
			ListFileRunnable mLFRunnable = new ListFileRunnable(tag,
					getOperationListener());
			MelridexContext.application.request(mLFRunnable);
		}

	}

	@Override
	public void onResponse(int id, Bundle configId, boolean sucessful,
			String stateCode, Object resultData, MelridexServerException exc) {
		onListFileCompleted(sucessful, configId, resultData, exc);
	}

	public void onListFileCompleted(boolean sucessful, Bundle configId,
			Object result, MelridexServerException exc) {
		--reqCount;
		if (sucessful && result != null) {
			MelridexAPI.Entry datas = (MelridexAPI.Entry) result;
			List<MelridexAPI.Entry> el = datas.contents;
			List<Details> details = new ArrayList<Details>();
			for (MelridexAPI.Entry e : el) {
				details.add(new Details(e));
			}
			// The trimmed folder name maps through Utils.type2Flag to a 1-based flag, so flag 1
			// selects pager page 0, whose data is replaced rather than merged.
			int id = Utils.type2Flag(datas.fileName().trim());
			List<Details> adapterData;

			NewsAdapter a = adapter.getItem(id - 1);
			adapterData = details;

			a.setDatas(adapterData);
			a.notifyDataSetChanged();
		}
		// 所需数据全部加载，通知界面更新
		if (reqCount <= 0) {
			appdataCallback.notifyView();
		}
	}
}
