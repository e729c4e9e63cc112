/*
 * Fetches the current user's share list as operation 45 by calling MelridexContext.mApi.shares()
 * and passing the Shares object to the listener. It needs no parameters: setData only hands the
 * bundle to the base class. The work runs in the overridden run(), so handleOperation is left
 * empty.
 */
package com.galnovik.android.melridex.runnables.share;

import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;

public class ShareListFileRunnable extends AbstractOperation {

    public ShareListFileRunnable(Bundle b, OperationListener listener) {
        super(45, b, listener);
        setData(b);
    }

    public void setData(Bundle bd) {
        super.setExtras(bd);
    }

    @Override
    public void handleOperation() {
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start sharelistUserfile");
        // Overrides run so the request happens here directly, between the start and end log lines.
        listFileStart();
        MLog.d(getClass().getSimpleName(), "end ShareListtUserBuilder ");
    }

    private void listFileStart() {
        try {
            // The one-millisecond sleeps before the request and before reporting act as
            // interruption checks. An interrupted thread throws InterruptedException, which is
            // reported with the stop-thread text.
            Thread.sleep(1);
            MelridexAPI.Shares shares = MelridexContext.mApi.shares();
            // A null Shares object is sent as a not-OK message with code 0 and the list-failed
            // text.
            if (shares == null) {
                sendNotOlayMsg(0, mService.getString(R.string.ls_sharelistfile_false));
            } else {
                Thread.sleep(1);
                sendSuccessMsg(null, shares);
            }
        } catch (InterruptedException e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
            e.printStackTrace();
            MLog.d(getClass().getSimpleName(), "## sharelistfile is Force stop");
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharelistfile is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharelistfile is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        }

    }

}
