/*
 * Sends a remark text for one path to the server and reports the outcome. Both values come from a
 * Details object stored under the bundle key "user". A Result code of 0 is passed to the listener
 * as success. Any other code, and any exception, produces the same ls_up_mark_no message.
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

/**
 * 标签
 */
public class MarkRunable extends AbstractOperation {

	private String fromPath;
	private String markString;
	Details detail = null;

	public MarkRunable(Bundle b, OperationListener listener) {
		super(7225, b, listener);
		setData(b);
	}

	public void setData(Bundle b) {
		super.setExtras(b);
		// This class reads its Details under the key "user", not "detail" as the other operations
		// do.
		this.detail = (Details) b.getSerializable("user");
		this.fromPath = this.detail.getPath();
		this.markString = this.detail.getRemark();
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start markBuilder ");
		makeStart();
		MLog.d(getClass().getSimpleName(), "end ReNameBuilder ");
	}

	private void makeStart() {
		try {
			MelridexAPI.Result result = null;
			Thread.sleep(10);
			result = MelridexContext.mApi.uploadRemarks(fromPath, markString);
			// A non-null Result with a code other than 0 is treated the same as a thrown
			// exception.
			if (result.code == 0) {
				Thread.sleep(10);
				sendSuccessMsg(null, result);
			} else {
				sendNotOlayMsg(0,
						mService.getString(R.string.ls_up_mark_no));
			}
		} catch (Exception e) {
			sendNotOlayMsg(0,
					mService.getString(R.string.ls_up_mark_no));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info "
					+ (e.getMessage() == null ? "none error message" : e.getMessage()));
		}
	}
}
