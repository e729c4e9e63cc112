/*
 * Static wrapper around one shared AsyncHttpClient. Every get and post overload forwards to it, so
 * the timeouts and cookies set here apply to all requests. The static block sets a 30 s connect
 * and response timeout and also writes them into the underlying HttpClient's parameters. A cookie
 * store and a session id are kept as static fields, and only the cookie store is attached to the
 * client.
 */
package com.dalravia.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.conn.params.ConnManagerParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

public class HttpClientUtils {
    private static AsyncHttpClient client = null;
	private static PersistentCookieStore cookieStore;
	private static String sessionId;

    static {
        client = new AsyncHttpClient();
        // 30 s connection timeout
        client.setConnectTimeout(30000);
        HttpParams params = client.getHttpClient().getParams();
        // The ConnManagerParams timeout limits the wait for a pooled connection. Both this value
        // and the connection timeout reuse the client's 30000 ms connect value, so
        // setConnectTimeout must run before these lines.
        ConnManagerParams.setTimeout(params, client.getConnectTimeout());
        HttpConnectionParams.setConnectionTimeout(params, client.getConnectTimeout());
        // 30 s socket timeout
        client.setResponseTimeout(30000);
        // Socket read timeout, copied from the 30000 ms response timeout set just above.
        HttpConnectionParams.setSoTimeout(client.getHttpClient().getParams(), client.getResponseTimeout());
    }

    public static void get(String urlString, AsyncHttpResponseHandler res)
    {
        client.get(urlString, res);
    }

    public static void get(String urlString, JsonHttpResponseHandler res)
    {
        client.get(urlString, res);
    }

    public static void get(Context context, String urlString, ResponseHandlerInterface res)
    {
        // The cast selects the RequestParams overload of client.get; with no params the URL is
        // requested unchanged.
        client.get(context, urlString, (RequestParams) null, res);
    }

    public static void get(String urlString, RequestParams params, ResponseHandlerInterface res)
    {
        // A null Context means the request is not tied to any Context that
        // AsyncHttpClient.cancelRequests could cancel by.
        client.get(null, urlString, params, res);
    }

    public static void get(Context context, String urlString, RequestParams params, ResponseHandlerInterface res)
    {
        client.get(context, urlString, params, res);
    }


    
    /**
     * Sends the given headers in addition to the query parameters.
     */
    public static void get(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler) {
        client.get(context, url, headers, params, responseHandler);
    }
    
    /**
     * GET that carries a request body: the entity and its content type are sent with the GET.
     */
    public static void get(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
    	client.get(context, url, entity, contentType, responseHandler);
    }
    
    
    public static void post(String urlString, ResponseHandlerInterface res)
    {
    	// Posts with no parameters and no Context.
    	client.post(null, urlString, null, res);
    	
    }
    
    public static void post(String urlString, RequestParams params, ResponseHandlerInterface res)
    {
    	client.post(null, urlString, params, res);
    }
    
    public static void post(Context context, String urlString, RequestParams params,ResponseHandlerInterface res)
    {
    	client.post(context, urlString, params, res);
    }
    
    public static void post(Context context, String url, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
    	client.post(context, url, entity, contentType, responseHandler);
    }

    /**
     * Sends extra headers with an entity body whose type is given by contentType.
     */
    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, ResponseHandlerInterface responseHandler) {
        client.post(context, url, headers, entity, contentType, responseHandler);
    }
    
    public static void post(Context context, String url, Header[] headers, RequestParams params,
            String contentType, ResponseHandlerInterface responseHandler) {
        client.post(context, url, headers, params, contentType, responseHandler);
    }
    
    
	/**
	 * Stored for callers; nothing in this class reads it.
	 */
	public static String getSessionId() {
		return sessionId;
	}
	
	public static void setSessionId(String sessionId) {
		HttpClientUtils.sessionId = sessionId;
	}
	
	public static AsyncHttpClient getClient() {
		return client;
	}
    
	/**
	 * Null until setCookieStore is called.
	 */
	public static PersistentCookieStore getCookieStore() {
		return cookieStore;
	}
	
	public static void setCookieStore(PersistentCookieStore cookieStore) {
		HttpClientUtils.cookieStore = cookieStore;
		// Registering the store under the "http.cookie-store" context attribute makes the
		// underlying HttpClient read and save cookies through it.
		client.getHttpContext().setAttribute("http.cookie-store", cookieStore);
	}
}
