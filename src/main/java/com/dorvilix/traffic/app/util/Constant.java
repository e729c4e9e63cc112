package com.dorvilix.traffic.app.util;

/**
 * Module-wide values: the bus server (setting; points at this machine) and the user's token, null
 * until the portal hands one in.
 */
public class Constant {
	public static String SERVER_URL = "http://127.0.0.1:18420/bus";
	public static String token;
}
