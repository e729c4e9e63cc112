/*
 * Ignores the action and arguments, calls setButton on the inherited context, and returns a result
 * built from the string "1".
 */
package com.galtaria.webserver.plugin;

import org.json.JSONObject;

/**
 * UI操作的服务<br>
 */
public class UIPlugin extends Plugin{
	
	public UIPlugin() {
	}
	
	@Override
	public PluginResult exec(String action, JSONObject args) throws ActionNotFoundException {
		context.setButton();
		PluginResult result = new PluginResult("1");
		return result;
	}

}
