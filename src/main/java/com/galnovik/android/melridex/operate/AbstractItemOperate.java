/*
 * Base for file and folder operations that take their application and handler from an
 * ItemOperateCallback and carry a stop flag; subclasses supply message, progress and response
 * handling.
 */
package com.galnovik.android.melridex.operate;

import android.os.Bundle;
import android.os.Handler;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.interf.ItemOperateCallback;
import com.galnovik.android.melridex.operate.parent.AbstractOperate;
import com.melridex.client.exception.MelridexServerException;

/**
 * <p/>
 * 文件、文件夹操作基类
 *
 */
public abstract class AbstractItemOperate extends AbstractOperate {
	
	/**
	 * Source of the application and handler; it must be set before getmApplication or getmHandler
	 * is called, because both dereference it directly.
	 */
	public ItemOperateCallback callback;
	
	public ItemOperateCallback getCallback() {
		return callback;
	}
	
	public void setCallback(ItemOperateCallback callback) {
		this.callback = callback;
	}

	/**
	 * Starts false; setStop changes it, and subclasses read it to decide whether to halt work.
	 */
	protected boolean isStop = false;
	
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
	public boolean isStop() {
		return isStop;
	}
	
	
	@Override
	public MyApplication getmApplication() {
		return callback.getmApplication();
	}


	@Override
	public Handler getmHandler() {
		return callback.getmHandler();
	}

	/**
	 * Text notices arising from the operation are passed here.
	 */
	public abstract void onMessage(String msg);

	/**
	 * Receives progress as the amount done so far (have) out of total.
	 */
	public abstract void onProgress(int have, int total);

	@Override
	public abstract void onResponse(int type, Bundle bundle,
			 boolean success, String message, Object result,
			MelridexServerException e);

}
