/*
 * Moves one file or entry on the server into a target folder. The source path and name come from a
 * Details stored under "detail", and the folder comes from the "toPath" string. The Details object
 * is sent to the listener on success. Its running flag is cleared whatever the outcome.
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

import java.io.File;

public class MoveFileRunnable extends AbstractOperation {

	private Details details;
	private String path;
	private String toPath;

	public MoveFileRunnable(Bundle b, OperationListener listener) {
		super(39, b, listener);
		setData(b);
	}

	public void setData(Bundle b) {
		super.setExtras(b);
		this.details = (Details) b.getSerializable("detail");
		this.path = details.getPath();
		// The target is the folder plus File.separator plus the entry's name. For example, "/docs"
		// and "a.txt" give "/docs/a.txt" on Android.
		this.toPath = b.getString("toPath") + File.separator + details.getName();
	}
	
	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start MoveFileBuilder ");
		moveFileStart();
		MLog.d(getClass().getSimpleName(), "end MoveFileBuilder ");
	}

	private void moveFileStart() {
		try {
			MelridexContext.mApi.move(path, toPath);
			Thread.sleep(1);
			sendSuccessMsg(null, details);
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
		} catch (MelridexIOException ex) {
			sendExceptionMsg(ex);
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## MoveFileRunnable is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		} finally {
			// Runs after every outcome, including success, so the entry never stays marked as
			// running.
			details.setRunning(false);
		}
	}

}
