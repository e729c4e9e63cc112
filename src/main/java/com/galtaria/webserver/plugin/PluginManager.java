package com.galtaria.webserver.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.galtaria.webserver.app.DroidHtml5;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * 按服务名加载并调用 JS 服务；一个 DroidHtml5 一个实例，getInstance() 返回最近创建的实例（本地 http 服务使用）
 */
public class PluginManager {

	/** 页面可调用的服务名，即本包中的类名 */
	static final String[] SERVICES = { "App", "Payment", "Scanner", "Security", "Storage", "Preference",
			"Toast", "UIPlugin", "User", "UtilPlugin", "WebServer" };

	private static PluginManager instance;

	private final DroidHtml5 context;
	private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
	/** 正在执行的服务，按开始先后：最后一个仍在执行的服务启动的页面的结果只交给它（Payment 与 Scanner 的请求码都是 1） */
	private final LinkedList<Plugin> running = new LinkedList<Plugin>();
	/** 最近执行的服务：都已返回时，结果交给它 */
	private volatile Plugin calling;

	public PluginManager(DroidHtml5 context) {
		this.context = context;
		instance = this;
	}

	public static PluginManager getInstance() {
		return instance;
	}

	public void loadPlugin() {
		for (String service : SERVICES) {
			try {
				Plugin plugin = (Plugin) Class.forName(Plugin.class.getPackage().getName() + "." + service)
						.newInstance();
				plugin.setContext(context);
				plugins.put(service, plugin);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String exec(String service, String action, JSONObject args) throws PluginNotFoundException {
		Plugin plugin = plugins.get(service);
		if (plugin == null) {
			throw new PluginNotFoundException(service);
		}
		PluginResult result;
		calling = plugin;
		synchronized (running) {
			running.add(plugin);
		}
		try {
			result = plugin.exec(action, args == null ? new JSONObject() : args);
		} catch (ActionNotFoundException e) {
			result = PluginResult.newErrorPluginResult(e.getMessage());
		} finally {
			synchronized (running) {
				running.removeLastOccurrence(plugin);
			}
		}
		return (result == null ? PluginResult.newEmptyPluginResult() : result).toJSONString();
	}

	public void onCreate(Bundle savedInstanceState) {
		for (Plugin p : plugins.values()) p.onCreate(savedInstanceState);
	}

	public void onStart() {
		for (Plugin p : plugins.values()) p.onStart();
	}

	public void onRestart() {
		for (Plugin p : plugins.values()) p.onRestart();
	}

	public void onResume() {
		for (Plugin p : plugins.values()) p.onResume();
	}

	public void onPause() {
		for (Plugin p : plugins.values()) p.onPause();
	}

	public void onSaveInstanceState(Bundle outState) {
		for (Plugin p : plugins.values()) p.onSaveInstanceState(outState);
	}

	public void onDestroy() {
		for (Plugin p : plugins.values()) p.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Plugin waiting;
		synchronized (running) {
			waiting = running.isEmpty() ? calling : running.getLast();
		}
		calling = null;
		if (waiting != null) {
			waiting.onActivityResult(requestCode, resultCode, data);
			return;
		}
		for (Plugin p : plugins.values()) p.onActivityResult(requestCode, resultCode, data);
	}
}
