package com.galnovik.android.melridex.operate.parent;

import android.app.Activity;
import android.os.Handler;
import android.widget.Adapter;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;

/**
 * An operation on the list of a cloud screen: it reaches the screen (the context, which also
 * hears the requests' answers) and changes its list through the callback.
 */
public abstract class OperateBase extends AbstractOperate {

    protected ListOperateCallback callback;

    public ListOperateCallback getCallback() {
        return callback;
    }

    public void setCallback(ListOperateCallback callback) {
        this.callback = callback;
    }

    public Activity getActivity() {
        return (Activity) cxt;
    }

    /** The screen, which hears the answers of the requests this operation sends. */
    public OperationListener getOperationListener() {
        return (OperationListener) cxt;
    }

    public Adapter getAdapter() {
        return callback.getAdapter();
    }

    @Override
    public MyApplication getmApplication() {
        return callback.getmApplication();
    }

    @Override
    public Handler getmHandler() {
        return callback.getmHandler();
    }

    @Override
    public void refresh() {
        callback.refresh();
    }

    public void notifyView() {
        callback.notifyView();
    }

    public void insert(Details details, int position) {
        callback.insert(details, position);
    }

    public void remove(Details details) {
        callback.remove(details);
    }

    public void closeOpenedItems() {
        callback.closeOpenedItems();
    }
}
