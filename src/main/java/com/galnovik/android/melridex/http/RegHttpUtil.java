package com.galnovik.android.melridex.http;

import java.util.Map;

public class RegHttpUtil {
	public static String getRequest(String url) {
		return null;
	}

	public static String PostRequest(String url, Map<String, String> params) throws Exception {
		return null;
	}

	public static String postFile(String url, String filepath) {
		return null;
	}
}
