/*
 * Deletes one remote entry as a worker operation. The constructor reads a serialized Details from
 * the bundle's "detail" key, and handleOperation calls the shared API's delete on its path. The
 * outcome is reported through the base class's success or exception messages, with the same
 * Details as the success payload. The Details running flag is cleared after every attempt.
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

public class DelRunnable extends AbstractOperation {
	
	private String path;
	private Details details;

	public DelRunnable(Bundle firstEntrance, OperationListener lsn) {
		super(16, firstEntrance, lsn);
		setData(firstEntrance);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		// Assumes the bundle holds a Details under "detail"; without one, getPath throws inside
		// the constructor, before the operation can run.
		details = (Details) extras.getSerializable("detail");
		path = details.getPath();
	
	}

	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start DelBuilder ");
		delStart();
		MLog.d(getClass().getSimpleName(), "end DelBuilder ");
	}

	private void delStart() {
		try {
			MelridexContext.mApi.delete(path);
			Thread.sleep(1);
			this.sendSuccessMsg(null, details);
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
		} finally {
			// Runs on success and after every caught failure, so anyone watching the flag always
			// sees it cleared.
			details.setRunning(false);
		}
	}
}
