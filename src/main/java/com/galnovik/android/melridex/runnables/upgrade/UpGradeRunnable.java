/*
 * Asks the server whether a newer mobile client version exists and reports the answer to the
 * listener. run calls upGradeStart. That method first sets the API session's server through
 * choseServer, then calls checkUpGrade with the ls_mobile string and the version from
 * MelridexContext.mSystemInfo. The result comes back as one of three messages: not-okay, success
 * or exception.
 */
package com.galnovik.android.melridex.runnables.upgrade;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;

import java.io.PrintStream;

public class UpGradeRunnable extends AbstractOperation{

	public UpGradeRunnable(Bundle bundle, OperationListener operationListener) {
		super(21, bundle,operationListener);
		
	}

	public void run() {
		MLog.d(this.getClass().getSimpleName(), "start UpGradeRunnable ");
		upGradeStart();
		MLog.d(this.getClass().getSimpleName(), "end UpGradeRunnable ");
	}
	
	public void handleOperation() {

	}
	/**
	 * Uses the stored server URL when one is set, and falls back to the ls_app_server resource
	 * when getUrl returns null.
	 */
	private void choseServer() {
		if(MelridexContext.mServerInfo.getUrl()==null){
			MelridexContext.mApi.getSession().setAPISERVER(mService.getString(R.string.ls_app_server));
		}else {
			MelridexContext.mApi.getSession().setAPISERVER(MelridexContext.mServerInfo.getUrl());
		}
	}
	
	
	private void upGradeStart(){
		
		try {
			
			Thread.sleep(10);
			// The server must be chosen before checkUpGrade, because the check goes through the
			// same session.
			choseServer();
			MelridexAPI.UpGrade upGradeInfo=MelridexContext.mApi.checkUpGrade(mService.getString(R.string.ls_mobile), MelridexContext.mSystemInfo.getVersion());
			PrintStream out = System.out;
			// A null answer is reported as not-okay with code 0 and an empty message, kept apart
			// from a success that carries the upgrade details.
			if(upGradeInfo==null){
				sendNotOlayMsg(0, "");
			}else{
				Thread.sleep(10);
				sendSuccessMsg(null, upGradeInfo);
			}
			return;
			
		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName(), "## checkGrade is Force stop");
			return;
		} catch (Exception e) {
			// Any other failure is reported with the generic network error string.
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## checkGrade error  "+(e.getMessage()==null?"none error message":e.getMessage()));
		}

		
	}

}
