/*
 * Base64-encodes or decodes every top-level value in the request object and returns a JSON string
 * with the same keys and the converted values.
 */
package com.galtaria.webserver.plugin;

import android.util.Base64;

import java.util.Iterator;

import org.json.JSONObject;

public class UtilPlugin extends Plugin {

	static final String TAG = "DroidHtml5-plugin-utilplugin";

	@Override
	public PluginResult exec(String action, JSONObject args)
			throws ActionNotFoundException {
		if ("base64Encode".equals(action)) {
			return base64Encode(args);
		} else if ("base64Decode".equals(action)) {
			return base64Decode(args);
		}
		throw new ActionNotFoundException("App", action);
	}

	private PluginResult base64Encode(JSONObject json) {
		JSONObject rtnObj = new JSONObject();
		String res = "";
		try {
			if (json != null) {
				Iterator it = json.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = json.getString(key);
					rtnObj.put(
							key,
							Base64.encodeToString(value.getBytes(),
									0));
				}
			}
			// Any exception leaves res empty, so the caller gets an empty string rather than
			// partial JSON.
			res = rtnObj.toString();
		} catch (Exception e) {
			new StringBuilder("编码出错了").append(e.getMessage());
		}
		;
		return new PluginResult(res);
	}

	private PluginResult base64Decode(JSONObject json) {
		JSONObject rtnObj = new JSONObject();
		String res = "";
		try {

			if (json != null) {
				Iterator it = json.keys();
				while (it.hasNext()) {
					String key = it.next().toString();
					String value = json.getString(key);
					// Decoded bytes are read as UTF-8; invalid Base64 throws
					// IllegalArgumentException and produces the empty result.
					String newValue=new String(Base64.decode(value, 0),"UTF-8");
					rtnObj.put(key,newValue);
				}
			}
			res = rtnObj.toString();
		} catch (Exception e) {
			new StringBuilder("编码出错了").append(e.getMessage());
		}
		;
		return new PluginResult(res);
	}
}
