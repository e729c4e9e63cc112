/*
 * Posts a parameter map as JSON to an HTTPS endpoint and wraps the reply in a result map. getSign
 * serializes and URL-encodes the parameters into one form field. executivePostHttps opens the
 * connection, configures it through setHttpsConnection, writes the body and reads a 200 reply
 * through getResponse. NetResponseAttr carries the status and body back to getSign. Certificate
 * and host name checks are handed to the platform defaults by the two nested verifier classes, and
 * request failures are printed rather than thrown.
 */
package com.ixlavik.intelligenceportal_extends.contractgeneration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import szxx.sdk.api.SDK;
import szxx.sdk.api.inner.JsonApi;

public class SignUtil {
	
	/**
	 * Returns a sorted map. On HTTP 200 it holds returnCode "000000", rspData with the reply
	 * parsed as a JSON object in field order, and an empty returnMsg. Otherwise it holds
	 * returnCode "999999" with a fixed error message and no rspData.
	 */
	public static Map<String, Object> getSign(String url,Map<String, Object> params) {  
		Map<String, Object> result = new TreeMap<String, Object>();
		String reqData ="";
		try {
			// The JSON text is URL-encoded so its braces and quotes survive form decoding. If
			// serialization fails, reqData stays empty and the post still goes out.
			reqData = "reqData=" + URLEncoder.encode(((JsonApi) SDK.instance(JsonApi.class)).map2Json(params),"UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		NetResponseAttr netResponseAttr = executivePostHttps(url,reqData);
		
		// Comparing from the literal side also covers a null code, which is what
		// executivePostHttps leaves when it throws before reading a status.
		if("200".equals(netResponseAttr.getResponseCode())){
			//解析NetResponseAttr.getResponseBody()
			JSONObject rs = JSON.parseObject(netResponseAttr.getResponseBody(), Feature.OrderedField);
			
			result.put("returnCode", "000000");
			result.put("rspData", rs);
			result.put("returnMsg", "");
		}else{
			//请求失败
			result.put("returnCode", "999999");
			result.put("returnMsg", "系统异常");
		}

		return result;
    } 
	
	private static NetResponseAttr executivePostHttps(String connStr, String body) {
		HttpsURLConnection conn = null;
		Long startTime = System.currentTimeMillis();
		String jsonResp = "";
		NetResponseAttr netResponseAttr = new NetResponseAttr();

		try {
			conn = (HttpsURLConnection) new URL(connStr).openConnection();
			conn = setHttpsConnection(true, conn);
			conn.connect();
			
			OutputStream os;
			if (body != null) {
				os = conn.getOutputStream();
				os.write(body.getBytes());
				os.flush();
				os.close();
			}

			// The status is stored before the body is read, so a failure while reading leaves code
			// "200" with an empty body.
			netResponseAttr.setResponseCode(String.valueOf(conn.getResponseCode()));
			
			if (netResponseAttr.getResponseCode().equals("200")) {
				jsonResp = getResponse(conn);
				netResponseAttr.setSuccess(true);
			} else {
				netResponseAttr.setSuccess(false);
				jsonResp = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Set outside the try, so the caller always gets a non-null body, which is empty unless a
		// 200 reply was read.
		netResponseAttr.setResponseBody(jsonResp);
		Long endTime = System.currentTimeMillis();
		return netResponseAttr;
	}
	
	/**
	 * Installs a TLS socket factory whose trust manager defers to the platform defaults, then sets
	 * POST with output enabled, 60000 ms connect and read timeouts, no caching and a form content
	 * type. The caught exceptions come from the SSLContext lookup and init, the trust manager
	 * constructor and setRequestMethod.
	 */
	private static HttpsURLConnection setHttpsConnection(boolean isPost, HttpsURLConnection conn) {

		try {
			conn.setHostnameVerifier(new MyHostnameVerifier());
			SSLContext sslcontext = SSLContext.getInstance("TLS");
			sslcontext.init(null, new X509TrustManager[] { new MyX509TrustManager() }, new SecureRandom());
			javax.net.ssl.SSLSocketFactory ssf;
			ssf = sslcontext.getSocketFactory();
			conn.setSSLSocketFactory(ssf);

			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setConnectTimeout(60 * 1000);
			conn.setReadTimeout(60 * 1000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			
			conn.addRequestProperty("Content-type", "application/x-www-form-urlencoded");

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		}

		return conn;
	}
	
	private static String getResponse(HttpURLConnection conn) throws IOException {
		String result = "";
		InputStreamReader is = new InputStreamReader(conn.getInputStream());
		BufferedReader in = new BufferedReader(is);
		String strRead = "";
		// Lines are joined without their line breaks, so a multi-line reply comes back as one
		// line.
		while ((strRead = in.readLine()) != null) {
			result = result + strRead;

		}
		is.close();
		return result;
	}
	
	static class MyHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			// 使用系统默认的主机名校验
			boolean ret = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
			return ret;
		}
	}

	static class MyX509TrustManager implements X509TrustManager {
		// 委托给系统默认的证书校验
		private final X509TrustManager defaultTrustManager;

		/**
		 * Initializing the factory with a null KeyStore makes it use the platform's default
		 * trusted certificates, and the first manager returned is taken as the X509 one.
		 */
		MyX509TrustManager() throws NoSuchAlgorithmException, KeyStoreException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			defaultTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkClientTrusted(chain, authType);
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			defaultTrustManager.checkServerTrusted(chain, authType);
		}


		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return defaultTrustManager.getAcceptedIssuers();
		}
	}
	
	/**
	 * Holds the result of one exchange: the status as a string such as "200", the body text and a
	 * success flag set from that status.
	 */
	public static class NetResponseAttr {

		private String responseCode;
		private String responseBody;
		private String responseErrorMsg;
		private boolean isSuccess;

		public String getResponseCode() {
			return responseCode;
		}

		public void setResponseCode(String responseCode) {
			this.responseCode = responseCode;
		}

		public String getResponseBody() {
			return responseBody;
		}

		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

		public String getResponseErrorMsg() {
			return responseErrorMsg;
		}

		public void setResponseErrorMsg(String responseErrorMsg) {
			this.responseErrorMsg = responseErrorMsg;
		}

		public boolean isSuccess() {
			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}

	}
}
