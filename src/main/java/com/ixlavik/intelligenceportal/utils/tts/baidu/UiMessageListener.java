package com.ixlavik.intelligenceportal.utils.tts.baidu;

import android.os.Handler;

/** Hands the synthesizer's reports to the item's handler on its thread. */
public class UiMessageListener implements MainHandlerConstant {
	private final Handler mainHandler;

	public UiMessageListener(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	void send(int what, String text) {
		if (mainHandler != null) {
			mainHandler.obtainMessage(what, text).sendToTarget();
		}
	}
}
