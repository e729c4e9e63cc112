/*
 * Restores contacts to the revision of a given history entry on a background thread.
 * doInBackground takes the first LContactHistory argument, sets the sync progress type and asks
 * ContactSync2 to restore that revision, with progress sent through the handler. Message 100 is
 * sent only when Restore returns true and a handler is present.
 */
package com.galnovik.android.melridex.task.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.Contact2.ContactSync2;
import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.melridex.client.model.LContactHistory;

public class RestoreContactsTask extends AsyncTask<LContactHistory, Integer, Boolean> {

    Handler mHandler;
    Context cxt;

    public RestoreContactsTask(Context cxt, Handler mHandler) {
        this.cxt = cxt;
        this.mHandler = mHandler;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(LContactHistory... params) {
        // With no argument, the task returns false without touching the progress state or the
        // handler.
        if (params.length == 0) {
            return false;
        }
        LContactHistory lctHistory = params[0];
        ContactProgressManager progressManager = ContactProgressManager.getInstance();
        progressManager.setProgressType(ContactProgressManager.SYNC_PROGRESS_TYPE);
        ContactSync2 util = new ContactSync2();
        // The handler is passed on even when null; only the completion message below checks for
        // null.
        util.setmHandler(mHandler);
        Integer rev = lctHistory.rev;
        if (util.Restore(rev)) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(100);
                mHandler.sendMessage(msg);
            }
        }
        // The result is true whenever an argument was given, whatever Restore returned.
        return true;
    }
}
