package com.dalravia.utils;

import android.util.Log;

public class TuLogUtils {
	/** Debug log, written only when THGlobal.isDebug(). */
	public static void d(String tag, String msg) {
		if (THGlobal.isDebug()) {
			Log.d(tag, msg);
		}
	}
}
