/*
 * Deletes one SMS history record on the server and reports the outcome to the operation's
 * listener. The constructor stores the record through setData, and run logs around
 * smsHistoryStart. That method calls smsdelete with the stored signature, then sends either a
 * success message carrying the record or an exception message.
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

public class SmsHistoryDeleteRunnable extends AbstractOperation {
	String signature;
	SmsHistory smsHistory;

	public SmsHistoryDeleteRunnable(SmsHistory smsHistory,
			OperationListener operationListener) {
		super(62, new Bundle(),
				operationListener);
		setData(smsHistory);
	}

	/**
	 * Copies the record's signature into its own field, so a null record fails here rather than at
	 * delete time. A later call replaces both fields.
	 */
	public void setData(SmsHistory smsHistory) {
		this.smsHistory = smsHistory;
		signature = this.smsHistory.signature;
	}

	@Override
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start sms_history");
		smsHistoryStart();
		MLog.d(this.getClass().getSimpleName(), "end start sms_history ");
	}

	@Override
	public void handleOperation() {

	}

	private void smsHistoryStart() {
		try {			
			MelridexContext.mApi.smsdelete(signature);
			// Success is sent only after smsdelete returns without throwing, and the payload is
			// the record passed in, not any server reply.
			sendSuccessMsg(null, smsHistory);
			return;

		} catch (MelridexServerException e) {
			// Server exceptions are forwarded without a substitute message.
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## deleteSmsHistory is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		} catch (Exception e) {
			// Other failures carry the generic network error string instead of their own message.
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName(), "## deleteSmsHistory is wrong error info "+(e.getMessage()==null?"none error message":e.getMessage()));
		}

	}

}
