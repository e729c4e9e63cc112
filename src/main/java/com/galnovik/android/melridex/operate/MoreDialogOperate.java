/*
 * Shows a centred, auto-hiding popup with share, collect and move buttons for one item, which
 * callers set through setDetails. Each tap is logged and closes the popup. The buttons start no
 * request here, and onResponse does nothing.
 */
package com.galnovik.android.melridex.operate;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.bytedance.applog.tracker.Tracker;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.melridex.client.exception.MelridexServerException;

public class MoreDialogOperate extends AbstractListOperate implements
		android.view.View.OnClickListener {
	Details details;
	PopupDialog listMorePopupWindow;
	View viewMore;

	public MoreDialogOperate(Context cxt, ListOperateCallback callback) {
		this.cxt = cxt;
		this.callback = callback;
	}

	public PopupWindow initListMorePopup() {
		listMorePopupWindow = new PopupDialog(getCxt(), R.layout.ls_popup_more);
		listMorePopupWindow.setAutoHide();
		viewMore = listMorePopupWindow.getView();
		viewMore.findViewById(R.id.share).setOnClickListener(this);
		viewMore.findViewById(R.id.collect).setOnClickListener(this);
		viewMore.findViewById(R.id.move).setOnClickListener(this);
		return listMorePopupWindow;
	}

	/**
	 * The null check lets this be called before initListMorePopup.
	 */
	public void hide() {
		if (listMorePopupWindow != null) {
			listMorePopupWindow.hide();
		}
	}

	/**
	 * Any exception raised while showing is caught and dropped, including the one from a call
	 * before initListMorePopup, so the popup simply does not appear.
	 */
	public void show() {
		try {
			listMorePopupWindow.showAtLocation(viewMore, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		int id = v.getId();
		switch(id) {
			//分享
			case R.id.share:
				break;
			case R.id.collect:
				break;
			//移动
			case R.id.move:
				break;
		}
		// Runs for every click, whichever button was pressed.
		hide();
	}

	@Override
	public void onResponse(int requestCode, Bundle extras, boolean success,
			String responseMessage, Object responseMsgBody, MelridexServerException e) {
	}

	public Details getDetails() {
		return details;
	}

	public void setDetails(Details details) {
		this.details = details;
	}

}
