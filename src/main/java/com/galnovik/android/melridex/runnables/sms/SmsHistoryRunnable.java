/*
 * Fetches the SMS history record from the server and reports it to the listener. The constructor
 * stores the bundle as extras through setData, and run wraps smsHistoryInfoStart with log lines.
 * That method ends in one of three ways: a not-okay message when the API returns null, a success
 * message with the record, or an exception message.
 */
package com.galnovik.android.melridex.runnables.sms;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.bean.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryRunnable extends AbstractOperation {

	public SmsHistoryRunnable(Bundle bundle,
			OperationListener operationListener) {
		super(43, bundle, operationListener);
		setData(bundle);
	}

	public void setData(Bundle bundle) {
		super.setExtras(bundle);
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start sms_history");
		smsHistoryInfoStart();
		MLog.d(this.getClass().getSimpleName(), "end start sms_history ");
	}

	@Override
	public void handleOperation() {

	}

	private void smsHistoryInfoStart() {
		try {
			SmsHistory smsHistory= MelridexContext.mApi.smshistory();
			// A null record counts as no history rather than an error: the listener gets code 0
			// with the ls_sms_history_false string, and no success message is sent.
			if(smsHistory==null){
				sendNotOlayMsg(0, mService.getString(R.string.ls_sms_history_false));
				return;
			}
			sendSuccessMsg(null, smsHistory);
			return;

		} catch (MelridexServerException e) {
			// Server exceptions keep their own message.
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sms_history is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		} catch (Exception e) {
			// Errors other than MelridexServerException get the generic network error string in
			// place of their own message.
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## sms_history is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		}

	}
}
