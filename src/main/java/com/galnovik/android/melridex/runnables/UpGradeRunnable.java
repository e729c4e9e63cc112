/*
 * Asks the server whether a newer mobile build exists and posts the UpGrade result, or a failure,
 * to the listener. The work runs in the overridden run() rather than in handleOperation.
 * choseServer points the API session at the known server URL, or at the ls_app_server default when
 * none is set, before checkUpGrade is called with the app version.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;

public class UpGradeRunnable extends AbstractOperation {

	public UpGradeRunnable(Bundle extras, OperationListener listener) {
		super(21, extras, listener);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "start UpGradeRunnable ");
		upGradeStart();
		MLog.d(this.getClass().getSimpleName(), "end UpGradeRunnable ");
	}

	private void choseServer(){
		if (null == MelridexContext.mServerInfo.getUrl()) {
			MelridexContext.mApi.getSession().setAPISERVER(
					mService.getString(R.string.ls_app_server));
		} else {
			MelridexContext.mApi.getSession().setAPISERVER(
					MelridexContext.mServerInfo.getUrl());
		}
	}

	/**
	 * A null UpGrade is reported as not-ok with an empty message. An interrupt during either short
	 * sleep is reported with the stop-thread text, and any other exception with the network-error
	 * text.
	 */
	private void upGradeStart() {
		try {
			Thread.sleep(10);
			choseServer();
			MelridexAPI.UpGrade upgrade = MelridexContext.mApi
					.checkUpGrade(mService.getString(R.string.ls_mobile), MelridexContext.mSystemInfo.getVersion());
			if (upgrade == null) {
				this.sendNotOlayMsg(0, "");
				return;
			}
			Thread.sleep(10);
			this.sendSuccessMsg(null, upgrade);
		} catch (InterruptedException e) {
			this.sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(),
					"## checkGrade is Force stop");
		} catch (Exception e) {
			this.sendExceptionMsg(e,
					mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(
					this.getClass().getSimpleName(),
					"## checkGrade error  "
							+ (null == e.getMessage() ? "none error message" : e
									.getMessage()));
		}
	}

	@Override
	public void handleOperation() {
	}

}
