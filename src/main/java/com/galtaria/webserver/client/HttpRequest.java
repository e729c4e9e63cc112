/*
 * Sends a URL-encoded form POST and returns the reply body as a string, or a small hand-built JSON
 * error string. Both request methods first check the network state from NetworkState: only states
 * 1 and 2 go ahead, and any other state returns a no-network JSON carrying ERRORCODE_NOMATCH. A
 * null or empty URL falls back to a fixed default endpoint for each method. In state 1, getProxy
 * supplies the system default proxy to the client, and a non-200 reply in that case is retried
 * once through HttpRequest707. The two methods differ only in their default URL and JSON key
 * names.
 */
package com.galtaria.webserver.client;

import android.content.Context;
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
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest {
	
	
	/**
	 * Returns the raw body on HTTP 200; on any other status it returns JSON whose ERRORCODE is the
	 * numeric status, so a 500 gives {"ERRORCODE":"500",...}. An IOException from execute or from
	 * reading the body reaches the caller, and the finally block still shuts the client down.
	 */
	public static String httpRequest(final String URL,final List<NameValuePair> params,Context ctx) throws ClientProtocolException, IOException{
		
		
		// Only states 1 and 2 count as connected; any other value returns the no-network JSON
		// without opening a connection.
		if(NetworkState.getState_Bestpay(ctx)!=2&&NetworkState.getState_Bestpay(ctx)!=1){
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"ERRORCODE\":");
			sb.append("\"" + HttpRequest.ERRORCODE_NOMATCH + "\",");
			sb.append("\"ERRORMSG\":");
			sb.append("\"无网络连接，请设置网络。\"");
			sb.append("}");
			return sb.toString();
		}

		// Any non-empty string goes to HttpPost unchecked.
		String httpURL = URL;
		if (httpURL == null || httpURL.equals("")) {
			httpURL = "https://client.payserver.example/MEPF_INF2/httppost";
		}
		HttpPost httppost = new HttpPost(httpURL);
		DefaultHttpClient httpClient = new MyHttpClient_New(ctx);
		try {
		// The connect timeout is 60 s (60 * 1000 ms) and the socket read timeout is 40 s, set on
		// this per-call client.
		httpClient.getParams()
				.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60 * 1000);
		httpClient.getParams()
				.setParameter(HttpConnectionParams.SO_TIMEOUT, 40 * 1000);
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httppost.setEntity(entity);
		HttpEntity httpentity = null;
		HttpResponse response = null;
		HttpHost proxy = HttpRequest.getProxy(ctx);
		
		// Both branches send the same post; only the proxy branch first sets DEFAULT_PROXY on the
		// client params.
		if(proxy!=null){
			httpClient.getParams().setParameter(  
			ConnRoutePNames.DEFAULT_PROXY, 
			proxy);
			response = httpClient.execute(httppost);
		}else{
			response = httpClient.execute(httppost);	
		}
		
		
		
		httpentity = response.getEntity();
		// Only 200 counts as success; other 2xx codes fall into the error branch.
		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){	
			   String result= EntityUtils.toString(httpentity);
			   httpClient.getConnectionManager().shutdown();// 关闭URL连接  
			return result;
		}else {
			// The retry receives httpURL, the resolved URL, so a defaulted endpoint is reused, and
			// HttpRequest707 opens its own client.
			if(NetworkState.getState_Bestpay(ctx)==1){
				if(HttpRequest.getProxy(ctx)!=null){
					// retry through HttpRequest707, which posts without the proxy
					return HttpRequest707.httpRequest(httpURL,params,ctx);
				}else{
					return "{\"ERRORCODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"ERRORMSG\":"+"\"返回的数据位空，请重试。\"}";
				}
			}else{
				return "{\"ERRORCODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"ERRORMSG\":"+"\"返回的数据位空，请重试。\"}";
			}
		}
		} finally {
			// Runs on every exit path, including exceptions and the retry, so this client's
			// connections are always released.
			httpClient.getConnectionManager().shutdown();
		}

	}
	
	
	
	
	
	/**
	 * Same flow as httpRequest, but with another default endpoint and RESPONSECODE/RESPONSECONTENT
	 * keys; the fallback is HttpRequest707.httpRequestTwoCode.
	 */
	public static String httpRequestTwoCode(final String URL,final List<NameValuePair> params,Context ctx) throws ClientProtocolException, IOException{
		
		
		if(NetworkState.getState_Bestpay(ctx)!=2&&NetworkState.getState_Bestpay(ctx)!=1){
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"RESPONSECODE\":");
			sb.append("\"" + HttpRequest.ERRORCODE_NOMATCH + "\",");
			sb.append("\"RESPONSECONTENT\":");
			sb.append("\"无网络连接，请设置网络。\"");
			sb.append("}");
			return sb.toString();
		}

		String httpURL = URL;
		if (httpURL == null || httpURL.equals("")) {
			httpURL = "https://203.0.113.10:7090/BarcodeFront";
		}
		HttpPost httppost = new HttpPost(httpURL);
		DefaultHttpClient httpClient = new MyHttpClient_New(ctx);
		try {
		httpClient.getParams()
				.setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 60 * 1000);
		httpClient.getParams()
				.setParameter(HttpConnectionParams.SO_TIMEOUT, 40 * 1000);
		HttpEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httppost.setEntity(entity);
		HttpEntity httpentity = null;
		HttpResponse response = null;
		HttpHost proxy = HttpRequest.getProxy(ctx);
		
		if(proxy!=null){
			httpClient.getParams().setParameter(  
			ConnRoutePNames.DEFAULT_PROXY, 
			proxy);
			response = httpClient.execute(httppost);
		}else{
			response = httpClient.execute(httppost);	
		}
		
		
		
		httpentity = response.getEntity();
		if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK){	
			   String result= EntityUtils.toString(httpentity);
			   httpClient.getConnectionManager().shutdown();// 关闭URL连接  
			return result;
		}else {
			if(NetworkState.getState_Bestpay(ctx)==1){
				if(HttpRequest.getProxy(ctx)!=null){
					// retry through HttpRequest707, which posts without the proxy
					return HttpRequest707.httpRequestTwoCode(httpURL,params,ctx);
				}else{
					return "{\"RESPONSECODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"RESPONSECONTENT\":"+"\"返回的数据位空，请重试。\"}";
				}
			}else{
				return "{\"RESPONSECODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"RESPONSECONTENT\":"+"\"返回的数据位空，请重试。\"}";
			}
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

	}
	
	
	
	
	/**
	 * Codes placed in the JSON error strings; ERRORCODE_NOMATCH marks a failed network state
	 * check.
	 */
	public static String ERRORCODE_707="707";
	
	public static String ERRORCODE_CTNET="990001";
	
	public static String ERRORCODE_NOMATCH="990002";
	
	public static String ERRORCODE_NULL="990003";
	
	public static final String SUCCESS="000000";//发送成功

	public static final String SESSIONKEY_FAIL="010040";
	
	public static boolean sessionkey_fail=false;
	
	public static List<NameValuePair> oldParams=null;
	
	
	/**
	 * Returns the system default proxy host and port only in network state 1; in any other state,
	 * or when no default host is set, it returns null and callers post directly.
	 */
	public  static HttpHost getProxy(Context ctx){
		if (NetworkState.getState_Bestpay(ctx)==1) {
			String lmnPROXY = Proxy.getDefaultHost();
			int lnmPORT = Proxy.getDefaultPort();

			if(lmnPROXY!=null){
				HttpHost proxy = new HttpHost(lmnPROXY, lnmPORT);
				return proxy;
			}
		}
		return null;
	}
}
