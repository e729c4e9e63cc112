package com.dorvilix.traffic.app.util;

/**
 * Base64 of UTF-8 text, as the bus server takes names and keywords.
 */
public class Base64 {
	public static String encode(String text) {
		try {
			return android.util.Base64.encodeToString(text.getBytes("UTF-8"), android.util.Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
