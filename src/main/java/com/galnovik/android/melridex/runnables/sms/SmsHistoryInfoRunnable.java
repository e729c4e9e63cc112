/*
 * Fetches SMS history information from the server and hands it to the listener. The caller's
 * bundle becomes the operation's extras through setData. run calls smsHistoryStart, which sends
 * whatever smshistoryInfo returns as the success payload, or reports a thrown exception.
 */
package com.galnovik.android.melridex.runnables.sms;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryInfoRunnable extends AbstractOperation {


	public SmsHistoryInfoRunnable(Bundle bundle,
			OperationListener operationListener) {
		super(63, bundle, operationListener);
		setData(bundle);
	}

	/**
	 * Sets the extras to the given bundle; the constructor passes the same bundle to super first
	 * and then here.
	 */
	public void setData(Bundle bundle) {
		super.setExtras(bundle);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start sms_history_info");
		smsHistoryStart();
		MLog.d(this.getClass().getSimpleName(), "end start sms_history_info ");
	}

	@Override
	public void handleOperation() {

	}

	private void smsHistoryStart() {
		try {
			// No null check is made on the result, so a null answer is sent as a success payload,
			// unlike SmsHistoryRunnable.
			sendSuccessMsg(null, MelridexContext.mApi.smshistoryInfo());
			return;

		} catch (MelridexServerException e) {
			// Server exceptions are forwarded as they are, with no substitute text.
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sms_history_info is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		} catch (Exception e) {
			// Any failure other than MelridexServerException is reported with the generic network
			// error string.
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sms_history_info is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		}

	}

}
