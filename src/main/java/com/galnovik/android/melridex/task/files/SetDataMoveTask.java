/*
 * Turns server entries into local folder rows under a parent ID and shows the ones not already
 * listed. In the background it collects the paths of paused folder tasks from RunningList and
 * skips non-folder entries and those paths. It saves each remaining folder to the database and
 * sends the number saved to the Handler as the message's what value. On the UI thread, saved items
 * the adapter does not yet contain are appended.
 */
package com.galnovik.android.melridex.task.files;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 移动文件夹到所在的cloudfile的视图中
 */
public class SetDataMoveTask extends AsyncTask<Object, Object, List<Details>> {
	private CloudFileAdapter adapter;
	private Activity activity;
	Handler handler;

	public SetDataMoveTask(Activity activity, CloudFileAdapter adapter, Handler handler) {
		this.activity = activity;
		this.adapter = adapter;
		this.handler = handler;
	}

	@Override
	protected List<Details> doInBackground(Object... params) {
		// params must be the entry list followed by an Integer parent ID; other types throw
		// ClassCastException here.
		List<MelridexAPI.Entry> entries = (List<MelridexAPI.Entry>) params[0];

		int parentID = (Integer) params[1];
		return compareData(entries, parentID);
	}

	@Override
	protected void onPostExecute(List<Details> result) {
		// result is never null, because compareData returns its list even after an exception.
		if (result.size() > 0) {
			/***
			 * 把adapter中还没有的数据加入
			 */
			for (int i = 0; i < result.size(); i++) {
				Details details = result.get(i);
				if (adapter.getPosition(details) < 0) {
					adapter.add(details);
				}
			}
		}

		super.onPostExecute(result);
	}

	private List<Details> compareData(List<MelridexAPI.Entry> entries, int parentID) {
		List<Details> addList = new ArrayList<Details>();

		/***
		 * 在暂停的多个任务中查找
		 */
		LinkedHashMap<String, Object[]> otherMap = RunningList.getInstance().getMultiOtherList();
		Set<String> keyset = otherMap.keySet();
		Iterator<String> ite = keyset.iterator();
		Map<String, Boolean> pausingMap = new HashMap<String, Boolean>();
		while (ite.hasNext()) {
			String keyname = ite.next();
			Object[] objects = otherMap.get(keyname);
			// Only records of at least two elements whose first element is 39 and whose second is
			// a Details with a non-zero file type add their path to the map.
			if (objects.length >= 2) {
				if ((Integer) objects[0] == 39) {
					Details dt = (Details) objects[1];
					if (dt.getFileType() != 0L) {// 文件夹
						pausingMap.put(dt.getPath(), true);
					}
				}
			}
		}

		try {
			int size = entries.size();
			for (int i = 0; i < size; i++) {
				MelridexAPI.Entry newEntry = entries.get(i);
				if (!newEntry.isDir) {// 如果不是文件夹，此处过滤
					continue;
				}

				// get returns null for paths not in the map, so the null check must come before
				// the Boolean is unboxed.
				if (newEntry.path != null && pausingMap.get(newEntry.path) != null && pausingMap.get(newEntry.path)) {
					continue;// 在暂停的多个任务中查找到此路径
				}

				Details details = new Details(newEntry);
				details.setParentID(parentID);
				details.setStatus(1);
				ActionDB.getThumbnail(activity, details);

				// A non-positive row id means the insert failed; that folder is logged and left
				// out of both the result and the count.
				long ret = ActionDB.addOneDetails(activity, details, false);
				if (ret <= 0) {
					MLog.e(getClass().getSimpleName(),
							String.format("## save db, details path : %1$s  error !!! ", details.getPath()));
				} else {
					details.setID((int) ret);
					addList.add(details);
				}

			}

			// The count is the message's what value; for example, three saved folders send what 3.
			Message message = handler.obtainMessage(addList.size());
			handler.sendMessage(message);
			return addList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addList;
	}

}
