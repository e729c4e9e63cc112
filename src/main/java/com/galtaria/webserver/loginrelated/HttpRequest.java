/*
 * Performs a blocking form POST: it checks the network state, sends the parameters URL-encoded as
 * UTF-8 through a MyHttpClient_New client, and returns the response body as a string. Non-200
 * replies and unsupported network states come back as text beginning with an ERRORCODE field
 * instead of as an exception, while network failures propagate as IOException. When the network
 * state is 1 and a system default proxy is set, a non-200 reply leads to a second post of the same
 * url and params through HttpRequest707.
 */
package com.galtaria.webserver.loginrelated;

import android.content.Context;
import com.galtaria.webserver.client.MyHttpClient_New;
import android.content.pm.PackageManager;
import android.net.Proxy;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	/**
	 * 接口请求类统一访问方式，参数一：请求地址，参数二：请求参数，参数三：context
	 */
	public static final String BASEURL = "https://client.galtaria.com.cn";
	public static final String URL = BASEURL + "/MEPF_INF2/httppost";
	public static final String SUCCESS = "000000";
	public static final String TIMEOUT = "";
	public static final String OPERATE_TIMEOUT = "";
	public static final String SESSIONKEY_FAIL = "";
	public static boolean sessionkey_fail = false;
	public static List<NameValuePair> oldParams;
	public static String ERRORCODE_NULL = "";
	public static String ERRORCODE_NOMATCH = "";
	public static String ERRORCODE_CTNET = "";
	public static String ERRORCODE_707 = "707";
	public static String httpRequest(String url, List<NameValuePair> params,
			Context context) throws ClientProtocolException, IOException {
		// Only network states 1 and 2 go on; any other state returns at once without sending a
		// request.
		if (NetworkState.getState_Bestpay(context) == 2 || NetworkState.getState_Bestpay(context) == 1) {
		} else {
			return "{\"ERRORCODE\":\"" + ERRORCODE_NOMATCH + "";
		}
		// A null or empty url falls back to the default endpoint.
		if (url == null || url.equals("")) {
			url = URL;
		}

		Log.d("bestpay", "bestpay_url:" + url);
		String response = "";

		HttpPost httpPost = new HttpPost(url);
		
		// 读取客户端版本号，结果未使用
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo("com.chinatelecom.bestpayclient", PackageManager.GET_SIGNATURES).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	
		// A new client is built for each call, with a 60 s connect and 40 s read timeout; the
		// finally block shuts it down on every path, exceptions included.
		DefaultHttpClient httpClient = new MyHttpClient_New(context);
		try {
		httpClient.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				40000);
		httpPost.setHeader("Accept-Encoding", "identity");// 设置服务器返回的数据流的编码方式,表示不用压缩,需要服务端支持该header，没有
															// 这个请求头时，HTTP服务器按照自己的默认方式进行数据流的编码压缩。
		HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httpPost.setEntity(httpEntity);

		HttpResponse httpResponse = null;
		HttpEntity entity = null;
		HttpHost proxy = getProxy(context);
		if (proxy != null) {
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
			httpResponse = httpClient.execute(httpPost);
		} else {
			httpResponse = httpClient.execute(httpPost);
		}

		entity = httpResponse.getEntity();

		// Only status 200 reads the body; for example, a 502 on state 2 returns ERRORCODE text
		// carrying 502.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			response = EntityUtils.toString(entity);

			httpClient.getConnectionManager().shutdown();
			// 关闭连接管理器并释放资源

			return response;
		} else {
			// On state 1, without a proxy the status code is returned; with a proxy,
			// HttpRequest707's answer is returned instead.
			if (NetworkState.getState_Bestpay(context) == 1) {
				if (getProxy(context) == null) {
					return "{\"ERRORCODE\":\""
							+ httpResponse.getStatusLine().getStatusCode()
							+ "";
				} else {
					return HttpRequest707.httpRequest(url, params, context);
				}
			} else {
				return "{\"ERRORCODE\":\""
						+ httpResponse.getStatusLine().getStatusCode() + "";
			}
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/** 获取HttpHost类 */
	public static HttpHost getProxy(Context context) {
		// Only state 1 uses a proxy, taken from the system default host and port; a null host or
		// any other state means no proxy.
		String proxyHost = "";
		int proxyPort = 0;
		if (NetworkState.getState_Bestpay(context) == 1) {
			proxyHost = Proxy.getDefaultHost();
			proxyPort = Proxy.getDefaultPort();
			if (proxyHost != null) {
				Log.d("lmn_proxy", "lmn_proxy:" + proxyHost + "|" + proxyPort);
				return new HttpHost(proxyHost, proxyPort);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
}
