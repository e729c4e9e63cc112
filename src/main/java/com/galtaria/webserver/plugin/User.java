/*
 * Answers two lookups from the host context: getProduct returns the product number and getLocation
 * the location, each wrapped unchanged in a result, and the request data is ignored.
 */
package com.galtaria.webserver.plugin;

import org.json.JSONObject;

public class User extends Plugin{

	@Override
	public PluginResult exec(String action, JSONObject data)
			throws ActionNotFoundException {
		if ("getProduct".equals(action)) {
			return getProduct(data);
		}else if("getLocation".equals(action)){
			return getLocation(data);
		}
		throw new ActionNotFoundException("User", action);
	}
	
	private PluginResult getLocation(JSONObject data){
		return new PluginResult(context.getLocation());
	}
	
	private PluginResult getProduct(JSONObject data){
		return new PluginResult(context.getProductNo());
	}
	
	
}
