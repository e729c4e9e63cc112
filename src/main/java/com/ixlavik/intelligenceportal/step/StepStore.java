package com.ixlavik.intelligenceportal.step;

import android.content.SharedPreferences;

/**
 * The pedometer's settings store: the default preferences that hold "service_running" and
 * "last_seen".
 */
public final class StepStore {
	public final SharedPreferences prefs;

	public StepStore(SharedPreferences prefs) {
		this.prefs = prefs;
	}
}
