/*
 * Changes the account password as operation 65. It passes the old and new values from the bundle
 * to MelridexContext.mApi.modifyPassword and returns the call's result to the listener as the
 * success payload.
 */
package com.galnovik.android.melridex.runnables.setting;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

public class ModifyPasswordRunnable extends AbstractOperation {
	String olderPwd,newPwd;
	public ModifyPasswordRunnable(Bundle b, OperationListener listener) {
		super(65, b, listener);
		setData(b);
	}

	/**
	 * Reads "olderPwd" and "newPwd" after handing the bundle to the base class. Either is null if
	 * its key is absent, and both are passed on without checks.
	 */
	public void setData(Bundle bd) {

		super.setExtras(bd);
		olderPwd=bd.getString("olderPwd");
		newPwd=bd.getString("newPwd");
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start FeedbackRunnable");
		try {
			// The API result goes out as the success message's object, with no text.
			sendSuccessMsg(null, MelridexContext.mApi.modifyPassword(olderPwd, newPwd));
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException e) {
			sendExceptionMsg(e);
		} catch (Exception e) {
			// Server and IO exceptions keep their own message; any other failure is reported with
			// the generic network-error text.
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DelRunnable is wrong error info "
					+ ((e.getMessage() == null) ? "none error message" : e.getMessage()));
		}

		MLog.d(getClass().getSimpleName(), "end FeedbackRunnable ");

	}

}
