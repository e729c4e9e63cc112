/*
 * Runs a filtered listing against the shared API. setData copies type, offset, limit, order and
 * mode from the bundle, and handleOperation passes them to filter and sends the result as the
 * success payload. Failures become exception messages, with a generic network-error text for
 * unexpected exceptions.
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

public class FilterRunnable extends AbstractOperation {

	private int type;
	private int offset;
	private int limit;
	private int order;
	private int mode;

	public FilterRunnable(Bundle firstEntrance, OperationListener lsn) {
		super(29, firstEntrance, lsn);
		setData(firstEntrance);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		type = extras.getInt("type");
		offset = extras.getInt("offset");
		limit = extras.getInt("limit");
		// getInt returns 0 both for a missing key and for a stored 0, and in either case the limit
		// becomes 10000.
		if (limit == 0)
			limit = 10000;
		order = extras.getInt("order");
		mode = extras.getInt("mode");
	}

	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start FilterRunnable");
		try {
			this.sendSuccessMsg(null, MelridexContext.mApi.filter(type, offset, limit, order, mode, false));
		} catch (MelridexServerException ex) {
			this.sendExceptionMsg(ex);
			ex.printStackTrace();
		} catch (MelridexIOException ex) {
			this.sendExceptionMsg(ex);
		} catch (Exception ex) {
			this.sendExceptionMsg(ex, mService.getString(R.string.ls_net_error));
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DelRunnable is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		}
		// Logged after every branch, whether filter succeeded or failed.
		MLog.d(getClass().getSimpleName(), "end FilterRunnable ");
	}
}
