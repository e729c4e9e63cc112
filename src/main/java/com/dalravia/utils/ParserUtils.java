package com.dalravia.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON replies of the flood server into their classes.
 */
public class ParserUtils {
	private static final Gson gson = new Gson();

	public static Object parse(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}

	public static Object parse(String json, TypeToken<?> typeToken) {
		return gson.fromJson(json, typeToken.getType());
	}
}
