/*
 * Runs when the delete confirmation dialog built by DriverCarAdapter fires its callback. It sends
 * request code 132 with the binding id through the adapter's RequestSender, then shows the
 * activity's popup dialog, but only if one exists and is not already showing.
 */
package com.ixlavik.intelligenceportal.adapter3;

import java.util.HashMap;
import java.util.Map;

import com.ixlavik.intelligenceportal.callback.ClickCallback;

final class DeleteConfirmListener implements ClickCallback {
	final DriverCarAdapter adapter;
	final String bindingId;

	DeleteConfirmListener(DriverCarAdapter adapter, String bindingId) {
		this.adapter = adapter;
		this.bindingId = bindingId;
	}

	@Override
	public final void Onclick() {
		Map<String, Object> requestData = new HashMap<String, Object>();
		requestData.put("bindingId", bindingId);
		adapter.requestClient.sendEncryptedRequest(132, requestData);
		if ((adapter.activity.mPopupDialog == null) || (adapter.activity.mPopupDialog.isShowing()))
			return;
		adapter.activity.mPopupDialog.show();
	}
}
