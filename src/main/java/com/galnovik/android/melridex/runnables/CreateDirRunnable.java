/*
 * Creates a folder at the path held by a Details object in the bundle, and reports the new entry
 * to the listener together with the parent ID.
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

public class CreateDirRunnable extends AbstractOperation {

	private Details details;
	private String path;

	public CreateDirRunnable(Bundle bundle, OperationListener listener) {
		super(9, bundle, listener);
		setData(bundle);
	}

	/**
	 * The Details must be present under "detail": getPath is called on it directly, so a missing
	 * one throws during construction.
	 */
	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		details = (Details) bundle.getSerializable("detail");
		path = details.getPath();
	}

	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start CreateDirBuilder ");
		createDirStart();
		MLog.d(this.getClass().getSimpleName(), "end CreateDirBuilder ");
	}

	private void createDirStart() {
		try {
			MelridexAPI.Entry entry = MelridexContext.mApi.createFolder(path);
			// A null entry from createFolder is reported as not OK with code 0.
			if (entry == null) {
				sendNotOlayMsg(0,
						mService.getString(R.string.ls_createdir_error3));
			} else {
				// The sleep is the only interruptible step; an interrupt here skips the success
				// message and is reported with the stop-thread string.
				Thread.sleep(10L);
				// The parent ID is sent as the message text alongside the entry.
				sendSuccessMsg(String.valueOf(details.getParentID()), entry);
			}
		} catch (InterruptedException e1) {
			sendExceptionMsg(e1, mService.getString(R.string.ls_stop_thread));
			e1.printStackTrace();
			MLog.d(this.getClass().getSimpleName(),
					"## CreateDirBuilder is Force stop");
		} catch (MelridexServerException ex) {
			sendExceptionMsg(ex);
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## CreateDirBuilder is wrong error info "
							+ (ex.getMessage() == null ? "none error message"
									: ex.getMessage()));
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## CreateDirBuilder is wrong error info "
							+ (e.getMessage() == null ? "none error message"
									: e.getMessage()));
		}
	}
}
