package com.dalravia.utils;

/**
 * Module-wide settings of the flood and road-status module: SERVER is where its servers are
 * reached (a setting; it points at this machine), isDebug() whether debug output is on.
 */
public class THGlobal {
	public static String SERVER = "http://127.0.0.1:18420";
	private static boolean debug = false;

	public static boolean isDebug() {
		return debug;
	}
}
