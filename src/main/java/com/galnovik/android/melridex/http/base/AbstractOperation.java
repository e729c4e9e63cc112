package com.galnovik.android.melridex.http.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnovik.android.melridex.common.MelridexContext;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.IOException;

/**
 * One request run on the application's pool: {@link #handleOperation()} does the work and reports
 * through the send methods, which hand the outcome to the listener on the main thread.
 */
public abstract class AbstractOperation implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected int id;
    protected Bundle extras;
    protected OperationListener listener;
    /** The context the operation runs in (string lookups, broadcasts). */
    protected Context mService;
    protected volatile boolean isStop = false;

    public AbstractOperation(int action, Bundle extras, OperationListener listener) {
        this.id = action;
        this.extras = extras;
        this.listener = listener;
        this.mService = MelridexContext.cxt;
    }

    /** Does the work; runs on a pool thread. */
    public abstract void handleOperation();

    @Override
    public void run() {
        if (mService == null) {
            mService = MelridexContext.cxt;
        }
        if (isStop) {
            return;
        }
        isStop = false;
        handleOperation();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId(Integer id) {
        this.id = id == null ? 0 : id;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public OperationListener getOperationListener() {
        return listener;
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }

    public void setService(Context service) {
        this.mService = service;
    }

    private void post(Runnable r) {
        if (listener == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }

    protected void sendSuccessMsg(final String msg, final Object result) {
        final int action = id;
        final Bundle data = extras;
        post(new Runnable() {
            public void run() {
                listener.onResult(action, data, msg, result);
            }
        });
    }

    protected void sendNotOlayMsg(final int code, final String msg) {
        final int action = id;
        final Bundle data = extras;
        post(new Runnable() {
            public void run() {
                listener.onNotOkay(action, data, code, msg);
            }
        });
    }

    protected void sendExceptionMsg(MelridexServerException e) {
        sendExceptionMsg(e, e == null ? null : e.getMessage());
    }

    protected void sendExceptionMsg(MelridexIOException e) {
        sendExceptionMsg(e, e == null ? null : e.getMessage());
    }

    /** Hands the error to the listener's onError overload of its own type. */
    protected void sendExceptionMsg(final Exception e, final String msg) {
        final int action = id;
        final Bundle data = extras;
        post(new Runnable() {
            public void run() {
                if (e instanceof MelridexServerException) {
                    listener.onError(action, data, msg, (MelridexServerException) e);
                } else if (e instanceof MelridexIOException) {
                    listener.onError(action, data, msg, (MelridexIOException) e);
                } else if (e instanceof InterruptedException) {
                    listener.onError(action, data, msg, (InterruptedException) e);
                } else if (e instanceof IOException) {
                    listener.onError(action, data, msg, (IOException) e);
                } else {
                    listener.onError(action, data, msg, e);
                }
            }
        });
    }
}
