/*
 * Handler holding a CardRenderer that adds no message handling of its own, so every message goes
 * straight to the base Handler.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import android.os.Handler;
import android.os.Message;

final class CardHandler extends Handler {
	final CardRenderer self;
	
	CardHandler(CardRenderer cp) {
		this.self = cp;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
