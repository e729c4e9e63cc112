package com.dalravia.net;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.a_2;
import com.loopj.android.http.c_2;
import com.loopj.android.http.g;
import com.loopj.android.http.h;
import com.loopj.android.http.k;
import com.loopj.android.http.n;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientUtils {
    private static a_2 client = null;
	private static k cookieStore;
	private static String sessionId;

    static {
        client = new a_2();
        // 30 s connection timeout
        client.a = 30000;
        HttpParams params = client.c.getParams();
        ConnManagerParams.setTimeout(params, client.a);
        HttpConnectionParams.setConnectionTimeout(params, client.a);
        // 30 s socket timeout
        client.b = 30000;
        HttpConnectionParams.setSoTimeout(client.c.getParams(), client.b);
    }

    public static void get(String urlString, c_2 res)
    {
        client.a(urlString, res);
    }

    public static void get(String urlString, h res)
    {
        client.a(urlString, res);
    }

    public static void get(Context context, String urlString, n res)
    {
        client.a(context, urlString, (RequestParams) null, res);
    }

    public static void get(String urlString, RequestParams params, n res)
    {
        client.a(null, urlString, params, res);
    }

    public static void get(Context context, String urlString, RequestParams params, n res)
    {
        client.a(context, urlString, params, res);
    }


    
    public static void get(Context context, String url, Header[] headers, RequestParams params, n responseHandler) {
    	HttpUriRequest httpGet = new g(a_2.a(client.f, url, params));
        if(headers != null) httpGet.setHeaders(headers);
        client.a(client.c, client.d, httpGet, null, responseHandler, context);
    }
    
    public static void get(Context context, String url, HttpEntity entity, String contentType, n responseHandler) {
    	HttpUriRequest request = a_2.a(new g(URI.create(url).normalize()), entity);
    	client.a(client.c, client.d, request, contentType, responseHandler, context);
    }
    
    
    public static void post(String urlString, n res)
    {
    	client.b(null, urlString, null, res);
    	
    }
    
    public static void post(String urlString, RequestParams params, n res)
    {
    	client.b(null, urlString, params, res);
    }
    
    public static void post(Context context, String urlString, RequestParams params,n res)
    {
    	client.b(context, urlString, params, res);
    }
    
    public static void post(Context context, String url, HttpEntity entity, String contentType, n responseHandler) {
    	client.a(context, url, entity, contentType, responseHandler);
    }

    public static void post(Context context, String url, Header[] headers, HttpEntity entity, String contentType, n responseHandler) {
        HttpEntityEnclosingRequestBase request = a_2.a(new HttpPost(URI.create(url).normalize()), entity);
        if (headers != null) {
            request.setHeaders(headers);
        }
        client.a(client.c, client.d, request, contentType, responseHandler, context);
    }
    
    public static void post(Context context, String url, Header[] headers, RequestParams params,
            String contentType, n responseHandler) {
        HttpEntityEnclosingRequestBase request = new HttpPost(URI.create(url).normalize());
        if (params != null)
            request.setEntity(a_2.a(params, responseHandler));
        if (headers != null)
            request.setHeaders(headers);
        client.a(client.c, client.d, request, contentType, responseHandler, context);
    }
    
    
	public static String getSessionId() {
		return sessionId;
	}
	
	public static void setSessionId(String sessionId) {
		HttpClientUtils.sessionId = sessionId;
	}
	
	public static a_2 getClient() {
		return client;
	}
    
	public static k getCookieStore() {
		return cookieStore;
	}
	
	public static void setCookieStore(k cookieStore) {
		HttpClientUtils.cookieStore = cookieStore;
		client.d.setAttribute("http.cookie-store", cookieStore);
	}
}
