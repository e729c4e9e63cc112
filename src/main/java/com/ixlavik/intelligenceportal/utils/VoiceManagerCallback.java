/*
 * Applies VoiceManager's queued UI updates on the handler's thread. It switches the shared speaker
 * icon between sound and no-sound, and on errors also shows the message text as a short toast.
 */
package com.ixlavik.intelligenceportal.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.R;

final class VoiceManagerCallback implements Handler.Callback {
	VoiceManagerCallback(VoiceManager owner) {
		this.owner = owner;
	}

	final VoiceManager owner;

	@Override
	public final boolean handleMessage(Message message) {
		switch (message.what) {
		case VoiceManager.MESSAGE_ADD:
			if (owner.iconView != null) {
				owner.iconView.setBackgroundResource(R.drawable.ico_sound);
			}
			break;
		case VoiceManager.MESSAGE_REMOVE:
			if (owner.iconView != null) {
				owner.iconView.setBackgroundResource(R.drawable.ico_nosound);
				// Clearing the reference detaches the icon, so later messages leave it alone until
				// a new one is set.
				owner.iconView = null;
			}
			break;
		case VoiceManager.MESSAGE_TOAST:
			String errMesg = (String) message.obj;

			if (owner.iconView != null) {
				owner.iconView.setBackgroundResource(R.drawable.ico_nosound);
			}

			Toast.makeText(VoiceManager.context, errMesg,
					Toast.LENGTH_SHORT).show();

			break;

		default:
			break;
		}

		// Returning false lets the Handler's own handleMessage run afterwards as well.
		return false;
	}
}
