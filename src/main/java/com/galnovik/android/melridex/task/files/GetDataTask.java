/*
 * Loads one page of a folder's entries, or of search results, from the local database in the
 * background and appends them to the list adapter on the UI thread. Paging and the target folder
 * come from the Bundle; sort, order, adapter and Handler come from the context. The context must
 * be a BaseHttpActivity that also implements ListParamsCallback and ListOperateCallback, or the
 * constructor throws ClassCastException. After appending, the task reports to the activity's
 * Handler through publishProgress with message codes 65537 and 65538.
 */
package com.galnovik.android.melridex.task.files;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.galnovik.android.melridex.activity.base.BaseHttpActivity;
import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.ListParamsCallback;
import com.galnovik.android.melridex.model.Details;

import java.util.ArrayList;

/**
 * 从本地DB获取数据.
 */
public class GetDataTask extends AsyncTask<Boolean, Integer, ArrayList<Details>> {
	private Context context;
	private Handler mHandler;
	private CloudFileAdapter adapter;
	private Details currentDetails;

	private boolean isSearchData = false;// 是否搜索文件
	private int offset = 0;
	private int limit = 50;
	private int sort = 0;
	private int order = 0;
	private boolean aes = false;
	private boolean isBottomRefresh = false; // 判断是否ListView拉到底部刷新

	public GetDataTask(Context ctx, Bundle params) {
		this.context = ctx;
		ListParamsCallback paramsCallback = (ListParamsCallback) ctx;
		BaseHttpActivity httpActivity = (BaseHttpActivity) ctx;
		ListOperateCallback operateCallback = (ListOperateCallback) ctx;

		this.mHandler = httpActivity.getmHandler();
		this.adapter = (CloudFileAdapter) operateCallback.getAdapter();

		this.sort = paramsCallback.getSort();
		this.order = paramsCallback.getOrder();

		// Missing keys fall back to limit 10000 and offset 0, overriding the field defaults.
		this.limit = params.getInt("limit", 10000);
		this.offset = params.getInt("offset", 0);
		this.currentDetails = (Details) params.getSerializable("detail");
		this.isBottomRefresh = params.getBoolean("isBottomRefresh", false);
	}

	private ArrayList<Details> startGetDBLimitHanding() {
		ArrayList<Details> currentDetailList = new ArrayList<Details>();
		// Skips the query when the adapter holds a partial page. For example, 120 items with limit
		// 50 leave remainder 20, so nothing is loaded. A bottom-pull refresh bypasses this check,
		// and limit must be non-zero here.
		if (adapter.getCount() % limit > 0 && !isBottomRefresh) {
			return currentDetailList;
		}
		if (currentDetails == null) {
			return currentDetailList;
		}
		if (isSearchData) {
			// SORTS is indexed by sort and then by order to pick the ordering clause, so both
			// values must lie within the array's bounds.
			String order = MelridexConst.SORTS[sort][this.order];// 排序字段与顺逆序
			currentDetailList = ActionDB.queryFileListByByName(context, currentDetails.getMsg(),
					currentDetails.isSpecial(), offset, limit, aes, order);
		} else {
			String order = MelridexConst.SORTS[sort][this.order];
			currentDetailList = ActionDB.getFileListByParentID(context, currentDetails.getID(),
					currentDetails.isSpecial(), offset, limit, aes, order);
		}

		return currentDetailList;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mHandler.sendMessage(mHandler.obtainMessage(values[0], values[1]));
		super.onProgressUpdate(values);
	}

	@Override
	protected ArrayList<Details> doInBackground(Boolean... params) {
		// params[0] chooses between a name search on currentDetails.getMsg() and a child listing
		// of currentDetails.getID().
		this.isSearchData = params[0];
		ArrayList<Details> currentDetailList = startGetDBLimitHanding();
		int count = currentDetailList.size(); // 实际返回来的个数
		// Advances offset by the number of rows returned, or by a full limit when none came back.
		// For example, offset 0, limit 50 and 30 rows give 30; no rows gives 50.
		offset += count>0?count:limit; // 得到当前显示的个数,为下一个开始点
		return currentDetailList;
	}

	@Override
	protected void onPostExecute(ArrayList<Details> result) {
		// 当快速切换folder时候, 取消本次加载
		Details curDetails = LocalNavigation.getInstance().getCurrentDetails();
		// Drops the whole result if the current folder has changed since the task was created.
		if (this.currentDetails != null && this.currentDetails.getID() != curDetails.getID()) {
			return;
		}
		if (result != null) {
			for (Details details : result) {
				// 目录已切换时不再添加
				Details currentDetails = LocalNavigation.getInstance().getCurrentDetails();
				// Stops on the first item whose parent is no longer the current folder, leaving
				// earlier items added and sending no progress message.
				if (details.getParentID() != currentDetails.getID()) {
					return;
				}
				this.adapter.add(details);
			}

			// An empty adapter on a normal refresh sends only code 65538.
			if (adapter.getCount() == 0 && !isBottomRefresh) {
				publishProgress(65538, 0);
				return;
			}
			publishProgress(65537, 0);
		}

		publishProgress(65538, 0);
		super.onPostExecute(result);
	}

}
