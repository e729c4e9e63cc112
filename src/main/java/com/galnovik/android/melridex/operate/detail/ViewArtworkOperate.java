/*
 * Shows an image in a viewer, downloading it first when no local copy exists. viewArtwork checks
 * state, network and SD card, stores the Details, shows the wait dialog and calls view. A file
 * already on disk opens at once and the dialog is dismissed; otherwise a one-item list goes to the
 * shared download operate with action 40. On a successful response the download is forwarded with
 * its success tip turned off, details gets its local path, and the image is opened.
 */
package com.galnovik.android.melridex.operate.detail;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.baseOperate.WaitAbstractOperate;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.runnables.SendmailRunnable;
import com.galnovik.android.melridex.util.LocalApplicationUtil;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewArtworkOperate extends WaitAbstractOperate {
	Details details;
	SendmailRunnable runnable;
	FinishCallback fcallback;

	public ViewArtworkOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		waitCallback = (WaitOperateCallback)callback;
		// cxt must implement WaitProgressOperateCallback and callback WaitOperateCallback, or
		// these casts throw.
		waitProgressCallback = (WaitProgressOperateCallback)cxt;
	}

	public void viewArtwork(Details details1) {
		// Any failed guard returns before the dialog is shown or details stored.
		if (!hasWorking()) {
			return;
		}
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		if (Utils.hasNoSdcard(cxt)) {
			return;
		}
		this.details = details1;
		getWaitProgressDialog().show();
		view(details1);
	}
	
	public void view(Details details){
		// true when the file is not yet available locally
		boolean isExist = (details.getObjectPath() == null)
				|| (!(new File(details.getObjectPath()).exists()));
		if (!isExist) {
			LocalApplicationUtil.imageView(cxt, details.getObjectPath());
			getWaitProgressDialog().dismiss();
		} else {
			List<Details> requests = new ArrayList<Details>();
			requests.add(details);
			// 40: view-image action
			DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(40);
			// The action is set on the shared download operate before startDownLoad.
			DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(requests);
		}
	}

	@Override
	public void onResponse(int operation, Bundle extras, boolean isSuccess,
			String message, Object object, MelridexServerException e) {
		if (isSuccess) {
			// The tip is turned off before forwarding, so the shared operate handles the response
			// with it disabled.
			DetailOperateFactory.getInstance().getDownloadFileOperate().setNeedTipSuccess(false);
			DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(operation, extras, isSuccess, message, object, e);
			details.setSuccess(true);
			// The user SD path and the server path are joined with no separator added.
			details.setObjectPath(MelridexContext.mSystemInfo
					.getUserSdPath()
					+ details.getPath());
			LocalApplicationUtil.imageView(cxt, details.getObjectPath());
		} else {
			// status 7: download cancelled
			if (details.getStatus() != 7) {
				Utils.MessageBox(cxt, "下载失败!");
			}
		}		
	}
	
	

}
