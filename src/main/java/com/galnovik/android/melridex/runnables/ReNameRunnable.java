/*
 * Renames a server entry by moving it from its current path to the path held in the Details msg
 * field. Both values come from a Details stored under "detail". A non-null result from move sends
 * the Details to the listener as success. A null result sends the ls_rename_false message, and
 * exceptions are mapped to stop-thread, server or network messages. The running flag on the
 * Details is cleared after every outcome.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexServerException;

/**
 * 文件重命名
 */
public class ReNameRunnable extends AbstractOperation {

	private String fromPath;
	private String toPath;
	private Details details;

	public ReNameRunnable(Bundle b, OperationListener listener) {
		super(15, b, listener);
		setData(b);
	}

	public void setData(Bundle b) {
		super.setExtras(b);
		Details detail = (Details) b.getSerializable("detail");
		this.fromPath = detail.getPath();
		// The new full path is taken from getMsg, so callers must put the target path there, not
		// just a new name.
		this.toPath = detail.getMsg();
		this.details = detail;
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start ReNameBuilder ");
		reNameStart();
		MLog.d(getClass().getSimpleName(), "end ReNameBuilder ");
	}

	private void reNameStart() {
		try {
			// Success depends only on move returning a non-null value. The value itself is not
			// used.
			if (MelridexContext.mApi.move(fromPath, toPath) != null) {
				Thread.sleep(10);
				sendSuccessMsg(null, details);
			} else {
				// In the null case the flag is cleared before the failure message is sent, so
				// listeners see the entry as stopped when they handle it.
				details.setRunning(false);
				sendNotOlayMsg(0,
						mService.getString(R.string.ls_rename_false));
			}
		} catch (InterruptedException ex) {
			sendExceptionMsg(ex, mService.getString(R.string.ls_stop_thread));
			ex.printStackTrace();
			MLog.d(getClass().getSimpleName(), "## ReNameBuilder is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		} catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		} finally {
			// Also covers the success and exception paths.
			details.setRunning(false);
		}
	}
}
