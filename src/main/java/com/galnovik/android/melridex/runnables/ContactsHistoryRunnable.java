/*
 * Pulls the contact history from the shared API and passes it to sendSuccessMsg; a
 * MelridexException is reported with the generic network-error string and logged.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexException;

public class ContactsHistoryRunnable extends AbstractOperation {

	/**
	 * Unlike the other operations here, the operation id comes from the caller.
	 */
	public ContactsHistoryRunnable(int id, Bundle bundle, OperationListener listener) {
		super(id, bundle, listener);
	}

    @Override
	public void handleOperation() {

        // Only MelridexException is caught and reported. Any other exception leaves
        // handleOperation().
        try {
            sendSuccessMsg("pull contact history success", MelridexContext.mApi.contacts2History());
        } catch (MelridexException e) {
			sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
			MLog.e(getClass().getSimpleName(),
					"## ContactsHistory is wronging info: " + e.getMessage());
        }
    }
}
