/*
 * Sends GET requests and returns the response body as UTF-8 text on status 200, or an empty string
 * for any other status. Most paths are built from THGlobal.SERVER plus a fixed service segment,
 * with query values appended to the URL. requestByHttpGetTest instead calls an external
 * place-search REST endpoint. Each method creates its own client, so no state is shared apart from
 * the constants. requestByGet uses HttpURLConnection and the private readStream helper instead of
 * DefaultHttpClient. Failures are not caught and reach callers as exceptions, and
 * checkNetWorkStatus reports whether an active network is connected.
 */
package com.dalravia.operation;

import com.dalravia.utils.THGlobal;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 网络操作类 (Get方式)
 *
 */
public class Operaton {
	
	/**
	 * 标签
	 */
	private static final String TAG = "NetOperation";
	
	/**
	 * HTTP返回成功
	 */
	public static final int HTTP_200 = 200;
    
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
	 * Used by the two camera-detail methods; 30 * 1000 = 30000 ms each for connecting and for
	 * waiting on data.
	 */
	private static final int SO_TIMEOUT = 30 * 1000;  //设置等待数据超时时间30秒钟
	
	/**
	 * 通过GET请求方式向服务器发送请求(updataroadinfo)
	 * 
	 * @param param：时间参数
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGet(String param) throws Exception
	{
		String str = "";
		// param goes into the query unencoded, so it must already be URL-safe.
		String path = THGlobal.SERVER + "/SSLKTest//DataInterface/updataroadinfo?time=" + param;  //path拼完整的路径
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 创建一个HttpClient请求对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		// The try/finally makes the shutdown below run even when execute or reading the entity
		// throws.
		try
		{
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
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return str;
	}
	
	/**
	 * 根据关键字获取POI
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetTest() throws Exception
	{
		String str = "";
		String url = "";
		// URLEncoder.encode percent-encodes the keyword's UTF-8 bytes so that non-ASCII characters
		// survive in the query string; form encoding also turns any space into '+'.
		url = "keywords=" + URLEncoder.encode("南京南站", "UTF-8");
		url += "&city=nanjing";
		url += "&output=json";					// 返回response返回值的形式
		url += "&offset=10";						// 每页几条
		url += "&page=0";							// 第几页
		// Encoding turns each '|' separator into %7C, so the type list reaches the server as one
		// parameter value.
		url += "&typs=" + URLEncoder.encode("05|06|09|10|13|14|16|18", "UTF-8");	// 筛选的POI类型
		
		// The key parameter comes last, after the query string assembled above, which starts with
		// "keywords=" and so follows the '?' directly.
		String path = "http://restapi.amap.com/v3/place/text?" + url + "&key=YOUR_AMAP_KEY";  //path拼完整的路径
		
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
	 * 通过GET请求方式向服务器发送请求(NearestRoadInfo)
	 * 
	 * @param longitude：经度
	 * @param latitude：纬度
	 * @param level：级别
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetNear(String longitude, String latitude, String level) throws Exception
	{
		String str = "";
		// The three values are appended as given; for example longitude "118.8", latitude "32.0"
		// and level "1" yield "?log=118.8&lat=32.0&level=1".
		String path = THGlobal.SERVER + "/SSLKTest//DataInterface/NearestRoadInfo" + "?log=" + longitude + "&lat=" + latitude + "&level=" + level;  //path拼完整的路径
		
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
	 * 通过GET请求方式向服务器发送请求(GetNewLastUpdateTime)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetTimeStamp() throws Exception
	{
		String str = "";
		String path = THGlobal.SERVER + "/SSLKTest//DataInterface/GetNewLastUpdateTime";
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		// 创建一个HttpClient请求对象
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		// 执行HttpGet请求
		HttpResponse httpResponse = httpClient.execute(httpGet);
		// Only an exact 200 returns the body; redirects or errors that the client does not follow
		// give the empty string.
		if (httpResponse.getStatusLine().getStatusCode() == HTTP_200)
		{
			// 获取该Entity的HttpResponse返回值
			HttpEntity entity = httpResponse.getEntity();
			// 将返回的Entity转换成String
			String entityInfo = EntityUtils.toString(entity, "UTF-8");
			str = entityInfo;
		}
		// Reached only after the body is consumed into str, so releasing the connections cannot
		// truncate the result.
		httpClient.getConnectionManager().shutdown();
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(Log_DayReportAdd)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetDayReportAdd(String param) throws Exception
	{
		String str = "";
		// param is sent unencoded as functionName, so characters such as '&' or spaces must not
		// appear in it.
		String path = THGlobal.SERVER + "/SSLKTest//DataInterface/Log_DayReportAdd?functionName=" + param;  //path拼完整的路径
		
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
		httpClient.getConnectionManager().shutdown();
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
		String path = THGlobal.SERVER + "/SSLKTest//DataInterface/GetZGDCameraAddress";  //path拼完整的路径
		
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
		httpClient.getConnectionManager().shutdown();
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(YC_mobileAddressAjax_New / YC_mobileHlsAddress)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetCameraDetail(String param) throws Exception
	{
		String str = "";
		String path = "";
		// Only the exact release string "5.1.1" selects the first endpoint; every other Android
		// release uses the HLS address endpoint with decodeType=cif.
		if(Build.VERSION.RELEASE.equals("5.1.1"))
		{
			path = THGlobal.SERVER + "/SSLKTest//DataInterface/YC_mobileAddressAjax_New?cameraId=" + param;  //5.1
		}
		else
		{
			path = THGlobal.SERVER + "/SSLKTest//DataInterface/YC_mobileHlsAddress?decodeType=cif&cameraId=" + param;  //path拼完整的路径
		}
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 设置请求超时时间并创建HttpClient请求对象
		HttpParams httpParameters = new BasicHttpParams();
		// Both limits apply only to this client instance, because each method builds its own
		// parameters.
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
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求(YC_mobileAddressAjax_New_Old / YC_NewMobileHlsAddress)
	 * 
	 * @return 返回的内容，请求失败时为空字符串
	 */
	public static String requestByHttpGetCameraDetailNew(String cameraId, String cameraName, String userId) throws Exception
	{
		String str = "";
		String path = "";
		
		// Same exact-match version choice as requestByHttpGetCameraDetail; in both branches only
		// cameraName is URL-encoded, while cameraId and userId are inserted as given.
		if(Build.VERSION.RELEASE.equals("5.1.1"))
		{
			path = THGlobal.SERVER + "/SSLKTest//DataInterface/YC_mobileAddressAjax_New_Old" + "?cameraId=" + cameraId + "&cameraName=" + URLEncoder.encode(cameraName, "UTF-8") + "&userId=" + userId;  //5.1
		}
		else
		{
			path = THGlobal.SERVER + "/SSLKTest//DataInterface/YC_NewMobileHlsAddress" + "?decodeType=cif&cameraId=" + cameraId + "&cameraName=" + URLEncoder.encode(cameraName, "UTF-8") + "&userId=" + userId;  //path拼完整的路径
		}
		
  		// 使用HTTPGET进行请求连接
		HttpGet httpGet = new HttpGet(path);
		
		// 设置请求超时时间并创建HttpClient请求对象
		HttpParams httpParameters = new BasicHttpParams();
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
		httpClient.getConnectionManager().shutdown();
		return str;
	}
	
