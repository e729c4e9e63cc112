/*
 * Confirms and carries out file deletion, one request at a time. After the user confirms, each
 * chosen Details is put into RunningList's shared multiOtherList under its path, with action code
 * 16. doAction takes the first entry with code 16, removes it, and sends it through doDelete as a
 * DelRunnable. onResponse handles the result and calls doAction again, so the queue drains one
 * item per response until no code-16 entries remain. Entries with other codes in the shared map
 * are left alone.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.DelRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.melridex.client.exception.MelridexServerException;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeleteOperate extends AbstractListOperate implements View.OnClickListener {



	public DeleteOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		// The callback argument is ignored; the context itself is cast, so cxt must implement
		// ListOperateCallback.
		this.callback = (ListOperateCallback) cxt;
	}

	@Override
	public void onResponse(int requestCode, Bundle resultData, boolean success, String message, Object result, MelridexServerException e) {
		if(success){
			// On success the result must be the Details that was deleted; it is marked as not
			// running and recorded in the delete list.
			Details mDetailTemp = (Details)result;
			mDetailTemp.setRunning(false);
			LocalNavigation.getInstance().getDeleteList().add(mDetailTemp);

			remove(mDetailTemp);
			// A parent ID of -1 skips the database delete.
			if (mDetailTemp.getParentID() != -1 && !ActionDB.delToDetails(cxt, mDetailTemp)) {
				new StringBuilder().append(getClass().getSimpleName()).append(Utils.getFile()).append(" Line: ")
						.append(Utils.getLine());
				new StringBuilder("db_error: ").append(mDetailTemp.toString());
			}
			notifyView();
		}else{
			// Even after a failure the next queued delete is still sent by the doAction call
			// below.
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_del_false));
		}
		// 移除上一个后调度
		doAction();
	}

	/**
	 * An empty list returns without showing a dialog. One item and several items get different
	 * dialogs: only the single-item cancel also closes opened items.
	 */
	public void startFileDelete(List<Details> detailList) {
		int count = detailList.size();
		if(count == 0){
			return;
		}
		if(count == 1){
			deleteSingleFile(detailList);
			return;
		}
		startMultiFileDelete(detailList);
	}

	/**
	 * If the checks fail, opened items are closed and nothing is queued. Keys are paths, so a path
	 * already in the map is overwritten rather than added twice.
	 */
	private void cacheList(List<Details> detailList){
		if (!check()) {
			closeOpenedItems();
			return;
		}
		LinkedHashMap<String, Object[]> multiOtherList = RunningList.getInstance().getMultiOtherList();
		for(Details details:detailList){
			multiOtherList.put(details.getPath(), new Object[]{16, details});
		}
		doAction();
	}
	public boolean check() {
		if (!hasWorking()) {
			return false;
		}
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		return true;
	}
	private void deleteSingleFile(final List<Details> detailList){
		Details details = detailList.get(0);
		final AlterPopupDialog popup = new AlterPopupDialog(cxt, "确认删除", "确认要执行删除操作吗？");
		popup.show();
		View okBtn = popup.findViewById(R.id.lw_btn_ok);
		View cancelBtn = popup.findViewById(R.id.lw_btn_quit);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				cacheList(detailList);
				popup.hide();
			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				popup.hide();
				closeOpenedItems();
			}
		});
	}
	private void startMultiFileDelete(final List<Details> detailList){
		final AlterPopupDialog popup = new AlterPopupDialog(cxt, "批量删除", "确认要执行删除操作吗？");
		popup.show();
		View okBtn = popup.findViewById(R.id.lw_btn_ok);
		View cancelBtn = popup.findViewById(R.id.lw_btn_quit);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Tracker.onClick(v);
				cacheList(detailList);
				popup.hide();
			}

		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				popup.hide();
			}
		});
	}
	
	
	/**
	 * Picks the first queued entry with code 16, in insertion order. The loop breaks right after
	 * removing that entry, because continuing to iterate a map that was just changed would throw
	 * ConcurrentModificationException.
	 */
	private void doAction(){
		LinkedHashMap<String, Object[]> multiOtherList = RunningList.getInstance().getMultiOtherList();
		Collection<Object[]> values = multiOtherList.values();
		Iterator<Object[]> iterator = values.iterator();
		if(!iterator.hasNext()){
			return;
		}
		Set<Map.Entry<String, Object[]>> entrySet = multiOtherList.entrySet();
		for(Map.Entry<String, Object[]> entry:entrySet){
			Object[] item = entry.getValue();
			// The Integer is unboxed for the comparison; a value stored with any other code is
			// skipped.
			Integer action = (Integer) item[0];
			if(action != 16){
				continue;
			} 
			Details tdetails = (Details) item[1];
			multiOtherList.remove(tdetails.getPath());
			extras = new Bundle();
			extras.putSerializable("detail", tdetails);
			doDelete();
			break;
		}
	}
	/**
	 * Marks the record as running and sends a copy of the bundle. The runnable is created once per
	 * instance and then given new data for each later delete.
	 */
	public void doDelete() {
		if (extras == null) {
			return;
		}
		Details details = (Details) extras.get("detail");
		details.setRunning(true);
		Bundle data = new Bundle();
		data.putSerializable("detail", details);
		if(runnable == null){
			runnable = new DelRunnable(data, (OperationListener) cxt);
		}else{
			((DelRunnable)runnable).setData(data);
		}
		// Opened items are closed before the request is sent.
		callback.closeOpenedItems();

		callback.getmApplication().request(runnable);
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);

	}
}
