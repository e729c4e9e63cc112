package com.ixlavik.zxing.client.android;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

/**
 * The scanner's settings, the keys CaptureActivity and BeepManager read.
 */
public final class PreferencesActivity extends PreferenceActivity {
	private static final String[][] SETTINGS = {
			{ "preferences_play_beep", "提示音", "true" },
			{ "preferences_copy_to_clipboard", "复制到剪贴板", "true" },
			{ "preferences_bulk_mode", "批量扫描", "false" },
			{ "preferences_remember_duplicates", "保留重复记录", "false" },
			{ "preferences_supplemental", "补充信息", "true" },
			{ "preferences_front_light", "闪光灯", "false" } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
		for (String[] setting : SETTINGS) {
			CheckBoxPreference preference = new CheckBoxPreference(this);
			preference.setKey(setting[0]);
			preference.setTitle(setting[1]);
			preference.setDefaultValue(Boolean.valueOf(setting[2]));
			screen.addPreference(preference);
		}
		setPreferenceScreen(screen);
	}
}
