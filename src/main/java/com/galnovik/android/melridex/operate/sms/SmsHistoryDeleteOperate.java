/*
 * Asks the user to confirm deleting one SMS history entry and, on confirmation, queues a
 * SmsHistoryDeleteRunnable on the application's request queue. onResponse handles the outcome: it
 * removes the entry from the shared adapter and closes the activity once the list is empty, or
 * swaps the list for the network-error view on failure. The context is cast to both
 * OperationListener and Activity, so it must be an Activity that implements OperationListener.
 */
package com.galnovik.android.melridex.operate.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.SmsHistoryAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.sms.SmsHistoryDeleteRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.melridex.client.bean.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryDeleteOperate {
    Context cxt;
    FinishCallback fcallback;
    SmsHistoryDeleteRunnable runnable;
    SmsHistoryAdapter smsHistoryAdapter;

    public SmsHistoryDeleteOperate(Context cxt, SmsHistoryAdapter smsHistoryAdapter) {
        this.cxt = cxt;
        this.smsHistoryAdapter = smsHistoryAdapter;
    }

    public void deleteHistory(final SmsHistory smsHistory) {
        // The network check runs before the dialog is built, so with no connection nothing is
        // shown and nothing is queued.
        if (!check()) {
            return;
        }

        final AlterPopupDialog ad = new AlterPopupDialog(cxt, smsHistory.updatetime, "确认要执行删除操作吗？");

        ad.show();

        // ok 确认
        View okBtn = ad.findViewById(R.id.lw_btn_ok);
        View quitBtn = ad.findViewById(R.id.lw_btn_quit);

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // A new runnable is built on every confirmation and replaces any earlier one in
                // the field; the context is passed as its listener.
                runnable =
                        new SmsHistoryDeleteRunnable(smsHistory, (OperationListener) cxt);
                MelridexContext.application.request(runnable);
                // The dialog closes as soon as the request is queued, without waiting for the
                // response.
                ad.hide();
            }
        });

        quitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                ad.hide();
            }
        });

    }

    public void onResponse(int requestCode, Bundle requestData, boolean isSuccess,
            String message, Object responseData, MelridexServerException exception) {
        if (isSuccess) {
            // The returned SmsHistory is what gets removed, so the row disappears only if the
            // adapter matches it to one of its entries.
            SmsHistory smsHistory = (SmsHistory) responseData;
            smsHistoryAdapter.remove(smsHistory);
            smsHistoryAdapter.notifyDataSetChanged();
            // Removing the last entry closes the hosting activity instead of leaving an empty
            // list.
            if(smsHistoryAdapter.getCount() == 0){
                ((Activity) cxt).finish();
            }
        } else {
            ((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.GONE);
            ((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only when Utils.hasNoNet reports no connection for this context.
     */
    public boolean check() {
        if (Utils.hasNoNet(cxt)) {
            return false;
        }
        return true;
    }

}
