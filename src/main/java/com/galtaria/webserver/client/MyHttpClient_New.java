package com.galtaria.webserver.client;

import android.content.Context;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 客户端与服务器通信用的 HttpClient
 */
public class MyHttpClient_New extends DefaultHttpClient {

	public MyHttpClient_New(Context context) {
		super();
	}
}
