/*
 * Downloads a file again from the detail screen and switches the screen between its progress panel
 * and its download box. download checks state, network and SD card, stores the Details, shows the
 * progress panel and hands a one-item list to the shared download operate with action 42.
 * onProgress refreshes the bar and size text only for the file whose path matches. onResponse
 * forwards success to the shared download operate, sets the local path, and then opens
 * office-editable files at once or shows the local-open controls. On failure it restores the
 * download box.
 */
package com.galnovik.android.melridex.operate.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.baseOperate.WaitAbstractOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

public class ContinueDownloadOperate extends WaitAbstractOperate {
	/**
	 * Shared by beginDownlaod, onProgress and onResponse; download replaces it.
	 */
	Details details;
	SendmailRunnable runnable;
	FinishCallback fcallback;
	WaitOperateCallback waitCallback;

	public ContinueDownloadOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		// The callback passed in must implement WaitOperateCallback, or this cast throws.
		waitCallback = (WaitOperateCallback)callback;
	}

	public ContinueDownloadOperate setDetails(Details details) {
		this.details = details;
		return this;
	}

	public void download(Details details1) {
		// Any failed guard returns quietly, before details or the screen are changed.
		if (!hasWorking()) {
			return;
		}
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		if (Utils.hasNoSdcard(cxt)) {
			return;
		}
		// Stored before beginDownlaod, which reads the name from this field.
		this.details = details1;
		beginDownlaod();
		List<Details> requests = new ArrayList<Details>();
		requests.add(details1);
		// 42: continue-download action
		DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(42);
		DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(requests);
	}
	
	public void beginDownlaod(){
		// cxt must be an Activity whose layout holds these views.
		Activity at = (Activity)cxt;
		at.findViewById(R.id.downloadProgress).setVisibility(View.VISIBLE);
		at.findViewById(R.id.downloadBox).setVisibility(View.GONE);
		((TextView) at
				.findViewById(R.id.fileName)).setText(details.getName());
	}
	
	public void revertDownload(){
		Activity at = (Activity)cxt;
		at.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
		at.findViewById(R.id.downloadBox).setVisibility(View.VISIBLE);
	}

	public void successDownload(){
		Activity at = (Activity)cxt;
		at.findViewById(R.id.downloadProgress).setVisibility(View.GONE);
		at.findViewById(R.id.downloadBox).setVisibility(View.VISIBLE);
	}
	
	public void onProgress(String name) {
		// Reports for other files are ignored; the name must equal this file's path, ignoring
		// case.
		if (details != null && details.getPath() != null && details.getPath().equalsIgnoreCase(name)) {
			Activity at = (Activity)cxt;
			if (at.findViewById(R.id.progressBar) != null) {
				((ProgressBar) at
						.findViewById(R.id.progressBar)).setProgress(details
						.getProgress());
				String sizeStr = Utils.getSize(details.getSize());
				// Downloaded size is size times percent over 100; for a size of 2048 at 50
				// percent, 1024 is passed to getSize.
				String fProgress = Utils.getSize((details.getSize()
						* details.getProgress() / 100L));
				// 设置进度
				((TextView) at
						.findViewById(R.id.downloadStatus))
						.setText("正在加载文件（" + fProgress + "/" + sizeStr + "）");
			}
		}
	}

	@Override
	public void onResponse(int opration, Bundle bundle, boolean isSuccess,
			String message, Object object, MelridexServerException e) {
		if (isSuccess) {
			// 下载成功，如果是可以本地打开的格式，就进行本地打开
			DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(opration, bundle, isSuccess, message, object, e);
			// The user SD path and the server path are joined with no separator added.
			details.setObjectPath(MelridexContext.mSystemInfo
					.getUserSdPath()
					+ details.getPath());
			// Office-editable files are opened at once; other types get the local-open button
			// enabled instead.
			if (FileTypeUtils.checkCanOfficeEdit(details.getName())) {
				DetailOperateFactory.getInstance().getLocalOpenOperate().open(details);
			} else {
				Activity at = (Activity)cxt;
				
				at.findViewById(R.id.localOpen).setVisibility(View.VISIBLE);
				at.findViewById(R.id.continueDownload).setVisibility(View.GONE);
				successDownload();
				at.findViewById(R.id.lw_img_detail_failed_bottomtools)
						.findViewById(R.id.btnBottomLocalOpen)
						.setEnabled(true);
				at.findViewById(R.id.file_not_open_des)
						.setVisibility(View.GONE);
				at.findViewById(R.id.file_local_open_des)
						.setVisibility(View.VISIBLE);
				Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_download_success));
			}	
		} else {
			revertDownload();
			// status 7: download cancelled
			if (details != null && details.getStatus() != 7) {
				Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_download_false));
			} 				
		}
	}

}
