/*
 * Posts URL-encoded forms like HttpRequest, but never sets a proxy parameter on the client, and
 * serves as HttpRequest's fallback after a non-200 reply through a proxy. Each request method
 * rejects network states other than 1 and 2 with a no-network JSON, then posts to the given URL
 * with no default substitution. It returns the body on HTTP 200 and otherwise builds a JSON error.
 * When state 1 still reports a default proxy, the error code is ERRORCODE_707 with the HTTP status
 * in parentheses, so callers can tell a failed fallback from a plain failure.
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequest707 {

	/**
	 * The URL is used exactly as given; unlike HttpRequest, nothing replaces a null or empty value
	 * here.
	 */
	public static String httpRequest(String URL,List<NameValuePair> params,Context ctx) throws ClientProtocolException, IOException{
		
		
		if(NetworkState.getState_Bestpay(ctx)!=2&&NetworkState.getState_Bestpay(ctx)!=1){
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"ERRORCODE\":");
			sb.append("\"" + HttpRequest707.ERRORCODE_NOMATCH + "\",");
			sb.append("\"ERRORMSG\":");
			sb.append("\"无网络连接，请设置网络。\"");
			sb.append("}");
			return sb.toString();
		}

		HttpPost httppost = new HttpPost(URL);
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
		// Only the timeouts are set before executing; no DEFAULT_PROXY parameter is applied.
		response = httpClient.execute(httppost);
		httpentity = response.getEntity();
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String result = EntityUtils.toString(httpentity);
			httpClient.getConnectionManager().shutdown();// 关闭URL连接
			return result;
		} else {
			// For example, state 1 with a default proxy and a 502 reply yields
			// {"ERRORCODE":"707","ERRORMSG":"(502)"}; without a proxy the code is 502 itself, with
			// the fixed message.
			if(NetworkState.getState_Bestpay(ctx)==1){
				if(HttpRequest707.getProxy(ctx)!=null){
					return "{\"ERRORCODE\":" + "\""
					+ ERRORCODE_707 + "\",\"ERRORMSG\":" + "\"" +"("+response.getStatusLine().getStatusCode() +")"+ "\"}";
				}else{
					return "{\"ERRORCODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"ERRORMSG\":"+"\"返回的数据位空，请重试。\"}";
				}
			}else{
				return "{\"ERRORCODE\":"+"\""+response.getStatusLine().getStatusCode()+"\",\"ERRORMSG\":"+"\"返回的数据位空，请重试。\"}";
			}
		}
		
		} finally {
			// Releases the client's connections on every exit, including when execute or reading
			// the body throws.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	
	
	
/**
 * Mirrors httpRequest with RESPONSECODE/RESPONSECONTENT keys, matching
 * HttpRequest.httpRequestTwoCode, which calls it.
 */
public static String httpRequestTwoCode(String URL,List<NameValuePair> params,Context ctx) throws ClientProtocolException, IOException{
		
		
		if(NetworkState.getState_Bestpay(ctx)!=2&&NetworkState.getState_Bestpay(ctx)!=1){
			StringBuffer sb = new StringBuffer();
			sb.append("{");
			sb.append("\"RESPONSECODE\":");
			sb.append("\"" + HttpRequest707.ERRORCODE_NOMATCH + "\",");
			sb.append("\"RESPONSECONTENT\":");
			sb.append("\"无网络连接，请设置网络。\"");
			sb.append("}");
			return sb.toString();
		}

		HttpPost httppost = new HttpPost(URL);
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
		response = httpClient.execute(httppost);
		httpentity = response.getEntity();
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			String result = EntityUtils.toString(httpentity);
			httpClient.getConnectionManager().shutdown();// 关闭URL连接
			return result;
				} else {
			if(NetworkState.getState_Bestpay(ctx)==1){
				if(HttpRequest707.getProxy(ctx)!=null){
					// Here the status appears only inside the parentheses, for example "(404)",
					// while RESPONSECODE carries 707.
					return "{\"RESPONSECODE\":" + "\""
					+ ERRORCODE_707 + "\",\"RESPONSECONTENT\":" + "\"" +"("+response.getStatusLine().getStatusCode() +")"+ "\"}";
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
	 * This class keeps its own copies of the codes; ERRORCODE_707 marks an error reply received
	 * while a proxy was still configured.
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
	 * Same rule as HttpRequest.getProxy; here the result only chooses the error format and is
	 * never applied to the client.
	 */
	public static HttpHost getProxy(Context ctx){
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
