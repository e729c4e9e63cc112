/*
 * Sets an image as wallpaper, downloading it first when no local copy exists. executeWallpaper
 * checks state, network and SD card, stores the Details, shows the wait dialog and calls
 * setWallpaper. A file already on disk is applied at once and the dialog dismissed; otherwise a
 * one-item list goes to the shared download operate with action 41. On a successful response the
 * download is forwarded, details is marked done and given its local path, and the wallpaper is
 * applied.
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

public class SetWallpaperOperate extends WaitAbstractOperate {
	Details details;
	SendmailRunnable runnable;
	FinishCallback fcallback;

	public SetWallpaperOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
		waitCallback = (WaitOperateCallback)callback;
		// cxt must implement WaitProgressOperateCallback and callback WaitOperateCallback, or
		// these casts throw.
		waitProgressCallback = (WaitProgressOperateCallback)cxt;
	}

	public void executeWallpaper(Details details1) {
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
		setWallpaper(details1);
	}

	@Override
	public void onResponse(int operation, Bundle extras, boolean isSuccess,
			String message, Object object, MelridexServerException e) {
		if (isSuccess) {
			// The success tip is turned off before the response is forwarded, so the shared
			// operate handles it with the tip disabled.
			DetailOperateFactory.getInstance().getDownloadFileOperate().setNeedTipSuccess(false);
			DetailOperateFactory.getInstance().getDownloadFileOperate().onResponse(operation, extras, isSuccess, message, object, e);
			details.setSuccess(true);
			// The user SD path and the server path are joined with no separator added.
			details.setObjectPath(MelridexContext.mSystemInfo
					.getUserSdPath()
					+ details.getPath());
			setWallpaperTip(details.getObjectPath());
		} else {
			// status 7: download cancelled
			if (details.getStatus() != 7) {
				Utils.MessageBox(cxt, "下载失败!");
			}
		}
	}	
	
	public void setWallpaper(Details details){
		// true when the file is not yet available locally
		boolean isExist = (details.getObjectPath() == null)
				|| (!(new File(details.getObjectPath()).exists()));
		if (!isExist) {
			setWallpaperTip(details.getObjectPath());
			// The dialog is dismissed here only after applying a file that was already on disk.
			getWaitProgressDialog().dismiss();
		} else {
			List<Details> requests = new ArrayList<Details>();
			requests.add(details);
			// 41: set-wallpaper action
			DetailOperateFactory.getInstance().getDownloadFileOperate().setAction(41);
			// The action is set on the shared download operate before startDownLoad.
			DetailOperateFactory.getInstance().getDownloadFileOperate().startDownLoad(requests);
		}
	}
	
	public void setWallpaperTip(String path){
		// The result of LocalApplicationUtil.setWallpaper picks the success or failure message.
		if (LocalApplicationUtil.setWallpaper(cxt, path)) {
			Utils.MessageBox(cxt, "设置壁纸成功");
		} else {
			Utils.MessageBox(cxt, "设置壁纸失败");
		}
	}

}
