/*
 * Sends GET requests to fixed endpoints under HTTP_OPERATION, which is THGlobal.SERVER plus a
 * fixed path segment, and returns the response body decoded as UTF-8. A status of 200 gives the
 * body; any other status gives an empty string. Each request method builds its own URL and creates
 * its own DefaultHttpClient, so calls share no state beyond the constants. Network and read
 * failures are not caught here and reach the caller as exceptions. Three of the methods pass the
 * URL to MyDataService.showURL before sending, and checkNetWorkStatus lets callers test
 * connectivity first.
 */
package com.dalravia.operation;

import com.dalravia.utils.THGlobal;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dalravia.net.MyDataService;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络操作类 (HttpGet方式)
 * 
 */
public class HttpsOperaton
{
	/**
	 * 标签
	 */
	private static final String TAG = "NetOperation";
	
	/**
	 * HTTP返回成功
	 */
	public static final int HTTP_200 = 200;
	
	/**
	 * 服务器地址
	 */
	public static final String HTTP_OPERATION = THGlobal.SERVER + "/NJSWSSLK/";
	
	/**
	 * HTTP Get方式
	 */
	public static final String TAG_HTTPGET = "HttpGet方式";
	
	/**
	 * HTTP Post方式
	 */
	public static final String TAG_HTTPPOST = "HttpPost方式";
	
	/**
	 * Get方式
	 */
	public static final String TAG_GET = "Get方式";
	
	/**
	 * Post方式
	 */
	public static final String TAG_POST = "Post方式";
	
	/**
	 * http超时时间
	 */
	private static final int REQUEST_TIMEOUT = 30 * 1000;//设置请求超时30秒钟  
	/**
	 * Used only by requestByHttpGetCameraDetail; 30 * 1000 gives 30000 ms, so the connect step and
	 * each wait for data can each take up to 30 seconds.
	 */
	private static final int SO_TIMEOUT = 30 * 1000;  //设置等待数据超时时间30秒钟
	
	/**
	 * 通过GET请求方式向服务器发送请求(updataroadinfo)
	 * 
	 * @param param：时间参数
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGet(String param, Context mContext) throws Exception
	{
		// Stays empty unless the status is exactly 200; exceptions from execute or from reading
		// the body skip the return and go to the caller.
		String str = "";
		// param is appended without URL encoding, so the caller must pass a query-safe value; for
		// example "123" yields ".../DataInterface/updataroadinfo?time=123".
		String path = HTTP_OPERATION + "DataInterface/updataroadinfo?time=" + param;  //path拼完整的路径
		
		/*--为了显示更新的URL--*/
		MyDataService.showURL(mContext, path);
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 创建一个HttpClient请求对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// 执行HttpGet请求
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == HttpsOperaton.HTTP_200)
			{
				// 获取该Entity的HttpResponse返回值
				HttpEntity entity = httpResponse.getEntity();
				// 将返回的Entity转换成String
				String entityInfo = EntityUtils.toString(entity, "UTF-8");
				str = entityInfo;
			}
		}
		finally
		{
			// Runs on both success and exception, so the client's connections are released even
			// when execute or EntityUtils.toString throws.
			httpClient.getConnectionManager().shutdown();
		}
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(GetNewLastUpdateTime)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetTimeStamp(Context mContext) throws Exception
	{
		String str = "";
		String path = HTTP_OPERATION + "DataInterface/GetNewLastUpdateTime";
		/*--为了显示更新的URL--*/
		MyDataService.showURL(mContext, path);
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		// 创建一个HttpClient请求对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// 执行HttpGet请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// Any other status, such as 304 or 404, leaves str as the empty string and the body is not
		// read.
		if (httpResponse.getStatusLine().getStatusCode() == HTTP_200)
		{
			// 获取该Entity的HttpResponse返回值
			HttpEntity entity = httpResponse.getEntity();
			// 将返回的Entity转换成String
			String entityInfo = EntityUtils.toString(entity, "UTF-8");
			str = entityInfo;
		}
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(GetZGDCameraAddress)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetCameraInfo() throws Exception
	{
		String str = "";
		String path = HTTP_OPERATION + "DataInterface/GetZGDCameraAddress";  //path拼完整的路径
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 创建一个HttpClient请求对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// 执行HttpGet请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		if (httpResponse.getStatusLine().getStatusCode() == HTTP_200)
		{
			// 获取该Entity的HttpResponse返回值
			HttpEntity entity = httpResponse.getEntity();
			// 将返回的Entity转换成String
			String entityInfo = EntityUtils.toString(entity, "UTF-8");
			str = entityInfo;
		}
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(YC_mobileAddressAjax_New / YC_mobileHlsAddress)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetCameraDetail(String param, Context mContext) throws Exception
	{
		String str = "";
		String path = "";
		// An exact string comparison: only a device whose release string is exactly "5.1.1" takes
		// the first endpoint, and values such as "5.1" or "5.1.0" take the else branch.
		if(Build.VERSION.RELEASE.equals("5.1.1"))
		{
			path = HTTP_OPERATION + "DataInterface/YC_mobileAddressAjax_New?cameraId=" + param;  //5.1
		}
		else
		{
			path = HTTP_OPERATION + "DataInterface/YC_mobileHlsAddress?decodeType=cif&cameraId=" + param;  //path拼完整的路径
		}
		
		/*--为了显示更新的URL--*/
		MyDataService.showURL(mContext, path);
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 设置请求超时时间并创建HttpClient请求对象
		HttpParams httpParameters = new BasicHttpParams();
		// The connection timeout bounds how long establishing the connection may take; the socket
		// timeout set next bounds each wait for incoming data.
		HttpConnectionParams.setConnectionTimeout(httpParameters, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		// 执行HttpGet请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		if (httpResponse.getStatusLine().getStatusCode() == HTTP_200)
		{
			// 获取该Entity的HttpResponse返回值
			HttpEntity entity = httpResponse.getEntity();
			// 将返回的Entity转换成String
			String entityInfo = EntityUtils.toString(entity, "UTF-8");
			str = entityInfo;
		}
		// Reached only after the body has been read into str, so closing the connections cannot
		// cut the read short.
		httpClient.getConnectionManager().shutdown();
		return str;
	}
	
	// 检查网络是否正常连接
	public static boolean checkNetWorkStatus(Context context)
	{
		boolean result;
		// getActiveNetworkInfo returns null when there is no default network, which is why the
		// check below tests for null before calling isConnected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if(netinfo != null && netinfo.isConnected())
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}
}
