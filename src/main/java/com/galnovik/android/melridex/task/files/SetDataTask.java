/*
 * Reconciles a folder's list adapter with a fresh server listing for a parent ID. In the
 * background, compareData matches adapter items to entries by lower-cased path and sorts them into
 * add, modify, delete and change lists. It then writes each list to the database. On the UI thread
 * the adapter is changed only if something was added, deleted or modified; it is then sorted with
 * DetailsComparator using order and sort, and code 65537 goes to the Handler. Every progress value
 * pair is forwarded to the Handler as what and obj.
 */
package com.galnovik.android.melridex.task.files;

import android.os.AsyncTask;
import android.os.Handler;

import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.DetailsComparator;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.interf.SetDataTaskAdapter;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.MelridexAPI.Entry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetDataTask extends AsyncTask<Object, Object, Boolean> {
	private Handler mHandler;
	private SetDataTaskAdapter adapter;
	private int order = 0;
	private int sort = 0;
	private int action;
	private int parentID = 0;
	/**
	 * These buckets are filled by compareData in the background and read by setdata on the UI
	 * thread; each task instance runs once, so they start empty.
	 */
	List<Details> add = new ArrayList<Details>();
	List<Details> mod = new ArrayList<Details>();
	List<Details> del = new ArrayList<Details>();
	List<Details> change = new ArrayList<Details>();

	public SetDataTask(Handler mHandler, SetDataTaskAdapter adapter, 
			int order, int sort) {
		this.mHandler = mHandler;
		this.adapter = adapter;
		this.order = order;
		this.sort = sort;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// params must be the entry list followed by an Integer parent ID.
		boolean playRemind = compareData((List<MelridexAPI.Entry>) params[0],
				(Integer) params[1]);
		publishProgress(65537, 1);
		return playRemind;
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		mHandler.sendMessage(mHandler.obtainMessage(((Integer) values[0])
				.intValue(), values[1]));

		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// result is false when nothing was added, deleted or modified, or when compareData threw;
		// in those cases the adapter is only re-sorted.
		if (result) {
			setdata(add, del);
		}

		DetailsComparator comparator = new DetailsComparator();
		comparator.setMode(order);
		comparator.setSort(sort);
		// When setdata has not run, change notification stays off after this sort.
		adapter.setNotifyOnChange(false);
		adapter.sort(comparator);

		publishProgress(65537, 0);
		super.onPostExecute(result);
	}

	/**
	 * 比较新数据与adapter中的数据, 并同步到数据库
	 */
	private Boolean compareData(List<Entry> entries, int parentID) {
		this.parentID = parentID;
		try {
			Map<String, Integer> map = new HashMap<String, Integer>();
			int len = entries.size();
			for (int i = 0; i < len; i++) {
				// Keys are lower-cased paths, so matching ignores case; a later duplicate path
				// overwrites the earlier index. An entry with a null path throws, which makes
				// compareData return false.
				map.put(entries.get(i).path.toLowerCase(), i);
			}

			int count = adapter.getCount();
			for (int i = 0; i < count; i++) {
				Details details = adapter.getItem(i);
				// Items with a negative status are left out entirely, so they are neither deleted
				// nor updated.
				if (details.getStatus() < 0) {
					continue;
				}
				if (!map.containsKey(details.getPath().toLowerCase())) {
					del.add(details);
				} else {
					int index = map.get(details.getPath().toLowerCase());
					Entry newEntry = entries.get(index);
					Entry entry = newEntry;
					// This marks the caller's entry object so the later loop over entries treats
					// it as already matched.
					entry.description = "NOMARL_STATUS";
					if (entry.isDir) {
						// A folder entry matched to a local item of type 0 replaces the row: the
						// old item gets status 5 and is deleted, and a new status 2 row is queued
						// for adding.
						if (details.getFileType() == 0L) {
							details.setStatus(5);
							Details dt = new Details(entry);
							dt.setParentID(parentID);
							dt.setStatus(2);
							ActionDB.getThumbnail(MelridexContext.cxt, dt);
							add.add(dt);
							del.add(details);
						} else if (entry.type != details.getFileType()) {
							details.setValue(entry);
							ActionDB.getThumbnail(MelridexContext.cxt, details);
							details.setStatus(3);
							mod.add(details);
						} else {
							// If action is not 23 and the status is above 1, the status is reset
							// to 1 and the sort is taken. Otherwise a changed sort, then a changed
							// remark, is recorded. The checks run in that order, so at most one
							// applies per item.
							if (action != 23
									&& details.getStatus() > 1) {
								details.setStatus(1);
								details.setSort(entry.sort);
								change.add(details);
							} else if (details.getSort() != entry.sort) {
								details.setSort(entry.sort);
								change.add(details);
							} else if (details.getRemark() == null
									|| !details.getRemark().equals(entry.remark)) {
								details.setRemark(entry.remark);
								change.add(details);
							}
						}
					} else {
						if (details.getFileType() > 0L) {
							details.setStatus(5);
							Details dt = new Details(entry);
							dt.setParentID(parentID);
							dt.setStatus(2);
							ActionDB.getThumbnail(MelridexContext.cxt, dt);
							add.add(dt);
							del.add(details);
						} else if (!details.getHash().equals(entry.hash)
								|| !String.valueOf(entry.rev).equals(
										details.getVersion())) {
							details.setValue(entry);
							details.setSuccess(false);
							details.setObjectPath(null);
							details.setThumbnail(details.getPath());
							details.setStatus(3);
							String key = details.getPath().toLowerCase();
							key = new String(key);
							MelridexContext.imageCache.remove(key);
							mod.add(details);
						} else {
							if (action != 23
									&& details.getStatus() > 1) {
								details.setStatus(1);
								details.setSort(entry.sort);
								change.add(details);
							} else if (details.getSort() != entry.sort) {
								details.setSort(entry.sort);
								change.add(details);
							} else if (details.getRemark() == null
									|| !details.getRemark().equals(entry.remark)) {
								details.setRemark(entry.remark);
								change.add(details);
							}
						}
					}
				}
			}

			// Entries never matched lack the marker and become new rows with status 2.
			for (Entry entry : entries) {
				if ("NOMARL_STATUS".equals(entry.description)) {
					continue;
				}
				Details dt = new Details(entry);
				dt.setParentID(parentID);
				dt.setStatus(2);

				ActionDB.getThumbnail(MelridexContext.cxt, dt);
				add.add(dt);
			}

			if (change.size() > 0) {
				ActionDB.updateToDetails(MelridexContext.cxt, change, 1);
			}

			/** 批量删除 */
			for (Details details : del) {
				ActionDB.delToDetails(MelridexContext.cxt, details);
				// count drops by one per deletion. For example, 10 items with 2 deletions leave 8,
				// so the scan below checks only adapter positions 0 to 7.
				count--;
			}

			/** 比较数据库后的整列adapter中寻找重复项 */
			int listSize = adapter.getCount() - 1;
			List<Details> same = new ArrayList<Details>();
			// Drops new rows whose path, ignoring case, already appears among the scanned adapter
			// items; listSize keeps the index within the adapter.
			for (Details dt : add) {
				if (count == 0) // 当前此时无数据
					break;

				for (int i = 0; i < count; i++) {
					if (i > listSize)// 整列表listSize的下标界发生变化
						break;

					Details findDt = adapter.getItem(i);
					if (findDt.getPath().toLowerCase()
							.equals(dt.getPath().toLowerCase())) {
						MLog.e(this.getClass().getSimpleName(),
								String.format(
										"## here same details path : %1$s  error !!! ",
										dt.getPath()));
						same.add(dt);
						break;
					}
				}// end for
			}
			// end for
			add.removeAll(same);

			boolean fsc = LocalNavigation.getInstance().getCurrentDetails()
					.isSpecial();
			// Rows with parent ID -1 are not saved but sent to the Handler as code 2 with the
			// Details as obj. Other rows are inserted, and a positive row id becomes the item's
			// ID.
			for (Details details : add) {
				if (details.getParentID() == -1) {
					publishProgress(2, details);
				} else {
					long ret = ActionDB.addOneDetails(MelridexContext.cxt,
							details, fsc);
					if (ret <= 0) {
						MLog.e(this.getClass().getSimpleName(),
								String.format(
										"## save db, details path : %1$s  error !!! ",
										details.getPath()));
					} else {
						details.setID((int) ret);
					}
				}
			}

			for (Details details : mod) {
				ActionDB.updateDetail(MelridexContext.cxt, details, 0);// 0默认值
			}
			map.clear();

			// Change-only updates return false, so they reach the database but do not rebuild the
			// adapter.
			return add.size() + del.size() + mod.size() > 0 ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	/*
	 * 显示到详细界面.
	 */
	public void setdata(List<Details> addItems, List<Details> removeItems) {
		adapter.setNotifyOnChange(false);

		// Removal runs before adding, so a replaced row with the same path ends up in the list
		// once.
		adapter.remove(removeItems);
		adapter.add(addItems);

		DetailsComparator comparator = new DetailsComparator();
		comparator.setMode(order);
		comparator.setSort(sort);
		adapter.sort(comparator);
		adapter.setNotifyOnChange(true);

		publishProgress(65537, 0);

	}

	private String getString(int resId) {
		return MelridexContext.cxt.getString(resId);
	}

}