	/**
	 * 通过GET请求方式向服务器发送请求，返回内容不使用
	 */
	public static void requestByGet() throws Exception
	{
		String path = "https://reg.163.com/logins.jsp?id=helloworld&pwd=android";
		URL url = new URL(path);
		// 打开HTTP连接
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// This 5000 ms limit covers only establishing the connection; reading the response is
		// bounded by the connection's own read timeout setting.
		conn.setConnectTimeout(5000);
		conn.connect();
		if(conn.getResponseCode() == HTTP_200)
		{
			// readStream drains and closes the connection's input stream, so the bytes are fully
			// buffered before disconnect runs.
			byte[] data = readStream(conn.getInputStream());
			String result = new String(data,"UTF-8");
		}
		// Runs only when connect and getResponseCode succeed; an exception in those calls leaves
		// this line unreached.
		conn.disconnect();
	}
	
	/**
	 * 读取流
	 * @param inStream
	 * @return 字节数组
	 * @throws Exception
	 */
	private static byte[] readStream(InputStream inStream) throws Exception
	{
		// Collects the whole stream in memory and returns it as one array, so it suits only
		// responses that fit in memory.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 only at end of stream; for a 2500-byte body the loop sees reads of 1024,
		// 1024 and 452 bytes.
		while((len = inStream.read(buffer))!= -1)
		{
			// Writes only len bytes, because the final read usually fills just part of the buffer
			// and the rest holds stale data.
			outStream.write(buffer,0,len);
		}
		byte[] data = outStream.toByteArray();//网页的二进制数据
		outStream.close();
		// Closes the caller's stream as well, so the caller must not read from it afterwards.
		inStream.close();
		return data;
	}
	
	// 检查网络是否正常连接
	public static boolean checkNetWorkStatus(Context context)
	{
		boolean result;
		// The active network may be null, for example with no connection at all, hence the null
		// check before isConnected.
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
