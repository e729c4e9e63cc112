/*
 * Counts contacts on the device and on the server, and runs contact sync through runnables that
 * the application executes. getLocalContacts counts device contacts in an AsyncTask and passes the
 * result to callback.updateLocation. getRemoteContacts and startSyncContacts each replace the
 * shared extras Bundle, setting "action" 0 for the count request and 1 for sync, and submit the
 * matching runnable. Results come back through onResponse for operation 22 and are dispatched on
 * that "action" value. Both writers of extras lock this object, and each runnable is built once
 * and then rebound with setData.
 */
package com.galnovik.android.melridex.operate.contact;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.contact.ContactDB;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.AbstractItemOperate;
import com.galnovik.android.melridex.runnables.ContactsCountRunnable;
import com.galnovik.android.melridex.runnables.ContactsRunnable;
import com.galnovik.android.melridex.util.BackupUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.AlterPopupDialog;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.LContactCount;

import java.util.Calendar;

public class ContactsOperate extends AbstractItemOperate {

	/**
	 * beginSync is set when a sync request is sent and endSync when its response arrives, and
	 * syncContactEnd puts their difference into a Calendar.
	 */
	long beginSync,endSync;
	/**
	 * Built on first use in doCountAction and reused after that; the sync runnable lives in the
	 * inherited runnable field.
	 */
	ContactsCountRunnable countRunnable;
	
	public ContactsOperate(Context cxt, ItemOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}
	
	/**
	 * cxt must implement OperationListener, or the cast throws ClassCastException. The sync and
	 * count runnables already built get the new listener here.
	 */
	public void setContext(Context cxt, ItemOperateCallback callback){
		this.cxt = cxt;
		this.callback = callback;
		if(runnable != null) {
			runnable.setOperationListener((OperationListener)cxt);
		}
		if (countRunnable != null) {
			countRunnable.setOperationListener((OperationListener) cxt);
		}
	}

	@Override
	public void onMessage(String message) {
		// message 1: update the tip text
		callback.getmHandler().sendMessage(callback.getmHandler().obtainMessage(1, message));
		
	}
	
	@Override
	public void onResponse(int operationReq, Bundle extras, boolean isSuccess,
			String message, Object object, MelridexServerException e) {
		// 22: contact operation
		if (operationReq == 22) {
			// 0 matches the count request built in GetRemoteContactsTask and 1 the sync request
			// from startSyncContacts; any other value is ignored.
			switch (extras.getInt("action")) {
			case 0:
				getRemoteCountEnd(isSuccess,object);
				break;
			case 1:
				// Taken before syncContactEnd runs so the elapsed time is available there.
				endSync = System.currentTimeMillis();
				syncContactEnd(isSuccess, object);
				// Runs after the result is handled, on success and on failure alike.
				callback.changeSycnStatus(false);
				break;
			default:
				break;
			}	
		}		
		
	}
	
	/**
	 * The first call casts cxt to OperationListener and builds the runnable, so cxt must implement
	 * it; later calls only hand over the new extras. The caller must fill extras first.
	 */
	private void doAction() {
		if (runnable == null) {
			runnable = new ContactsRunnable(extras, (OperationListener)cxt, ContactsOperate.this);
		} else {
			((ContactsRunnable)runnable).setData(extras, ContactsOperate.this);
		}
		callback.getmApplication().request(runnable);		
	}
	
	/**
	 * Same pattern as doAction, for the count runnable.
	 */
	private void doCountAction() {
		if (countRunnable == null) {
			countRunnable = new ContactsCountRunnable(extras, (OperationListener)cxt, ContactsOperate.this);
		} else {
			countRunnable.setData(extras, ContactsOperate.this);
		}
		callback.getmApplication().request(countRunnable);		
	}
	
	public void getRemoteContacts() {
		new GetRemoteContactsTask().execute();
	}
	
