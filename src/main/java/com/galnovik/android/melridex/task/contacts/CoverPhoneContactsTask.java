/*
 * Runs a contact sync and then a restore to the current version on a background thread, reporting
 * progress through the given Handler. doInBackground marks ContactStatus as busy and tells the
 * callback, then switches the ContactProgressManager singleton to the cover-sync type and syncs
 * with end messages suppressed. It then switches to the restore type and restores the revision
 * held by ContactStatus. Finally it sends message 97 with 100 as a float, pauses, sends message
 * 100, and clears the busy flag and the callback status.
 */
package com.galnovik.android.melridex.task.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.Contact2.ContactSync2;
import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.melridex.client.model.LContactHistory;

public class CoverPhoneContactsTask extends AsyncTask<LContactHistory, Integer, Boolean> {

    Handler mHandler;
    Context cxt;
    ItemOperateCallback callback;//云端同步状态回调

    public CoverPhoneContactsTask(Context cxt, Handler mHandler,
    		ItemOperateCallback callback) {
        this.cxt = cxt;
        this.mHandler = mHandler;
        this.callback=callback;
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
    	
    	ContactStatus.getInstance().setSyncContactIng(true);//标志正在进行操作
    	callback.changeSycnStatus(true);
    	
        ContactProgressManager progressManager = ContactProgressManager.getInstance();
        progressManager.setProgressType(ContactProgressManager.COVER_PHONE_PROGRESS_SYNC_TYPE);
        //同步
        ContactSync2 util = new ContactSync2();
        util.setmHandler(mHandler);
        util.setIsSendEndHandler(false);//设置不发送结束消息
        util.SyncExecute(true);
        //恢复到当前版本
        ContactStatus.getInstance().setmHandler(mHandler);
        // The revision is read after the sync has run, so the restore targets whatever contact
        // ContactStatus holds at that point.
        Integer rev = ContactStatus.getInstance().getContact().rev;
        progressManager.setProgressType(ContactProgressManager.COVER_PHONE_PROGRESS_RESTOR_TYPE);
        util.Restore(rev);
        Message msg2 = mHandler.obtainMessage(97);
        // The value is boxed as a Float, so the handler must read msg.obj as a Float, not an
        // Integer.
        msg2.obj = (float) 100;
        mHandler.sendMessage(msg2);
        try{
      	  // An interrupted pause is ignored, and the task still goes on to send message 100.
      	  Thread.sleep(100);
        }catch(InterruptedException tre)
        {
        }
        Message msg = mHandler.obtainMessage(100);
        mHandler.sendMessage(msg);
        
        
        // The busy flag and the callback status are cleared only after both messages have been
        // queued.
        ContactStatus.getInstance().setSyncContactIng(false);
        callback.changeSycnStatus(false);
        return true;
    }
}
