package com.galtaria.webserver.server;

import android.os.Handler;
import android.webkit.WebView;

import com.galtaria.webserver.plugin.PluginManager;
import com.galtaria.webserver.plugin.PluginResult;

import org.json.JSONObject;

/**
 * 在新线程中调用服务，结果回到 UI 线程交给页面的 App.callback(key, result)
 */
public class AsynServiceHandlerImpl implements AsynServiceHandler {

	private String service;
	private String action;
	private String key;
	private JSONObject args;
	private WebView webView;
	private Handler handler;

	@Override
	public void setService(String service) {
		this.service = service;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public void setArgs(JSONObject args) {
		this.args = args;
	}

	@Override
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	@Override
	public void setMessageHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		String result;
		try {
			result = PluginManager.getInstance().exec(service, action, args);
		} catch (Exception e) {
			result = PluginResult.getErrorJSON(e);
		}
		final String js = "javascript:App.callback(" + JSONObject.quote(key) + "," + result + ")";
		handler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(js);
			}
		});
	}
}
