/*
 * Throwable raised when a service has no action of the given name; getMessage builds its text from
 * both names on each call instead of storing it.
 */
package com.galtaria.webserver.plugin;

public class ActionNotFoundException extends Throwable {
	private String serviceName;
	private String actionName;
	private static final long serialVersionUID = 1L;

	public ActionNotFoundException(String serviceName, String actionName) {
		this.serviceName = serviceName;
		this.actionName = actionName;
	}

	public String getMessage() {
		return serviceName + " 中的  " + actionName
				+ " action未找到 ,请检查serviceName是否支持";
	}
}
