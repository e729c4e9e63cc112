package com.galtaria.webserver.app;

import android.webkit.JavascriptInterface;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 页面的 JS 接口 "nintf"：异步调用先用 call(cmd, args) 存下命令和参数、取得 key，
 * 再跳转 bestpayhtml://call?id=key，由 DroidHtml5 用 key 取出（各取一次）交给 AsynServiceHandlerImpl
 */
public class AppJavaInterface {

	private static final Hashtable<String, String> CMDS = new Hashtable<String, String>();
	private static final Hashtable<String, String> ARGS = new Hashtable<String, String>();
	private static final AtomicInteger COUNTER = new AtomicInteger();

	@JavascriptInterface
	public String call(String cmd, String args) {
		String key = String.valueOf(COUNTER.incrementAndGet());
		CMDS.put(key, cmd);
		ARGS.put(key, args == null || args.length() == 0 ? "{}" : args);
		return key;
	}

	public static String getCmdOnce(String key) {
		return CMDS.remove(key);
	}

	public static String getArgOnce(String key) {
		return ARGS.remove(key);
	}
}
