/*
 * Holds the shared-preference key names for the server address and the login.
 */
package com.galnovik.android.melridex.common;

public class MelridexConstants {
	public static String prefs_serveraddr = "com.galnovik.melridex.android.serveraddr";
	public static String prefs_login = "com.galnovik.melridex.android.login";
	
}
