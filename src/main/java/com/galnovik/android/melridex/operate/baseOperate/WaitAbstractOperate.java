/*
 * A list operate that passes wait-dialog lookups on to two injectable callbacks and ignores server
 * responses. Assign waitCallback and waitProgressCallback before either getter is used, since each
 * getter dereferences its field directly.
 */
package com.galnovik.android.melridex.operate.baseOperate;

import android.os.Bundle;

import com.galnovik.android.melridex.interf.WaitOperateCallback;
import com.galnovik.android.melridex.interf.WaitProgressOperateCallback;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.melridex.widget.load.WaitProgressDialog;
import com.melridex.client.exception.MelridexServerException;

public class WaitAbstractOperate extends AbstractListOperate implements
		WaitOperateCallback, WaitProgressOperateCallback {

	/**
	 * Supplies the plain wait dialog; the getter below reads it without a null check.
	 */
	public WaitOperateCallback waitCallback;
	public WaitProgressOperateCallback waitProgressCallback;

	@Override
	public void onResponse(int requestId, Bundle extras, boolean result,
			String message, Object data, MelridexServerException exception) {
	}

	@Override
	public WaitDialog getWaitDialog() {
		return waitCallback.getWaitDialog();
	}

	@Override
	public WaitProgressDialog getWaitProgressDialog() {
		return waitProgressCallback.getWaitProgressDialog();
	}

}
