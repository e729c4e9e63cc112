package com.galtaria.webserver.plugin;

public class PluginNotFoundException extends Exception {
	private static final long serialVersionUID = 1L;

	public PluginNotFoundException(String serviceName) {
		super("服务 " + serviceName + " 未找到");
	}
}
