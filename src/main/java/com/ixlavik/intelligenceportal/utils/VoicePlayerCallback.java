package com.ixlavik.intelligenceportal.utils;

import android.os.Handler;
import android.os.Message;

final class VoicePlayerCallback implements Handler.Callback {
	VoicePlayerCallback(VoicePlayer s) {
		owner = s;
	}

	final VoicePlayer owner;

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case 2:
			VoiceItem r = owner.items.get(owner.index);
			owner.play(r);
			break;
		case 3:
			if (owner.index < owner.items.size()) {
				r = owner.items.get(owner.index);
				owner.play(r);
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
