/*
 * Checks the server for a newer app version, downloads the package and starts its installation.
 * checkUpgrade queues an UpGradeRunnable unless there is no network or a check or download is
 * already running, and onResponse hands the reply to checkEnd. When the server version is newer
 * and an SD card is present, checkEnd stores the version, info, hash and URL and then shows a
 * dialog. The dialog's button either reuses a package already on disk or starts
 * DownloadUpGradeTask. Progress becomes notifications, and downUpGradeEnd installs the file only
 * when its signature matches the hash.
 */
package com.galnovik.android.melridex.operate.setting;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.CloudSettingActivity;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.MelridexDownload;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.runnables.upgrade.UpGradeRunnable;
import com.galnovik.android.melridex.util.CallOtherOpeanFile;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class UpgradeOperate {
	Context cxt;
	BaseOperate callback;

	/**
	 * These two flags keep at most one check or one download running at a time; downIng is cleared
	 * only in downUpGradeEnd.
	 */
	private boolean downIng = false;
	private boolean checkVersionIng = false;
	/**
	 * Starts as the version string resource and is replaced by the server's version once a newer
	 * one is found; it also names the package file.
	 */
	String ver;

	private String upgradeInfo;
	private String hash;
	private String apkUrl;

	public UpgradeOperate(Context cxt) {
		this.cxt = cxt;
		this.callback = (BaseOperate) cxt;
		ver = cxt.getString(R.string.ls_version);
	}

	public void checkUpgrade() {
		if (Utils.hasNoNet(cxt)) {
			return;
		}
		if (downIng || checkVersionIng) {
			return;
		}
		checkVersionIng = true;
		MLog.d(this.getClass().getSimpleName(), "## nofiy upgrading to service ");
		MelridexContext.application.request(new UpGradeRunnable(new Bundle(), (OperationListener) cxt));
	}

	public void onResponse(int flag, Bundle data, boolean isDone, String path, Object result, MelridexServerException exception) {
		checkEnd(isDone, result);
		// The flag is cleared after checkEnd returns, so a new check can start once the reply has
		// been handled, whatever the result.
		checkVersionIng = false;
	}

	private void checkEnd(boolean isDone, Object result) {
		// A failed request shows the same message as the case where no newer version exists.
		if (!isDone) {
			Utils.MessageBox(cxt, Utils.replace(cxt.getString(R.string.ls_upgrade_info_end), ver));
			return;
		}
		// isUpGrade stays -1 unless the server version is newer, in which case it becomes 2.
		int isUpGrade = -1;
		MelridexAPI.UpGrade temp = (MelridexAPI.UpGrade) result;
		try {
			// A null currentVer counts as no upgrade, and any exception during the comparison is
			// shown to the user as its text and ends the check.
			if (temp.currentVer != null) {
				if (Utils.checkVersion(MelridexContext.mSystemInfo.getVersion(), temp.currentVer)) {
					ver = temp.currentVer;
					upgradeInfo = temp.infoCn;
					hash = temp.hash;
					apkUrl = temp.path;
					isUpGrade = 2;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Utils.MessageBox(cxt, e.toString());
			return;
		}
		if (isUpGrade == 2) {
			// Without an SD card no dialog is shown, because the package is saved under the SD
			// path.
			if (!MelridexContext.mSystemInfo.hasSdcard()) {
				Utils.MessageBox(cxt, Utils.replace(cxt.getString(R.string.ls_upgrade_nosdcard), ver));
				return;
			}
			showDialog(isUpGrade);
		} else {
			Utils.MessageBox(cxt, Utils.replace(cxt.getString(R.string.ls_upgrade_info_end), ver));
		}
	}

	private void showDialog(int flag) {
		final AlterPopupDialog dialog = new AlterPopupDialog(cxt, cxt.getString(R.string.ls_upgrade_tip), Utils.replace(cxt.getString(R.string.ls_upgrade_description), ver));
		dialog.show();
		Button btn_ok = (Button) dialog.findViewById(R.id.lw_btn_ok);
		btn_ok.setText(R.string.ls_upgrade_down);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// The file name comes from ver, so version 2.1.0 gives android-2.1.0.apk; if that
				// file already exists, the download is skipped and the file goes straight to the
				// hash check.
				File file = new File(MelridexContext.mSystemInfo.getSdPath(), "android-" + ver + ".apk");
				if(file.exists()){
					downUpGradeEnd(true);
				}else{
					// The flag is set before the task starts, so checkUpgrade stays blocked until
					// downUpGradeEnd clears it.
					downIng = true;
					new DownloadUpGradeTask().execute();
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * In onProgressUpdate, values[0] holds 1 for progress, with values[1] as show and values[2] as
	 * max, or 2 for the end, where values[1] is 0 on failure and 1 on success. Inside the task,
	 * downIng means this code and not the outer flag.
	 */
	class DownloadUpGradeTask extends AsyncTask<Void, Integer, Void> {
		public Integer downIng = 1;
		public Integer downEndFail = 2;
		String message;

		private DownloadUpGradeTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (values[0] == downEndFail) {
				if (values[1] == 0) {
					downUpGradeEnd(false);
				} else {
					downUpGradeEnd(true);
				}
			} else if (values[0] == this.downIng) {
				downUpGradeing(values[1], values[2], message);
			}
		}

		@SuppressWarnings("unused")
		@Override
		protected Void doInBackground(Void... params) {
			Void result = null;
			File file = new File(MelridexContext.mSystemInfo.getSdPath(), "android-" + ver + ".apk");
			// Both callbacks forward to publishProgress, so the download's results reach the main
			// thread through onProgressUpdate.
			MelridexDownload down = new MelridexDownload(cxt, apkUrl, file) {
				@Override
				public void reSuccess(boolean isDone) {
					if (!isDone) {
						publishProgress(downEndFail, 0);
					} else {
						publishProgress(downEndFail, 1);
					}
				}

				@Override
				public void reProgress(int show, int max, String message) {
					// The message is kept in a field because publishProgress carries only
					// Integers.
					DownloadUpGradeTask.this.message = message;
					publishProgress(downIng, show, max);
				}
			};
			return result;
		}
	}

	private void downUpGradeing(int show, int max, String message) {
		if (message != null)
			notifyUploadIng(String.valueOf(message));
		// The percentage uses long arithmetic so that show * 100 cannot overflow an int; for
		// example, show 512000 and max 1024000 give 50%, and a max of 0 throws
		// ArithmeticException.
		notifyUploadIng("\u4e0b\u8f7d\uff1a" + Utils.getSize(show) + "/" + Utils.getSize(max) + " \u5b8c\u6210" + (show * 100L / max) + "%");
		MLog.d(this.getClass().getSimpleName(), "## programs : " + show);
	}

	private void downUpGradeEnd(boolean isDone) {
		File file = new File(MelridexContext.mSystemInfo.getSdPath(), "android-" + ver + ".apk");
		// Only a package whose content matches the hash the server gave is installed; any other
		// file is removed, so that the next tap downloads the package anew.
		if (isDone && hash != null && hash.equalsIgnoreCase(Utils.getSignature(file.getPath()))) {
			notifyUploadEnd();
			new CallOtherOpeanFile().installApk(cxt, file);
		} else {
			file.delete();
			Utils.MessageBox(cxt, cxt.getResources().getString(R.string.ls_download_false));
		}
		// The flag is cleared on every outcome, so a later check or download can start.
		this.downIng = false;
	}

	/**
	 * 下载完成
	 */
	public void notifyUploadEnd() {
		NotificationUtils.notifyUploadContext(MelridexContext.cxt, R.drawable.ls_app_icon, "\u4e0b\u8f7d\u5b8c\u6bd5", "\u4e0b\u8f7d\u5b8c\u6bd5", "\u70b9\u51fb\u5b89\u88c5",
				CloudSettingActivity.class);
		NotificationUtils.cancelNotification(cxt, 1337);
	}

	/**
	 * 版本升级下载中
	 */
	public void notifyUploadIng(String info) {
		NotificationUtils.notifyUploadContext(MelridexContext.cxt, R.drawable.ls_app_icon, "\u4e0b\u8f7d\u5347\u7ea7\u5305", "\u4e0b\u8f7d\u5347\u7ea7\u5305", info, CloudSettingActivity.class);

	}
}
