/*
 * Chains clip playback: each finished clip moves the owner's shared index on and starts the next
 * clip, or stops the owner after the last one.
 */
package com.ixlavik.intelligenceportal.utils;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	PlaybackCompletionListener(VoicePlayer u, VoiceItem r) {
		owner = u;
		item = r;
	}

	final VoicePlayer owner;

	final VoiceItem item;

	@Override
	public final void onCompletion(MediaPlayer paramMediaPlayer) {
		// Ignored unless the finished clip still belongs to the owner's current playback id.
		if (item.getId().equals(owner.currentId)) {
			owner.index++;
			if (owner.index < owner.items.size()) {
				VoiceItem r = owner.items.get(owner.index);
				if (r.getPlayed()
						&& owner.state == 0) {
					owner.state = 1;
					owner.play(r);
				}
			} else {
				owner.stop();
			}
		}
	}
}
