/*
 * Serializes any list to a JSON string with a default Gson instance.
 */
package com.dalravia.json;

import com.google.gson.Gson;

import java.util.List;

public class WriteJson {

	public String getJsonData(List<?> listData) {
		Gson gson = new Gson();
		String JsonDt = gson.toJson(listData);
		return JsonDt;
	}
}
