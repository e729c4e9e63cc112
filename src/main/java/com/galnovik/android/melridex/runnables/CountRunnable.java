/*
 * Requests counts from the shared API for the given keys, or with isAll set, and reports the
 * result or the failure to the listener.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.Date;

public class CountRunnable extends AbstractOperation {

	private boolean isAll;
	private String[] keys;

	public CountRunnable(Bundle bundle, OperationListener listener) {
		super(54, bundle, listener);
		setData(bundle);
	}

	/**
	 * Stores the bundle as extras and reads isAll, which is false when absent, and the keys array,
	 * which is null when absent.
	 */
	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		isAll = bundle.getBoolean("isAll");
		keys = bundle.getStringArray("keys");
	}

	@Override
	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start CountRunnable"
				+ (new Date()).getTime());
		try {
			sendSuccessMsg(null, MelridexContext.mApi.count(isAll, keys));
		} catch (MelridexServerException ex) {
			sendExceptionMsg(ex);
			ex.printStackTrace();
		} catch (MelridexIOException ex) {
			sendExceptionMsg(ex);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## CountRunnable is wrong error info "
							+ (e.getMessage() == null ? "none error message" : e
									.getMessage()));
		}
		MLog.d(this.getClass().getSimpleName(), "end CountRunnable "
				+ (new Date()).getTime());
	}
}
