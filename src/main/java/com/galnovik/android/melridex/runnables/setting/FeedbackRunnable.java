/*
 * Sends the user's feedback text, taken from the bundle's "description" entry, to the server as
 * operation 64 through the shared MelridexContext.mApi. Failures are reported to the listener.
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

public class FeedbackRunnable extends AbstractOperation {
	private String description;

	public FeedbackRunnable(Bundle b, OperationListener listener) {
		super(64, b, listener);
		setData(b);
	}

	/**
	 * Hands the whole bundle to the base class, then reads description; a missing key leaves it
	 * null.
	 */
	public void setData(Bundle bd) {

		super.setExtras(bd);
		description=bd.getString("description");
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start FeedbackRunnable");
		try {
			// No success message is sent from this method; only the catch branches below notify
			// the listener.
			MelridexContext.mApi.feedback(description);
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException e) {
			sendExceptionMsg(e);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DelRunnable is wrong error info "
					+ ((e.getMessage() == null) ? "none error message" : e.getMessage()));
		}

		MLog.d(getClass().getSimpleName(), "end FeedbackRunnable ");

	}

}
