/*
 * Removes the given users from the share at a path as operation 47 by calling
 * MelridexContext.mApi.sharesExclude and passing the Result to the listener. The work runs in the
 * overridden run(), so handleOperation is left empty. A null Result is reported as a not-OK
 * message with the cancel-failed text.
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

public class CancelShareRunnable extends AbstractOperation {
    String path;
    String[] usernames;

    public CancelShareRunnable(Bundle b, OperationListener listener) {
        super(47, b, listener);
        setData(b);
    }

    /**
     * path comes from a Serializable entry cast to String, and usernames from a string array; both
     * go to the API as read.
     */
    public void setData(Bundle bd) {
        super.setExtras(bd);
        path = (String) bd.getSerializable("path");
        usernames = bd.getStringArray("usernames");
    }

    @Override
    public void handleOperation() {
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start shareshare_cancel");
        shareCancelStart();
        MLog.d(getClass().getSimpleName(), "end shareshare_cancelBuilder ");
    }

    private void shareCancelStart() {
        try {
            // The one-millisecond sleeps before the request and before reporting act as
            // interruption checks. On an interrupted thread, sleep throws InterruptedException,
            // which is reported with the stop-thread text in place of a result.
            Thread.sleep(1);
            MelridexAPI.Result rs = MelridexContext.mApi.sharesExclude(path, usernames);
            // A null Result is sent as a not-OK message with code 0 and the cancel-failed text.
            if (rs == null) {
                sendNotOlayMsg(0, mService.getString(R.string.ls_shareshare_cancel_false));
            } else {
                Thread.sleep(1);
                sendSuccessMsg(null, rs);
            }
        } catch (InterruptedException e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
            e.printStackTrace();
            MLog.d(getClass().getSimpleName(), "## shareshare_cancel is Force stop");
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## shareshare_cancel is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## shareshare_cancel is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        }

    }

}
