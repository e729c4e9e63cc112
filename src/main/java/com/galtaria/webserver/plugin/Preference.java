/*
 * Reads and writes single string values in Android shared preferences for plugin callers, chosen
 * by action name. Both get and put build the same file name from the app id plus an optional
 * prefname. A value written with a given prefname is therefore only seen by a get that passes the
 * same prefname.
 */
package com.galtaria.webserver.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class Preference extends Plugin {

	@Override
	public PluginResult exec(String action, JSONObject args) throws ActionNotFoundException{
		if ("get".equals(action)) {
			return get(args);
		} else if ("put".equals(action)) {
			return put(args);
		}
		throw new ActionNotFoundException("Preference", action);
	}
	
	private PluginResult get(JSONObject json){
		try {
			// Both key and defValue are required; a missing one throws JSONException and returns
			// an ERROR result instead of a value.
			String key=json.getString("key");
			String defValue=json.getString("defValue");
			String prefname=null;
			if(json.has("prefname")){
				prefname=json.getString("prefname");
			}
			String temp=context.getAppManager().getAppId();
			// A null or empty prefname selects the plain app-id file; e.g. app id "demo" with
			// prefname "cfg" gives the file "demo_cfg".
			temp=(prefname==null || prefname.equals("")) ? temp :temp+"_"+ prefname;
			SharedPreferences pref=context.getSharedPreferences(temp, Context.MODE_PRIVATE);
			String value=pref.getString(key, defValue);
            PluginResult result = new PluginResult(value);
            return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(e.getMessage(), PluginResult.Status.ERROR);
		}
	}
	private PluginResult put(JSONObject json){
		try {
			String key=json.getString("key");
			String value=json.getString("value");
			String prefname=null;
			if(json.has("prefname")){
				prefname=json.getString("prefname");
			}
			String temp=context.getAppManager().getAppId();
			temp=(prefname==null || prefname.equals("")) ? temp :temp+"_"+ prefname;
			SharedPreferences pref=context.getSharedPreferences(temp, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(key, value);
			// commit writes synchronously, and the reply is "ok" whatever commit returns.
			editor.commit();
            PluginResult result = new PluginResult("ok");
            return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(e.getMessage(), PluginResult.Status.ERROR);
		}
	}
}
