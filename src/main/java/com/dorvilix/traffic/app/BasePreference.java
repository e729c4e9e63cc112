package com.dorvilix.traffic.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The line, direction and bus (equipment) the user last followed.
 */
public class BasePreference {
	private static BasePreference instance;
	private final SharedPreferences sp;

	private BasePreference(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("pref_bus_line", Context.MODE_PRIVATE);
	}

	public static synchronized BasePreference getInstance(Context context) {
		if (instance == null) {
			instance = new BasePreference(context);
		}
		return instance;
	}

	public String getLastLineId() {
		return sp.getString("last_line_id", "");
	}

	public String getDirection() {
		return sp.getString("direction", "");
	}

	public String getEquId() {
		return sp.getString("equ_id", "");
	}

}
