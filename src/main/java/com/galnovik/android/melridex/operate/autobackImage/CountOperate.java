/*
 * Requests a count from the server with a CountRunnable and posts the returned Count to a handler.
 * Set the event id, the handler and, through the chainable setParams, the isAll flag and keys
 * before calling requestCount. The context is cast to OperationListener to receive the reply,
 * which it must pass on to onResponse.
 */
package com.galnovik.android.melridex.operate.autobackImage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.runnables.CountRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.Count;

import java.util.List;

public class CountOperate {
	Context cxt;
	Handler mHandler;
	List<MelridexAPI.Entry> listsEntries;
	boolean isRequested = false;
	CountRunnable cRunnable;
	private boolean isAll = false;
	private String[] keys = {};
	/**
	 * Id stamped on the runnable for each request; it is 56 unless setEventId changes it.
	 */
	private int eventId = 56;
	
	public CountOperate(Context cxt) {
		this.cxt = cxt;
	}

	public void setEventId(int eventId){
		this.eventId = eventId;
	}
	
	public void setOperateObject(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public CountOperate setParams(boolean isAll,String[] keys){
		this.isAll = isAll;
		this.keys = keys;
		return this;
	}
	
	public void requestCount() {
		// Without a network the call returns quietly and no reply follows.
		if (Utils.hasNoNet(cxt))
			return;
		Bundle bundle = new Bundle();
		bundle.putBoolean("isAll", isAll);
		bundle.putStringArray("keys", keys);
		// Created on the first request; later requests reuse it with a fresh bundle and the
		// current eventId.
		if (cRunnable == null) {
			cRunnable = new CountRunnable(bundle, (OperationListener) cxt);
		} else {
			cRunnable.setData(bundle);
		}
		cRunnable.setId(eventId);
		MelridexContext.application.request(cRunnable);
	}

	public void onResponse(int requestMode, Bundle content,
			boolean isSuccess, String msg, Object data,
			MelridexServerException exception) {
		if (isSuccess) {
			if (data == null)
				return;
			Count count = (Count) data;
			// With no handler the count is dropped; otherwise it is sent as what=2 with the Count
			// as obj.
			if(mHandler != null){
    			Message message = mHandler.obtainMessage(2,count);
    			mHandler.sendMessage(message);
			}

		}
	}
}
