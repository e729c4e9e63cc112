/*
 * Handles player messages on the handler thread. Code 2 plays the clip at the current index, which
 * must be in range. Code 3 plays it only while the index is in range and otherwise stops the
 * player.
 */
package com.ixlavik.intelligenceportal.utils;

import android.os.Handler;
import android.os.Message;

final class VoicePlayerCallback implements Handler.Callback {
	VoicePlayerCallback(VoicePlayer owner) {
		this.owner = owner;
	}

	final VoicePlayer owner;

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 2:
			VoiceItem item = owner.items.get(owner.index);
			owner.play(item);
			break;
		case 3:
			if (owner.index < owner.items.size()) {
				item = owner.items.get(owner.index);
				owner.play(item);
			} else {
				owner.stop();
			}
			break;
		default:
			break;
		}

		return false;
	}
}
