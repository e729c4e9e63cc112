/*
 * Fetches the metadata of one remote path. setData reads the path from the bundle's Details, along
 * with an optional limit. run, which does the work here in place of handleOperation, calls
 * metadata and sends the returned entry as the success payload. A null entry is reported as a
 * not-okay message, an interrupt as a stopped thread, and other failures as exception messages.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

public class ListFileRunnable extends AbstractOperation {
	private String path;
	private int limit;

	public ListFileRunnable(Bundle extras, OperationListener lsn) {
		super(8, extras, lsn);
		setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		Details detail = (Details) extras.getSerializable("detail");
		path = detail.getPath();
		// The 10000 default applies only when the key is absent; a stored 0 stays 0, unlike
		// FilterRunnable, which maps 0 to 10000.
		limit = extras.getInt("limit", 10000);
	}

	public void run() {
		MLog.d(getClass().getSimpleName(), "## start listfile");
		listFileStart();
		MLog.d(getClass().getSimpleName(), "end ListFileBuilder ");
	}

	public void handleOperation() {
	}

	private void listFileStart() {
		try {
			MelridexAPI.Entry entry = MelridexContext.mApi.metadata(path, limit, null, true, null);
			// A null entry is not an exception, so it gets its own not-okay message with code 0.
			if (entry == null) {
				this.sendNotOlayMsg(0, mService.getString(R.string.ls_listfile_false));
			} else {
				Thread.sleep(1);
				this.sendSuccessMsg(null, entry);
			}
		} catch (InterruptedException e) {
			this.sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
			MLog.d(getClass().getSimpleName(), "## listfile is Force stop");
		} catch (MelridexServerException ex) {
			this.sendExceptionMsg(ex);
			MLog.e(getClass().getSimpleName(), "## listfile is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		} catch (Exception ex) {
			this.sendExceptionMsg(ex, mService.getString(R.string.ls_net_error));
			MLog.e(getClass().getSimpleName(), "## listfile is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		}
	}
}
