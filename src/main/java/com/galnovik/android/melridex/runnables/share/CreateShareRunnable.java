/*
 * Shares the item at a path with the given users as operation 46 by calling
 * MelridexContext.mApi.sharesCreate and passing the Result to the listener. The work runs in the
 * overridden run(), so handleOperation is left empty. A null Result is reported as a not-OK
 * message with the create-failed text.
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

public class CreateShareRunnable extends AbstractOperation {

    String path;
    String[] usernames;

    public CreateShareRunnable(Bundle b, OperationListener listener) {
        super(46, b, listener);
        setData(b);
    }

    /**
     * path is read from a Serializable entry cast to String, and usernames from a string array;
     * neither is checked before the call.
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
        MLog.d(getClass().getSimpleName(), "## start sharecreate");
        shareCreateStart();
        MLog.d(getClass().getSimpleName(), "end sharecreateBuilder ");
    }

    private void shareCreateStart() {
        try {
            // The one-millisecond sleeps before the request and before reporting act as
            // interruption checks. An interrupted thread throws InterruptedException, which is
            // reported with the stop-thread text.
            Thread.sleep(1);
            MelridexAPI.Result rs = MelridexContext.mApi.sharesCreate(path, usernames);
            // A null Result is sent as a not-OK message with code 0 and the create-failed text.
            if (rs == null) {
                sendNotOlayMsg(0, mService.getString(R.string.ls_sharecreate_false));
            } else {
                Thread.sleep(1);
                sendSuccessMsg(null, rs);
            }
        } catch (InterruptedException e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
            e.printStackTrace();
            MLog.d(getClass().getSimpleName(), "## sharecreate is Force stop");
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharecreate is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharecreate is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        }

    }

}
