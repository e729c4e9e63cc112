package com.galtaria.webserver.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务调用结果，以 JSON {"status":"OK|ERROR","message":...} 返回给页面
 */
public class PluginResult {

	public enum Status {
		OK, ERROR
	}

	private String message;
	private Status status;

	public PluginResult(String message) {
		this(message, Status.OK);
	}

	public PluginResult(String message, Status status) {
		this.message = message;
		this.status = status;
	}

	public static PluginResult newEmptyPluginResult() {
		return new PluginResult("");
	}

	public static PluginResult newErrorPluginResult(String message) {
		return new PluginResult(message, Status.ERROR);
	}

	public static PluginResult newErrorPluginResult(Exception e) {
		return new PluginResult(e.getMessage(), Status.ERROR);
	}

	public static String getErrorJSON(Exception e) {
		return newErrorPluginResult(e).toJSONString();
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status.name());
			json.put("message", message == null ? "" : message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
