/*
 * Fetches contact change history through a ContactsHistoryRunnable and fills the adapter of a
 * WayBackActivity with the result. pullHistory builds the runnable once, with request code 74 and
 * the shared extras, and submits it through the callback's application. onResponse handles code
 * 74. On failure it forwards the message; on empty history it posts a notice. Otherwise it clears
 * the adapter and refills it. Messages reach the UI through the callback's handler as what 1.
 */
package com.galnovik.android.melridex.operate.contact;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.WayBackActivity;
import com.galnovik.android.melridex.adapter.WayBackAdapter;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.ContactsHistoryRunnable;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.LContactHistory;

public class ContactsHistoryOperate extends AbstractItemOperate {
    private WayBackAdapter adapter;

    public ContactsHistoryOperate(Context cxt, ItemOperateCallback callback) {
        super();
        this.cxt = cxt;
        this.callback = callback;
    }

    public void setContext(Context cxt, ItemOperateCallback callback) {
        this.cxt = cxt;
        this.callback = callback;
        if (null != runnable) {
            // Rebinds an existing runnable to the new context, so when a runnable exists the new
            // context must implement OperationListener.
            runnable.setOperationListener((OperationListener) cxt);
        }
    }

    @Override
    public void onResponse(int what, Bundle bd, boolean success, String msg,
            Object response, MelridexServerException exception) {
        switch (what) {
            // contact history request
            case 74:
                if (!success || response == null) {
                    if (msg != null) {
                        this.onMessage(msg);
                    }
                    return;
                }
                LContactHistory history = LContactHistory.class.cast(response);

                if (history.contents == null || history.contents.isEmpty()) {
                    this.onMessage(getCxt().getString(R.string.ls_lw_contact_history_none_history_notice));
                    return;
                }

                // The history is shown only when the context is a WayBackActivity; otherwise it is
                // dropped.
                if (cxt instanceof WayBackActivity) {
                    adapter = WayBackActivity.class.cast(cxt).getAdapter();
                    if (adapter.getCount() > 0) {
                        adapter.clear();
                    }
                    // Each group adds its date first. A group without entries still shows its date
                    // but contributes no rows.
                    for (LContactHistory hi : history.contents) {
                        adapter.setDate(hi);
                        if (hi.contents == null || hi.contents.isEmpty()) {
                            continue;
                        }
                        adapter.setHistory(hi.contents);
                    }
                }
        }
    }

    public void pullHistory() {
        doAction();
    }

    private void doAction() {
        // The runnable is created on the first call only; later calls submit the same instance
        // again.
        if (runnable == null) {
            if (cxt instanceof OperationListener) {
                runnable = new ContactsHistoryRunnable(
                        74, extras,
                        (OperationListener) cxt);
            } else {
                runnable = new ContactsHistoryRunnable(
                        74, extras, null);
            }
        }

        callback.getmApplication().request(runnable);
    }

    @Override
    public void onMessage(String message) {
        // The text travels as the obj of message what 1 on the callback's handler.
        callback.getmHandler().sendMessage(
                callback.getmHandler().obtainMessage(1,
                        message));
    }

    @Override
    public void onProgress(int progress, int result) {

    }

    @Override
    public void refresh() {

    }

}
