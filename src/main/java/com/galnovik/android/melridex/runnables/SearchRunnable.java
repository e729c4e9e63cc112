/*
 * Searches the server for entries matching a name under a folder. It takes the folder and search
 * text from a Details stored under "detail" and a result limit from the bundle. The search result
 * is passed to the listener unchanged. Server and IO exceptions are forwarded as they are, and any
 * other exception is reported as a network error.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

public class SearchRunnable extends AbstractOperation {

	private String path;
	private String name;
	private int limit;

	public SearchRunnable(Bundle b, OperationListener listener) {
		super(24, b, listener);
		setData(b);
	}

	public void setData(Bundle b) {
		super.setExtras(b);
		Details detail = (Details) b.getSerializable("detail");
		// An empty path is replaced with the root "/". A null path is kept as null.
		this.path = "".equals(detail.getPath()) ? "/" : detail.getPath();
		this.name = detail.getMsg();
		// The limit defaults to 0 when the bundle has no "limit" key.
		this.limit = b.getInt("limit", 0);
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start SearchRunnable ");
		searchStart();
		MLog.d(getClass().getSimpleName(), "end SearchRunnable ");
	}

	private void searchStart() {
		try {
			// The search result is sent as success whatever it contains, including an empty or
			// null result.
			sendSuccessMsg(null, MelridexContext.mApi.search(path, name, limit, false));
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException ex) {
			sendExceptionMsg(ex);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## DelRunnable is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		}
	}

}
