/*
 * Asks the shared API for a link covering the given names under a path, and reports the returned
 * link, or the failure, to the listener.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

public class CreateLinkRunnable extends AbstractOperation {

	private String path;
	private String[] names;

	public CreateLinkRunnable(Bundle bundle, OperationListener listener) {
		super(32, bundle, listener);
		setData(bundle);
	}

	/**
	 * path and names are read as serializables and cast. The action entry replaces the id of 32
	 * given to the superclass constructor.
	 */
	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		path = (String) bundle.getSerializable("path");
		names = (String[]) bundle.getSerializable("names");
		super.setId((Integer)bundle.getSerializable("action"));
	}

	public void handleOperation() {
		MLog.d(this.getClass().getSimpleName(), "## start CreateLinkBuilder ");
		createLinkStart();
		MLog.d(this.getClass().getSimpleName(), "end CreateLinkBuilder ");
	}

	private void createLinkStart() {
		try {
			MelridexAPI.MelridexLink url = MelridexContext.mApi
					.link(path, names);
			// A null link is reported as not OK with code 0, using the same ls_createdir_error3
			// string as the folder and config operations.
			if (url == null) {
				sendNotOlayMsg(0,
						mService.getString(R.string.ls_createdir_error3));
			} else {
				MLog.i(CreateLinkRunnable.class.getName(), url.url);
				sendSuccessMsg(null, url);
			}
		} catch (MelridexServerException ex) {
			sendExceptionMsg(ex);
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## CreateLinkBuilder is wrong error info "
							+ (ex.getMessage() == null ? "none error message"
									: ex.getMessage()));
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(),
					"## CreateLinkBuilder is wrong error info "
							+ (e.getMessage() == null ? "none error message"
									: e.getMessage()));
		}
	}
}
