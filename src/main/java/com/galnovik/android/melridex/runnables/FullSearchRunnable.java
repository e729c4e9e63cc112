/*
 * Searches a remote folder by name. setData takes the folder path and the search text (the Details
 * message) from the bundle's Details, plus an optional limit. searchStart hands these to
 * fullSearch and sends the returned entry list as the success payload. Failures are sent as
 * exception messages.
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
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class FullSearchRunnable extends AbstractOperation {

	private String path;
	private String name;
	private int limit;
	public FullSearchRunnable(Bundle extras, OperationListener lsn) {
		super(50, extras, lsn);
		setData(extras);
	}

	public void setData(Bundle extras) {
		super.setExtras(extras);
		Details details = (Details) extras.getSerializable("detail");
		// Keeps fullSearch from getting an empty path: "" becomes "/", while "/docs" stays as it
		// is.
		path = "".equals(details.getPath())?"/":details.getPath();
		name = details.getMsg();
		// Without a "limit" entry the limit is 0, and that 0 is passed on unchanged.
		limit = extras.getInt("limit", 0);
	}

	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start FullSearchRunnable ");
		searchStart();
		MLog.d(getClass().getSimpleName(), "end FullSearchRunnable ");
	}

	private void searchStart() {
		try
		{
			List<MelridexAPI.Entry> entrys = MelridexContext.mApi.fullSearch(path, name,limit ,150 , false);
			Thread.sleep(10);
			this.sendSuccessMsg(null, entrys);
		}catch (MelridexServerException ex) {
			this.sendExceptionMsg(ex);
			ex.printStackTrace();
		} catch (MelridexIOException ex) {
			this.sendExceptionMsg(ex);
		} catch (Exception ex) {
			this.sendExceptionMsg(ex, mService.getString(R.string.ls_net_error));
			ex.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## FullSearchRunnable is wrong error info "
					+ (null != ex.getMessage() ? ex.getMessage() : "none error message"));
		}
	}
}
