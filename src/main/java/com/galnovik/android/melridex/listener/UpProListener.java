/*
 * Tracks one upload's progress on a Details record and reports it to the UI. onProgress first adds
 * to the realtime-backup sent-byte total and may overwrite the record's status from the backup
 * pause flag. It then maps the global stop flag and statuses 7 and 6 to STOP or WAIT. Otherwise it
 * stores percent and speed, may refresh a notification, and sends the "uploading" broadcast.
 * onResume and onMessage send the same broadcast for resume points and coded messages.
 */
package com.galnovik.android.melridex.listener;

import android.content.Context;
import android.content.Intent;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.StringUtils;
import com.melridex.client.ProgressListener;

import java.util.LinkedHashMap;

public class UpProListener extends ProgressListener {
	private Details upload;
	private MyApplication mApplication;
	private Context cxt;
	private boolean isNotify = false;

	public UpProListener(Context context, Details upload) {
		this.cxt = context;
		this.upload = upload;
		mApplication = MelridexContext.application;
		setStatus(ProType.RUN);
	}

	private boolean initPro() {
		if (upload == null)
			return false;
		upload.setRunning(true);
		return true;
	}

	public void setProValue(long position) {
		upload.setProValue(position);
	}

	public void onResume(long offset, String md5) {
		upload.setProValue(offset);
		mApplication.setProValue(upload.getMsg(), md5);
		Intent intent = new Intent("com.galnovik.android.uploading");
		intent.putExtra("path", upload.getPath());
		intent.putExtra("detail", upload);
		mApplication.sendBroadcast(intent);
	}

	public void onMessage(int code, String message) {
		if (initPro()) {
			// onMessage only raises the stored progress and never lowers it.
			if (upload.getProgress() < code)
				upload.setProgress(code);
			Intent intent = new Intent("com.galnovik.android.uploading");
			intent.putExtra("path", upload.getPath());
			intent.putExtra("detail", upload);
			mApplication.sendBroadcast(intent);		
		}
	}

	@Override
	public void onProgress(long degree, long position, long length) {
		// A zero size would divide by zero in the percent below, so such records are skipped.
		if(upload.getSize() == 0L){
			return;
		}
		if (!"btn_avi".equals(upload.getIcon())
				&& (BackupRealtime.getInstance().isAutoBackupImage() || BackupRealtime.getInstance().isAutoBackupImageOnlyWify())) {
			// While image backup is on, each non-video upload adds its position to the last sent
			// size, giving the running byte count behind imgPro.
			BackupRealtime.getInstance().setSendSize(BackupRealtime.getInstance().getLastSendSize()+position);
		}
		if (upload.getStatus() != 7
				&& (BackupRealtime.getInstance().isAutoBackupImage() || BackupRealtime.getInstance().isAutoBackupVideo())) {
			// While image or video auto-backup is on, the status is rewritten from the pause flag:
			// 6 when paused, which the checks below turn into WAIT, and -6 otherwise. A status of
			// 7 is left alone, so a stop still takes effect.
			int status = BackupRealtime.getInstance().getAutoUploadPause() ? 6 : -6;
			upload.setStatus(status);
		} 
		upload.setProValue(position);
		// For size 1000 and position 250 this gives 25.
		int percent = (int) (100L * upload.getProValue() / upload.getSize());
		long speed = Math.abs(degree / 512L);
		MLog.d(getClass().getSimpleName(), "## speed : " + speed + " pro : "+position + " total : " + length +" == upload path " + upload.getPath() + " progress " + percent);
		// The global stop flag is checked before the record's own status, and it also clears the
		// running mark.
		if (MelridexContext.uploadStop) {
			upload.setRunning(false);
			setStatus(ProType.STOP);
			return;
		} else if (upload.getStatus() == 7) {
			MLog.d(getClass().getSimpleName(), "## upload stop ");
			setStatus(ProType.STOP);
			return;
		} else if (upload.getStatus() == 6) {
			MLog.d(getClass().getSimpleName(), "## upload wait ");
			setStatus(ProType.WAIT);
			return;
		}
		// 如果不是那些异常的状态，则设置为正常上传
		setStatus(ProType.RUN);
		if (initPro()) {
			if (percent != -1 && upload.getProgress() < percent) {
				// The application-level progress value is stored only for files no larger than one
				// block.
				if(upload.getSize() <= MelridexContext.mSystemInfo.getBlockSize()){
					mApplication.setProValue(upload.getMsg(), position);
				}
				// Capped at 95, so this path by itself never reports more than 95 percent.
				upload.setProgress(percent <= 95 ? percent : 95);
				upload.setProSpeed(speed);
				if (isNotify()) {
					notifyUploadIng(upload);
				}
				Intent intent = new Intent("com.galnovik.android.uploading");
				intent.putExtra("path", upload.getPath());
				intent.putExtra("detail", upload);
				long imgTotal = BackupRealtime.getInstance().getImageSize();
				// One branch is the double 0.0, so the conditional has type double and the long
				// percentage is widened; the extra is always a double.
				intent.putExtra("imgPro", 0L<imgTotal?(BackupRealtime.getInstance().getSendSize() * 100/imgTotal):0.0);
				mApplication.sendBroadcast(intent);		
			}
		}
	}
	
	public void notifyUploadIng(final Details details) {
		LinkedHashMap<?, ?> map = RunningList.getInstance().getMultiUploadList();
		
		String title = StringUtils.getSize(details.getSize(), 2, 2);
		// This gives "done/total", where the done part is the size times the progress divided by
		// 100.
		String result = StringUtils.getSize(details.getSize() * details.getProgress() / 100, 2, 2) + "/" + title;
		NotificationUtils.notifyUpload(MelridexContext.cxt, R.drawable.ls_app_icon, "正在上传文件", "正在上传文件，剩余" + map.size() + "个文件", result);
	}
	
	public boolean isNotify() {
		return isNotify;
	}

	public void setNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

}
