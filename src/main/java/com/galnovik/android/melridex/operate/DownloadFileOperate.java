/*
 * Downloads queued files one after another. startDownLoad puts files of type 0L into RunningList's
 * multiDownloadList, keyed by path. startMultiFileDownload takes the first key, broadcasts that it
 * is downloading, and calls startDownloadHanding, which restores saved progress, writes the record
 * and posts a DownloadRunnable. endDownload removes the entry and broadcasts the result. On
 * success DownloadRunner finishes the record two seconds later and moves to the next file; on
 * failure updateFalse resets the record and moves to the next file. An empty map ends the run with
 * a "downloadend" broadcast.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.listener.DownProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.DownloadRunnable;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class DownloadFileOperate extends AbstractListOperate {

	/**
	 * A single Intent is reused for every broadcast; each send overwrites its action and its
	 * "path" and "action" extras.
	 */
	private Intent intent;
	/**
	 * When false, the end of the run is broadcast but no success message is shown.
	 */
	private boolean needTipSuccess = true;
	/**
	 * Code sent as the "action" extra of every broadcast, and used as the runnable's ID and
	 * progress listener code; it is 13 unless setAction changes it.
	 */
	Integer action = 13;

	public DownloadFileOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		// The callback argument is ignored; the context itself is cast, so cxt must implement
		// ListOperateCallback.
		this.callback = (ListOperateCallback)cxt;
		this.intent = new Intent();
	}

	@Override
	public void onResponse(int requestCode, Bundle resultData, boolean success, String parentId, Object result, MelridexServerException e) {
		endDownload(resultData, success, e, result);
	}

	/**
	 * Adds an SD-card check to the working and network checks; any failure stops the download
	 * before anything is queued.
	 */
	public boolean check() {
		if (!hasWorking()) {
			return false;
		}
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		if (Utils.hasNoSdcard(cxt)) {
			return false;
		}
		return true;
	}

	/**
	 * The checks run before the size test, and an empty list queues and starts nothing.
	 */
	public void startDownLoad(List<Details> details) {
		if (!check()) {
			return;
		}
		int count = details.size();
		if(count == 0){
			return;
		}
		setDownloadList(details);
		startMultiFileDownload();
	}
	/**
	 * Resumes whatever is already in the shared map without adding new entries.
	 */
	public void startDownLoad() {
		if (!check()) {
			return;
		}
		startMultiFileDownload();
	}
    private void setDownloadList(List<Details> details){
    	LinkedHashMap<String, Details> multiDownloadList = RunningList.getInstance()
				.getMultiDownloadList();
    	for(Details det:details){
    		// Queued files get status -2 in both status fields; entries of any other type are
    		// skipped.
    		if (0L == det.getFileType()) {// 过滤出文件
    			det.setStatus(-2);
    			det.setOldStatus(-2);
    			multiDownloadList.put(det.getPath(), det);
    		}
    	}
    }
	private void startMultiFileDownload() {
		LinkedHashMap<String, Details> multiDownloadList = RunningList
				.getInstance().getMultiDownloadList();
		Collection<Details> values = multiDownloadList.values();
		Iterator<Details> iterator = values.iterator();
		Details nextDetails = null;
		// With nothing left, the end broadcast uses "/" as its path.
		if (!iterator.hasNext()) {
			intent.setAction("com.galnovik.android.downloadend");
			intent.putExtra("path", "/");
			intent.putExtra("action", action);
			getmApplication().sendBroadcast(intent);
			MLog.d(getClass().getSimpleName(), "## download multi action end success. ");
			if(needTipSuccess){
				Utils.MessageBox(
						cxt,
						cxt.getResources().getString(R.string.ls_download_success));
			}
			return;
		}
		Set<String> keySet = multiDownloadList.keySet();
		// The first key of the LinkedHashMap is the earliest queued path, which is removed only in
		// endDownload.
		String key = keySet.iterator().next();
		nextDetails = multiDownloadList.get(key);
		if (nextDetails == null) {
			MLog.e(getClass().getSimpleName(), "## download multi action   error !!! ");
			return;
		}
		// If the head entry is already running, nothing is started, so a repeated call does not
		// start the same file twice.
		boolean flag = !nextDetails.isRunning();
		// When there is not enough space for this file, the method returns and the entry stays
		// queued.
		if (Utils.hasNoSdcard(cxt, nextDetails.getSize())) {
			return;
		}
		if (flag) {
			
			nextDetails.setRunning(true);
			intent.setAction("com.galnovik.android.downloading");
			intent.putExtra("path", nextDetails.getPath());
			intent.putExtra("action", action);
			getmApplication().sendBroadcast(intent);
			startDownloadHanding(nextDetails);
		}
	}

	protected void startDownloadHanding(Details details) {
		// The MD5 of the path is the key for saved progress; it is read here and removed on
		// success in endDownload, so a failed file keeps its progress.
		details.setMsg(Utils.getMd5(details.getPath()));
		long proValue = getmApplication().getProValue(details.getMsg());
		details.setProValue(proValue);
		// The size test avoids dividing by zero for empty or unknown sizes.
		if(details.getSize() > 0){
			details.setProgress((int)(proValue/details.getSize()));
		}else{
			details.setProgress(0);
		}
		// 写入数据库
		ActionDB.updateDetail(cxt, details, 0);
		doDownload(details);
	}
	private void doDownload(Details details) {

		// 正常下载
		extras = new Bundle();
		extras.putSerializable("detail", details);
		curAction = 13;
		// 系统通知
		MelridexContext.mSystemNotify.setNotifyDownload(false);
		final DownloadRunnable uRunnable = new DownloadRunnable(extras, (OperationListener) cxt);
		uRunnable.setId(action);
		uRunnable.setCallBack(new DownProListener(action, details));
		// The request and the view refresh run 100 ms later on the handler, not inside this call.
		getmHandler().postDelayed(new Runnable(){
			@Override
			public void run() {
				getmApplication().request(uRunnable);
				notifyView();
			}
		}, 100);
	}
	
	protected void endDownload(Bundle data, boolean success, MelridexServerException e, Object result) {
		

		// The bundle must contain "detail". Removing it by path before the success check lets the
		// next call to startMultiFileDownload find the next file.
		Details details = (Details) data.getSerializable("detail");
		RunningList.getInstance().getMultiDownloadList()
		.remove(details.getPath());
		details.setRunning(false);
		intent.setAction("com.galnovik.android.downloaded");
		intent.putExtra("path", details.getPath());
		intent.putExtra("action", action);
		getmApplication().sendBroadcast(intent);
		
		// 更新系统相册
		if (success) {
			getmApplication().removeProValue(details.getMsg());
			// Scans the local copy, which is assumed to be the user's SD path plus the file name.
			Utils.mediaStoreFileScan(
					cxt,
					new File(MelridexContext.mSystemInfo.getUserSdPath()
							+ File.separator + details.getName()));

			// The record is finished two seconds later on the callback's handler, and that runner
			// starts the next download.
			callback.getmHandler().postDelayed(new DownloadRunner(details), 2000);
			
		} else {
			// After a failure the error is reported, the record is reset and saved, and the queue
			// still moves to the next file.
			httpFalse(e);
			updateFalse(details);
		}
	}
	protected void updateFalse(Details details) {
		details.setClick(false);
		details.setSuccess(false);
		details.setObjectPath(null);
		details.setRunning(false);
		details.setStatus(1);
		details.setOldStatus(1);
		details.setProgress(0);

        ActionDB.updateDetail(cxt, details, 0);
		startMultiFileDownload();
	}
	
	/**
	 * Finishes one successful download on the handler: fills media info, sets the local file path
	 * and success state, saves the record with mode 1, turns notifications back on and starts the
	 * next file.
	 */
	public class DownloadRunner implements Runnable{
		Details mDetail;
		
		public DownloadRunner(Details detail){
			mDetail = detail;
		}
		@Override
		public void run() {
			getMediaInfo(mDetail, true);
			mDetail.setClick(false);
			mDetail.setSuccess(true);
			mDetail.setStatus(1);
			mDetail.setOldStatus(1);
			mDetail.setProgress(0);
			mDetail.setObjectPath(MelridexContext.mSystemInfo
					.getUserSdPath() + File.separator + mDetail.getName());

			// A parent ID of -1 skips the database update.
			if (mDetail.getParentID() != -1
					&& !ActionDB.updateDetail(cxt, mDetail, 1)) {
				new StringBuilder().append(getClass().getSimpleName()).append(Utils.getFile()).append(" Line: ")
						.append(Utils.getLine());
				new StringBuilder("db_error: ").append(mDetail.toString());
			}
			
			notifyView();

			MelridexContext.mSystemNotify.setNotifyDownload(true);
			MelridexContext.mSystemNotify.setNotifySystem(true);
			startMultiFileDownload();
		}
		
	}
	/**
	 * Looks up thumbnail, latitude and longitude by the local path when flag is true, or the
	 * remote path otherwise. Any exception is printed and ignored, and a missing thumbnail falls
	 * back to the remote path.
	 */
	private void getMediaInfo(Details details, boolean flag) {

		details.setSuccess(true);

		String path = details.getPath();
		if (flag) {
			path = details.getObjectPath();
		}
		try {
			HashMap<String, String> info = ActionDB.getThumbnail(
					cxt, path,
					details.getIcon());
			if (info.containsKey("thumbnail")) {
				String thumb = info.get("thumbnail");
				details.setThumbnail(thumb);
			}
			if (info.containsKey("latitude")) {
				details.setLatitude(info.get("latitude"));
			}
			if (info.containsKey("longitude")) {
				details.setLongitude(info.get("longitude"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (details.getThumbnail() == null) {
			details.setThumbnail(details.getPath());
		}
	}

	/**
	 * Changes the code carried by later broadcasts and given to new runnables.
	 */
	public void setAction(Integer action) {
		this.action = action;
	}

	public boolean isNeedTipSuccess() {
		return needTipSuccess;
	}

	public void setNeedTipSuccess(boolean needTipSuccess) {
		this.needTipSuccess = needTipSuccess;
	}
	
}
