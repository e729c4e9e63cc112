/*
 * Shows an Android toast for the makeText action, taking the text and duration from the JSON
 * arguments; any other action throws ActionNotFoundException.
 */
package com.galtaria.webserver.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按照JSON的参数调用服务<br>
 * 如果服务的参数不是String,请重新定义方法进行数据类型转换
 */
 public class Toast extends Plugin {

	@Override
	public PluginResult exec(String action, JSONObject args) throws  ActionNotFoundException{
		PluginResult result = null; 
		if ("makeText".equals(action)) {
			result = makeText(args);
		} else {
			throw new ActionNotFoundException("Toast",action);
		}
		return result;
	}
	private PluginResult makeText(JSONObject args) {
		try {
			String text = args.getString("text");
			// duration goes straight to the Android toast API; a missing or non-numeric value
			// falls into the catch below and returns an error result.
			int duration = args.getInt("duration");
			android.widget.Toast toast = android.widget.Toast.makeText(context,text, duration);
			toast.show();
		} catch (JSONException e) {
			e.printStackTrace();
			return PluginResult.newErrorPluginResult(e.getMessage());
		}
		return PluginResult.newEmptyPluginResult();
	}
 }
