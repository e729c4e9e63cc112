/*
 * Loads the SMS history list into a shared SmsHistoryAdapter. execute shows a wait dialog and
 * queues a reused SmsHistoryRunnable with the context as listener. onResponse shows either the
 * list or the network-error view, appends the returned entries on success, and closes the dialog
 * that execute created.
 */
package com.galnovik.android.melridex.operate.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.adapter.SmsHistoryAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.sms.SmsHistoryRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.bean.sms.SmsHistory;
import com.melridex.client.exception.MelridexServerException;

import java.util.List;

public class SmsHistoryOperate {
    Context cxt;
    private WaitDialog waitDialog;
    FinishCallback fcallback;
    SmsHistoryRunnable runnable;
    SmsHistoryAdapter smsHistoryAdapter;

    public SmsHistoryOperate(Context cxt, SmsHistoryAdapter smsHistoryAdapter) {
        this.cxt = cxt;
        this.smsHistoryAdapter = smsHistoryAdapter;
    }

    public void execute() {
        if (!check()) {
            return;
        }

        Bundle requestQueryData = new Bundle();
        waitDialog = new WaitDialog(cxt);
        waitDialog.show();
        // The runnable is created once; later calls only give it a fresh empty Bundle.
        if (runnable == null) {
            runnable = new SmsHistoryRunnable(requestQueryData, (OperationListener) cxt);
        } else {
            runnable.setData(requestQueryData);
        }
        MelridexContext.application.request(runnable);

    }

    public void onResponse(int requestCode, Bundle requestData, boolean isSuccess,
            String message, Object responseData, MelridexServerException exception) {
        if (isSuccess) {
            ((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.VISIBLE);
            ((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.GONE);
            SmsHistory smsHistory = (SmsHistory) responseData;
            List<SmsHistory> smsHistoryList = smsHistory.contents;
            int count = smsHistoryList.size();
            // Entries are added in reverse. For contents [a, b, c], count is 3 and the loop adds
            // c, then b, then a. They go after any rows the adapter already holds, because nothing
            // clears it first.
            for (int i = 0; i < count; i++) {
                smsHistoryAdapter.add(smsHistoryList.get(count - i - 1));
            }
            smsHistoryAdapter.notifyDataSetChanged();
        } else {
            ((Activity) cxt).findViewById(R.id.lw_list_view).setVisibility(View.GONE);
            ((Activity) cxt).findViewById(R.id.net_error).setVisibility(View.VISIBLE);
        }
        // Dismissed on both paths, which requires execute to have run and set waitDialog.
        waitDialog.dismiss();
    }

    public boolean check() {
        if (Utils.hasNoNet(cxt)) {
            return false;
        }
        return true;
    }

}
