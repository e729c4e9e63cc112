/*
 * Parses a JSON array string into a List with Gson; with no concrete element type, elements come
 * back in Gson's generic form.
 */
package com.dalravia.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DalraViaJsonUtil {

	public static List<?> StringFromJson(String jsonstr) {
		Type lstType = new TypeToken<List<?>>() {
		}.getType();
		Gson gson = new Gson();
		List<?> li = (ArrayList<?>) gson.fromJson(jsonstr, lstType);
		return li;
	}
}