	public void getLocalContacts() {
		// From Honeycomb on, plain execute runs AsyncTasks one at a time, so the thread pool lets
		// this count run beside other tasks.
		if (MelridexContext.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			new GetLocalContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cxt);
		} else {
			new GetLocalContactsTask().execute(cxt);
		}
	}


	class GetRemoteContactsTask extends AsyncTask<Void, Integer, Void> {


		@Override
		protected Void doInBackground(Void... params) {
			// startSyncContacts also replaces extras and holds the same lock, so the two requests
			// cannot overwrite each other's Bundle before it is handed to the runnable.
			synchronized (ContactsOperate.this) {
				extras = new Bundle();
				extras.putInt("action", 0);			
				doCountAction();
			}
			
			return null;
		}
		
	}
	
	class GetLocalContactsTask extends AsyncTask<Context, Integer, Void> {
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with the count published from doInBackground.
			callback.updateLocation(values);
		}

		@Override
		protected Void doInBackground(Context... params) {
			if (params.length > 0) {
				// Replaces the shared cxt with the task argument, which getLocalContacts sets to
				// cxt anyway.
				cxt = params[0];
			}
			publishProgress(ContactDB.getLocalContactsCount(cxt));
			return null;
		}
	}
	
	
	public synchronized void startSyncContacts(int localCount, int localMod, int localPhoto,
			int remoteCount, int remoteMod, int remotePhoto) {
		 // check fails when there is no network or hasWorking is false; then nothing is sent and
		 // beginSync is not changed.
		 if (!check()) {
			return;
		}
		beginSync = System.currentTimeMillis();
		extras = new Bundle();
		extras.putInt("action", 1);
		extras.putInt("localCount", localCount);
		extras.putInt("localMod", localMod);
		extras.putInt("localPhoto", localPhoto);
		extras.putInt("remoteCount", remoteCount);
		extras.putInt("remoteMod", remoteMod);
		extras.putInt("remotePhoto", remotePhoto);
		doAction();
	}


	
	private void getRemoteCountEnd(boolean isSuccess, Object object) {
		// Stays null unless the request succeeded and object casts to LContactCount; a failed cast
		// is swallowed and nothing is updated.
		LContactCount contactCount = null;
		if (isSuccess) {
			try {
				contactCount = LContactCount.class.cast(object);
				try {
					// A failure here is ignored; the count is still saved and the UI still
					// updated.
					ContactStatus.getInstance().setContact(contactCount);
				} catch (Exception e1) {
					
				}

			} catch (Exception e) {
			}		
		}
		if (contactCount != null) {
			BackupUtils.setBackupCount(cxt, MelridexConst.BACKUP_CONTACT_COUNT, contactCount.count);			
			callback.updateRemote(contactCount);			
		}
	}
	
	@SuppressWarnings("deprecation")
	private void syncContactEnd(boolean isSuccess, Object object) {
		String showTip;
		if (isSuccess) {
			ContactStatus.getInstance().setSyncContactIng(false);
			String tip_contacts = cxt.getResources().getString(R.string.ls_contact_success_tip);
			// object must be an int[] of at least seven entries; their sum decides whether
			// anything changed.
			int[] values = (int[]) object;	
			int count = values[0] + values[1] + values[2] + values[3] + values[4] + values[5] + values[6];
			
			if (count == 0) {
				showTip = cxt.getString(R.string.ls_contact_no_add);
			} else {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(endSync - beginSync);
				// The arguments go in the order 0, 2, 1, 4, 6, 5 to fit the placeholders of the
				// string resource; for values {3,0,1,0,0,0,2} the count is 6 and the arguments are
				// 3, 1, 0, 0, 2, 0.
				showTip = String.format(tip_contacts, values[0],values[2], values[1], values[4],values[6],values[5]);
				refresh();
			}
			// cxt must be an Activity; the dialog is skipped while it is finishing.
			if(!((Activity)cxt).isFinishing()){
				new AlterPopupDialog(cxt, cxt.getString(R.string.ls_contact_sync_success), showTip,
						AlterPopupDialog.BtnOK).show();
			}
			
			callback.loadDefaultTip(true);
		} else {
			// On failure only a message is shown, and the ContactStatus sync flag is left as it
			// was.
			Utils.MessageBox(cxt, cxt.getString(R.string.ls_net_error_5));
		}
	}	
	
	
	@Override
	public void refresh() {
		callback.refresh();
	}


	@Override
	public void onProgress(int total, int now) {
		// message 2: update the progress percentage
		callback.getmHandler().sendMessage(callback.getmHandler().obtainMessage(2, (total * 100f/now)));
	}

	public boolean check() {
		// Network is checked first, then hasWorking; either failure stops the request.
		if (Utils.hasNoNet(cxt)) {
			return false;
		}
		if (!hasWorking()) {
			return false;
		}
		return true;
	}	
	

	
	

}
