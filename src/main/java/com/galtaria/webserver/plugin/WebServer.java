/*
 * Reads the host server's port and token from the context on each call and returns them as plain
 * strings. getPort turns the int into decimal text, e.g. 8080 becomes "8080", while getToken
 * passes the token through unchanged.
 */
package com.galtaria.webserver.plugin;

import org.json.JSONObject;

/**
 * 功能：提供jscall的webserver 的端口和token获取，用于jscall网页的访问
 *
 */
public class WebServer extends Plugin {
	@Override
	public PluginResult exec(String action, JSONObject data) throws ActionNotFoundException {
		if ("getPort".equals(action)){
			return getPort(data);
		}else if ("getToken".equals(action)){
			return getToken(data);
		}
		throw new ActionNotFoundException("WebServer", action);
	}

	private PluginResult getToken(JSONObject data) {
		String token = context.getToken();
		return new PluginResult(token);
	}

	private PluginResult getPort(JSONObject data){
		int getPort = context.getServerPort();
		return new PluginResult(Integer.toString(getPort));
	}

}
