package com.ixlavik.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;

/**
 * The scan beep: prepare() sets it up when the "preferences_play_beep" setting is on (default on)
 * and the ringer is not silent.
 */
final class BeepManager {
	private final Activity activity;
	private ToneGenerator toneGenerator;

	BeepManager(Activity activity) {
		this.activity = activity;
	}

	void prepare() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		boolean playBeep = prefs.getBoolean("preferences_play_beep", true);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		if (playBeep && toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 50);
			} catch (RuntimeException e) {
				toneGenerator = null;
			}
		} else if (!playBeep && toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
