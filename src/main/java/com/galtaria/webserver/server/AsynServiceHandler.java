/*
 * Declares a Runnable that receives a service name, action, key, JSON arguments, a WebView and a
 * message Handler through setters, so one object carries a whole service call.
 */
package com.galtaria.webserver.server;

import android.os.Handler;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 服务处理异步处理器,新起线程，处理耗时或者调用其他进程内的服务<br>
 * 调用服务，通过handler发送消息给接口，接口在通过通知js<br>
 */
public interface AsynServiceHandler extends Runnable{
	
	public void setService(String service);
	public void setAction(String action);
	public void setKey(String key);
	public void setArgs(JSONObject args);
	public void setWebView(WebView webView);
	public void setMessageHandler(Handler handler);
}
