/*
 * Requests the SMS backup info string and shows or hides the backup header views to match it.
 * initHistory shows a wait dialog and queues a SmsHistoryInfoRunnable with an empty Bundle.
 * onResponse fills in the views and closes that dialog, so it depends on initHistory having
 * created waitDialog first. The runnable is built once and reused, and later calls replace only
 * its data.
 */
package com.galnovik.android.melridex.operate.sms;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.FinishCallback;
import com.galnovik.android.melridex.runnables.sms.SmsHistoryInfoRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.melridex.client.exception.MelridexServerException;

public class SmsHistoryInfoOperate {
    Context cxt;
    private WaitDialog waitDialog;
    FinishCallback fcallback;
    SmsHistoryInfoRunnable runnable;

    public SmsHistoryInfoOperate(Context cxt) {
        this.cxt = cxt;
    }

    public void initHistory() {
        if (!check()) {
            return;
        }

        // When there is no context, neither a dialog nor a request is created.
        if (cxt == null) {
            return;
        }

        Bundle requestQueryData = new Bundle();
        waitDialog = new WaitDialog(cxt);
        waitDialog.show();
        // The listener is fixed when the runnable is first built, so later calls keep the context
        // from the first call and swap only the request Bundle.
        if (runnable == null) {
            runnable =
                    new SmsHistoryInfoRunnable(requestQueryData, (OperationListener) cxt);
        } else {
            runnable.setData(requestQueryData);
        }
        MelridexContext.application.request(runnable);
    }

    public void onResponse(int requestCode, Bundle requestData, boolean isSuccess,
            String message, Object responseData, MelridexServerException exception) {
        if (isSuccess) {
            // A successful response with null data is treated the same as no backup and hides all
            // three views.
            if (responseData == null) {
                uploadHistoryDes(null);
            } else{
                String info = (String) responseData;
                uploadHistoryDes(info);
            }
        }
        // The dialog is dismissed on failure as well, and the views keep whatever state they
        // already had.
        waitDialog.dismiss();
    }

    public void uploadHistoryDes(String info) {
        final View backupTime = ((Activity) cxt).findViewById(R.id.lw_sms_history);
        final View top = ((Activity) cxt).findViewById(R.id.lw_sms_history_top);
        final View bottom = ((Activity) cxt).findViewById(R.id.lw_sms_history_bottom);
        // INVISIBLE keeps the views' space in the layout, where GONE would collapse it.
        if (info == null) {
            backupTime.setVisibility(View.INVISIBLE);
            top.setVisibility(View.INVISIBLE);
            bottom.setVisibility(View.INVISIBLE);
        } else {
            backupTime.setVisibility(View.VISIBLE);
            top.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.VISIBLE);
            TextView backTime = (TextView) ((Activity) cxt)
                    .findViewById(R.id.backup_time);
            backTime.setText(info);
        }
    }

    public boolean check() {
        if (Utils.hasNoNet(cxt)) {
            return false;
        }
        return true;
    }

}
