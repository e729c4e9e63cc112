/*
 * Disbands the share at a path as operation 48 by calling MelridexContext.mApi.sharesDisband and
 * passing the Result to the listener. The work runs in the overridden run(), so handleOperation is
 * left empty. A null Result is reported as a not-OK message with the disband-failed text.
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

public class DisbandeShareRunnable extends AbstractOperation {
    String path;

    public DisbandeShareRunnable(Bundle b, OperationListener listener) {
        super(48, b, listener);
        setData(b);
    }

    /**
     * Only path is read, from a Serializable entry cast to String, after the bundle is handed to
     * the base class.
     */
    public void setData(Bundle bd) {
        super.setExtras(bd);
        path = (String) bd.getSerializable("path");
    }

    @Override
    public void handleOperation() {
    }

    @Override
    public void run() {
        MLog.d(getClass().getSimpleName(), "## start shareDissove");
        shareDissove();
        MLog.d(getClass().getSimpleName(), "end Dissove ");
    }

    private void shareDissove() {
        try {
            // The one-millisecond sleeps act as interruption checks. If the thread was
            // interrupted, InterruptedException is reported with the stop-thread text and no
            // result is sent.
            Thread.sleep(1);
            MelridexAPI.Result rs = MelridexContext.mApi.sharesDisband(path);
            // A null Result is sent as a not-OK message with code 0 and the disband-failed text.
            if (rs == null) {
                sendNotOlayMsg(0, mService.getString(R.string.ls_sharedisband_false));
            } else {
                Thread.sleep(1);
                sendSuccessMsg(null, rs);
            }
        } catch (InterruptedException e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_stop_thread));
            e.printStackTrace();
            MLog.d(getClass().getSimpleName(), "## sharedisband is Force stop");
        } catch (MelridexServerException e) {
            sendExceptionMsg(e);
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharedisband is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_net_error));
            e.printStackTrace();
            MLog.e(getClass().getSimpleName(), "## sharedisband is wrong error info "
                    + ((e.getMessage() == null) ? "none error message" : e.getMessage()));
        }

    }
}
