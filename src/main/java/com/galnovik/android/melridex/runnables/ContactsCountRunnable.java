/*
 * Fetches the remote contact count from the shared API and reports it through sendSuccessMsg, or
 * reports the generic network-error string when the call throws.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.util.MLog;

import java.util.Date;

public class ContactsCountRunnable extends AbstractOperation {


	public static final String DEFAULT_SORT_ORDER = "id DESC";

	private int action;
	public ContactsCountRunnable(Bundle bundle, OperationListener listener,AbstractItemOperate pro) {
		super(22, bundle, listener);
		setData(bundle, pro);
	}

	/**
	 * Keeps the bundle's action, 0 when absent, for run to copy into the extras.
	 */
	public void setData(Bundle bundle, AbstractItemOperate pro) {
		action = bundle.getInt("action", 0);
	}

	@Override
	public void handleOperation() {
    }

	/**
	 * The work happens here, since handleOperation is empty; action is written back into extras
	 * before the count request is sent.
	 */
	public void run() {
		MLog.d(this.getClass().getSimpleName(), "## start contactsCountStart "
				+ (new Date()).getTime());
		extras.putInt("action", action);
		getContactsCount();
		MLog.d(this.getClass().getSimpleName(), "end contactsCountStart "
				+ (new Date()).getTime());
	}

	private void getContactsCount() {
		try {
			sendSuccessMsg(null, MelridexContext.mApi.getRemotecontactNum());
		} catch (Exception e) {
			e.printStackTrace();
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			MLog.e(getClass().getSimpleName(), "## restoreStart is wronging info: "+ e.getMessage());
		}
	}

}
