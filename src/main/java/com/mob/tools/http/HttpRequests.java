/*
 * Sends HTTP GET and POST requests over HttpURLConnection and turns responses into strings, stream
 * callbacks or thrown errors. Every request goes through openConnection2, which opens the
 * connection, tries to add PATCH to the permitted request methods by reflection, installs a TLS
 * socket factory backed by DefaultTrustManager for HTTPS, and applies timeouts from RequestOptions
 * or the static defaults. Each request method sets headers before connect, then writes any body
 * and reads the response. A status the method does not accept is read from the error stream and
 * thrown as a Throwable whose message is a MapSerializer encoding of the error text and status.
 */
package com.mob.tools.http;

import android.os.Build;

import com.mob.tools.ToolsLog;
import com.mob.tools.utils.MapSerializer;
import com.mob.tools.utils.ReflectionUtils;
import com.mob.tools.utils.UrlCodec;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public final class HttpRequests {
	/**
	 * Connect timeout in milliseconds, used only when a request passes null options; zero or less
	 * leaves the connection's own default.
	 */
	public static int defaultConnectTimeout;
	/**
	 * Read timeout counterpart of defaultConnectTimeout, with the same null-options and
	 * non-positive rules.
	 */
	public static int defaultReadTimeout;
	
	/**
	 * Delegates server certificate checks to the platform's default X509 trust manager, so HTTPS
	 * connections opened by openConnection2 are validated against the system trust store.
	 */
	public static final class DefaultTrustManager implements X509TrustManager {
		
		/**
		 * First trust manager from the factory, or null when setup failed; a null value makes
		 * checkServerTrusted throw for any non-null chain.
		 */
		private X509TrustManager defaultTrustManager;

		public DefaultTrustManager() {
			try {
				TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("X509");
				// A null KeyStore makes the factory load the platform's default trusted
				// certificates.
				trustManagerFactory.init((KeyStore) null);
				TrustManager[] tms = trustManagerFactory.getTrustManagers();
				if (tms == null || tms.length == 0) {
					throw new NoSuchAlgorithmException("no trust manager found.");
				}
				// Only the first manager is kept; if it is not an X509TrustManager, the
				// ClassCastException is caught below like any other setup failure.
				defaultTrustManager = (X509TrustManager) tms[0];
			} catch(Exception e) {
				// The constructor never throws: failures are logged and leave the delegate null,
				// so the error surfaces at the first server check instead.
				ToolsLog.getInstance().warn("failed to initialize the standard trust manager: " + e.getMessage(), new Object[0]);
				defaultTrustManager = null;
			}
		}
		
		public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		/**
		 * A null chain is rejected with IllegalArgumentException before the delegate is consulted;
		 * otherwise the delegate's CertificateException propagates into the TLS handshake.
		 */
		public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			if (chain == null) {
				throw new IllegalArgumentException("there were no certificates.");
			} else {
				if (defaultTrustManager == null) {
					throw new CertificateException("no trust manager found.");
				}
				// every chain, a single certificate included, is verified by the platform trust manager
				defaultTrustManager.checkServerTrusted(chain, authType);
			}
		}

		public final X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[] {};
		}
		
	}

	public static String httpGet(String uri, ArrayList<NameValuePair2<String>> params, ArrayList<NameValuePair2<String>> headers, RequestOptions options) throws Throwable {
		long diff = System.currentTimeMillis();
		ToolsLog.getInstance().debug("httpGet: " + uri, new Object[0]);
		String query = buildQuery(params);
		// An empty query adds no '?', so the uri stays unchanged.
		if (query.length() > 0) {
			uri += ("?" + query);
		}

		HttpURLConnection conn2 = openConnection2(uri, options);
		// Request properties must be set before connect, because HttpURLConnection rejects them
		// once connected.
		for (NameValuePair2<String> header : headers) {
			conn2.setRequestProperty(header.name, header.value);
		}
		conn2.connect();

		// getResponseCode waits for the response headers; its value picks the success or the error
		// branch.
		int statusCode = conn2.getResponseCode();
		if (statusCode == 200) {
			StringBuilder sb = new StringBuilder();
			InputStreamReader reader = null;
			reader = new InputStreamReader(conn2.getInputStream(), Charset.forName("utf-8"));
			BufferedReader br = new BufferedReader(reader);
			// Lines are rejoined with '\n' only between lines, so terminators are normalized and a
			// trailing newline is dropped: "a\r\nb\n" becomes "a\nb".
			try {
				String line = br.readLine();
				while (line != null) {
					if (sb.length() > 0) {
						sb.append('\n');
					}
					sb.append(line);
					line = br.readLine();
				}
			} finally {
				// Closing the reader and disconnecting run even if reading fails, so the
				// connection is released before the exception propagates.
				br.close();

				conn2.disconnect();
			}
			String result = sb.toString();
			ToolsLog.getInstance().debug("use time: " + (System.currentTimeMillis() - diff), new Object[0]);
			return result;
		} else {
			StringBuilder sb = new StringBuilder();
			InputStreamReader reader = null;
			// getErrorStream can be null when the server sent no body; an empty stream then yields
			// an empty error string.
			InputStream es = conn2.getErrorStream();
			reader = new InputStreamReader(es != null ? es : new ByteArrayInputStream(new byte[0]), Charset.forName("utf-8"));
			BufferedReader br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
				line = br.readLine();
			}
			br.close();

			conn2.disconnect();
			// Error text and status go into one map serialized as the Throwable message; for
			// example, status 404 with body "missing" gives the map error="missing", status=404.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("error", sb.toString());
			map.put("status", statusCode);
			MapSerializer serializer = new MapSerializer();
			throw new Throwable(serializer.serialize(map));
		}
	}
	
	/**
	 * Public entry point that delegates unchanged to rawGet.
	 */
	public static void getRaw(String uri, StreamConsumer c, RequestOptions options) throws Throwable {
		rawGet(uri, c, options);
	}
	
	/**
	 * GET without query building or custom headers that hands the raw response stream to the
	 * consumer on status 200. The connection is disconnected once consume returns or throws, so c
	 * must finish reading inside consume; a null consumer simply discards the response.
	 */
	private static void rawGet(String uri, StreamConsumer c, RequestOptions options) throws Throwable {
		long diff = System.currentTimeMillis();
		ToolsLog.getInstance().debug("rawGet: " + uri, new Object[0]);

		HttpURLConnection conn2 = openConnection2(uri, options);
		conn2.connect();

		int statusCode = conn2.getResponseCode();
		if (statusCode == 200) {
			try {
				if(c != null) {
					c.consume(conn2.getInputStream());
				}
			} finally {
				conn2.disconnect();
			}
			ToolsLog.getInstance().debug("use time: " + (System.currentTimeMillis() - diff), new Object[0]);
		} else {
			// Non-200 statuses are reported the same way as in httpGet.
			StringBuilder sb = new StringBuilder();
			InputStreamReader reader = null;
			InputStream es = conn2.getErrorStream();
			reader = new InputStreamReader(es != null ? es : new ByteArrayInputStream(new byte[0]), Charset.forName("utf-8"));
			BufferedReader br = new BufferedReader(reader);
			String line = br.readLine();
			while (line != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
				line = br.readLine();
			}
			br.close();

			conn2.disconnect();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("error", sb.toString());
			map.put("status", statusCode);
			MapSerializer serializer = new MapSerializer();
			throw new Throwable(serializer.serialize(map));
		}
	}
	
	/**
	 * Form-urlencoded POST returning the response body as a string; unlike the other request
	 * methods it is an instance method.
	 */
	public final String post(String uri, ArrayList<NameValuePair2<String>> params, ArrayList<NameValuePair2<String>> headers, RequestOptions options) throws Throwable {
		return postWithoutFiles(uri, params, headers, options);
	}
	
	private String postWithoutFiles(String uri, ArrayList<NameValuePair2<String>> params, ArrayList<NameValuePair2<String>> headers, RequestOptions options) throws Throwable {
        // An empty file list is passed, so requests from this path always take sendPost's
        // url-encoded branch.
        return postAndReadString(uri, params, new ArrayList<NameValuePair2<String>>(), headers, options);
	}

	private String postAndReadString(String uri, ArrayList<NameValuePair2<String>> params,
			ArrayList<NameValuePair2<String>> files, ArrayList<NameValuePair2<String>> headers, RequestOptions options) throws Throwable {
		// The anonymous handler cannot assign an enclosing local, so it stores the body under
		// "resp" in this final map, which is read after sendPost returns.
		final HashMap<String, Object> map = new HashMap<String, Object>();
		sendPost(uri, params, files, headers, new ResponseHandler2() {
			public final void handle(HttpResponse2 conn) throws Throwable {
				int statusCode = conn.statusCode();
				// Any status below 300 counts as success here, so 201 or 204 yield a body string
				// where httpGet would throw.
				if (statusCode == 200 || statusCode < 300) {
					StringBuilder sb = new StringBuilder();
					InputStreamReader reader = null;
					reader = new InputStreamReader(conn.inputStream(), Charset.forName("utf-8"));
					BufferedReader br = new BufferedReader(reader);
					String line = br.readLine();
					while (line != null) {
						if (sb.length() > 0) {
							sb.append('\n');
						}
						sb.append(line);
						line = br.readLine();
					}
					br.close();
	
					map.put("resp", sb.toString());
				} else {
					StringBuilder sb = new StringBuilder();
					InputStreamReader reader = null;
					reader = new InputStreamReader(conn.errorStream(), Charset.forName("utf-8"));
					BufferedReader br = new BufferedReader(reader);
					String line = br.readLine();
					while (line != null) {
						if (sb.length() > 0) {
							sb.append('\n');
						}
						sb.append(line);
						line = br.readLine();
					}
					br.close();
	
					HashMap<String, Object> errMap = new HashMap<String, Object>();
					errMap.put("error", sb.toString());
					errMap.put("status", statusCode);
					MapSerializer serializer = new MapSerializer();
					throw new Throwable(serializer.serialize(errMap));
				}
			}
		}, options);
		// Reached only when the handler did not throw.
		return (String) map.get("resp");
	}

	/**
	 * Builds the request body, sends it, then passes the response to handler. The connection is
	 * disconnected after handle returns or throws, so the handler must read the streams inside
	 * handle. A non-empty files list produces multipart/form-data; otherwise params become a
	 * url-encoded body.
	 */
	private static void sendPost(String uri, ArrayList<NameValuePair2<String>> params,
			ArrayList<NameValuePair2<String>> files, ArrayList<NameValuePair2<String>> headers,
			ResponseHandler2 handler, RequestOptions options) throws Throwable {
		long diff = System.currentTimeMillis();
		ToolsLog.getInstance().debug("httpPost: " + uri, new Object[0]);
		HttpURLConnection conn2 = openConnection2(uri, options);
		conn2.setDoOutput(true);

		conn2.setRequestProperty("Connection", "Keep-Alive");
		RequestBody2 body;
		if(files != null && files.size() > 0) {
			// A random UUID serves as the multipart boundary, making a clash with part content
			// unlikely.
			String boundary = UUID.randomUUID().toString();
			conn2.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			MultipartBody2 multipartBody = new MultipartBody2();
			body = multipartBody;
			StringBody2 textBody = new StringBody2();
			// All plain params share one StringBody2, each written as a boundary line, a
			// Content-Disposition header carrying the name, a blank line and the value.
			if(params != null) {
				for(NameValuePair2<String> param : params) {
					textBody.append("--").append(boundary).append("\r\n");
					textBody.append("Content-Disposition: form-data; name=\"")
				               .append(param.name).append("\"\r\n\r\n");
				    textBody.append(param.value).append("\r\n");
				}
			}
			multipartBody.add(textBody);
			// Each file, whose value is a path, adds three parts in order: its header text, the
			// file bytes, and the CRLF that ends the part before the next boundary.
			for(NameValuePair2<String> file : files) {
				StringBody2 fremBody = new StringBody2();
				File curFile = new File(file.value);
				fremBody.append("--").append(boundary).append("\r\n");
				fremBody.append("Content-Disposition: form-data; name=\"")
			               .append(file.name).append("\"; filename=\"")
			               .append(curFile.getName()).append("\"\r\n");

				// Content type is resolved in order: the platform file-name map, then suffix
				// checks for jpg, jpeg, png and gif, then sniffing the file's first bytes, and
				// finally application/octet-stream.
				String fileCt = URLConnection.getFileNameMap().getContentTypeFor(file.value);
				if(fileCt == null || fileCt.length() <= 0) {
					if(file.value.toLowerCase().endsWith("jpg")
							|| file.value.toLowerCase().endsWith("jpeg")) {
						fileCt = "image/jpeg";
					} else if(file.value.toLowerCase().endsWith("png")) {
						fileCt = "image/png";
					} else if(file.value.toLowerCase().endsWith("gif")) {
						fileCt = "image/gif";
					} else {
						// The file is opened here only to sniff its header bytes and closed right
						// away; its contents are added separately as a FileBody2 part.
						InputStream fis = new BufferedInputStream(new FileInputStream(file.value));
						fileCt = URLConnection.guessContentTypeFromStream(fis);
						fis.close();
						if(fileCt == null || fileCt.length() <= 0) {
							fileCt = "application/octet-stream";
						}
					}
				}
				fremBody.append("Content-Type: ").append(fileCt).append("\r\n\r\n");
				multipartBody.add(fremBody);

				FileBody2 fileBody = new FileBody2();
				fileBody.file = new File(file.value);
				multipartBody.add(fileBody);
				
				fremBody = new StringBody2();
				fremBody.append("\r\n");
				multipartBody.add(fremBody);
			}

			// The closing boundary ends with "--", marking the end of the multipart body.
			textBody = new StringBody2();
			textBody.append("--").append(boundary).append("--\r\n");
			multipartBody.add(textBody);
			// Chunk length 0 lets HttpURLConnection pick its default chunk size, since the total
			// multipart length is never computed.
			conn2.setChunkedStreamingMode(0);
		} else {
			conn2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			StringBody2 stringBody = new StringBody2();
			body = stringBody;
			if (params != null) {
				String query = buildQuery(params);
				stringBody.append(query);
			}
			// Fixed-length mode needs the exact byte count, which StringBody2 computes from the
			// UTF-8 bytes; the int cast caps the body at Integer.MAX_VALUE bytes.
			conn2.setFixedLengthStreamingMode((int) body.contentLength());
		}
		
		// Caller headers are applied after the defaults, so a caller's Content-Type or Connection
		// replaces them.
		if(headers != null) {
			for(NameValuePair2<String> header : headers) {
				conn2.setRequestProperty(header.name, header.value);
			}
		}
		
		conn2.connect();
		InputStream is = body.stream();
		try {
			OutputStream os = conn2.getOutputStream();
			// The body is copied in 64 KiB chunks until read returns -1 or 0.
			byte[] b = new byte[65536];
			int i = is.read(b);
			
			while(i > 0) {
				os.write(b, 0, i);
				i = is.read(b);
			}
			os.flush();
			os.close();
		} catch (Throwable t) {
			conn2.disconnect();
			throw t;
		} finally {
			is.close();
		}
		
		try {
			handler.handle(new ConnectionResponse(conn2));
		} finally {
			conn2.disconnect();
		}
		ToolsLog.getInstance().debug("use time: " + (System.currentTimeMillis() - diff), new Object[0]);
	}
	
	/**
	 * POST with a caller-built body and headers only; it sets no Content-Type or streaming mode,
	 * so those come from headers or HttpURLConnection's defaults. headers must be non-null.
	 * Sending the body and disconnecting after the handler match sendPost.
	 */
	public static void rawPost(String uri, ArrayList<NameValuePair2<String>> headers, 
			RequestBody2 body, ResponseHandler2 handler, RequestOptions options) throws Throwable {
		long diff = System.currentTimeMillis();
		ToolsLog.getInstance().debug("rawpost: " + uri, new Object[0]);
		HttpURLConnection conn2 = openConnection2(uri, options);
		conn2.setDoOutput(true);
		
		for(NameValuePair2<String> h : headers) {
			conn2.setRequestProperty(h.name, h.value);
		}
		
		conn2.connect();
		InputStream is = body.stream();
		try {
			OutputStream os = conn2.getOutputStream();
			byte[] b = new byte[65536];
			int i = is.read(b);
			
			while(i > 0) {
				os.write(b, 0, i);
				i = is.read(b);
			}
			os.flush();
			os.close();
		} catch (Throwable t) {
			conn2.disconnect();
			throw t;
		} finally {
			is.close();
		}
		
		try {
			handler.handle(new ConnectionResponse(conn2));
		} finally {
			conn2.disconnect();
		}
		ToolsLog.getInstance().debug("use time: " + (System.currentTimeMillis() - diff), new Object[0]);
	}
	
	/**
	 * Joins params as key=value pairs separated by '&', each side encoded as UTF-8 by UrlCodec; a
	 * null value becomes empty and an empty list gives "". Example: a=1 and b=null give "a=1&b=".
	 */
	private static String buildQuery(ArrayList<NameValuePair2<String>> params) throws Throwable {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair2<String> param : params) {
			String key = UrlCodec.encode(param.name, "utf-8");
			String value = param.value != null ? UrlCodec.encode(param.value, "utf-8") : "";
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}
	
	/**
	 * Opens and configures the connection without connecting; callers set headers and then call
	 * connect themselves.
	 */
	private static HttpURLConnection openConnection2(String uri, RequestOptions options) throws Throwable {
		HttpURLConnection htc = (HttpURLConnection) new URL(uri).openConnection();
		{
			// allow "PATCH" as a request method
			Object methodTokens = null;
			boolean isHttpURLConnection = false;
			try {
				// First looks for an instance field named methodTokens on the connection object;
				// any lookup failure counts as absent.
				methodTokens = ReflectionUtils.getInstanceField(htc, "methodTokens");
			} catch (Throwable t) {
				methodTokens = null;
			}
			if (methodTokens == null) {
				try {
					// Falls back to the static PERMITTED_USER_METHODS array. isHttpURLConnection
					// selects which field is written back; if this lookup also fails, methodTokens
					// stays null and nothing is written.
					methodTokens = ReflectionUtils.getStaticField("HttpURLConnection", "PERMITTED_USER_METHODS");
				} catch (Throwable t) {
				}
				isHttpURLConnection = true;
			}
			if (methodTokens != null) {
				String[] arr = (String[]) methodTokens;
				// A copy one slot longer holds the old methods plus PATCH, e.g. 7 methods become
				// 8.
				String[] newMethods = new String[1 + arr.length];
				System.arraycopy(arr, 0, newMethods, 0, arr.length);
				newMethods[arr.length] = "PATCH";
				if (isHttpURLConnection) {
					ReflectionUtils.setStaticField("HttpURLConnection", 
							"PERMITTED_USER_METHODS", (Object)newMethods);
				} else {
					ReflectionUtils.setInstanceField(htc, 
							"methodTokens", (Object)newMethods);
				}
			}
		}
		
		// On API levels below 8, keep-alive is turned off process-wide through the http.keepAlive
		// system property.
		if (Build.VERSION.SDK_INT < 8) {
			System.setProperty("http.keepAlive", "false");
		}
		
		if(htc instanceof HttpsURLConnection) {
			X509HostnameVerifier ignoreVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;
			HttpsURLConnection https = (HttpsURLConnection) htc;
			SSLContext sslContext = SSLContext.getInstance( "TLS" );
			// DefaultTrustManager is the context's only trust manager, so certificate checks go to
			// the platform store; the null key manager array means no client certificate is
			// offered.
			sslContext.init(null, new TrustManager[]{new DefaultTrustManager()}, new SecureRandom());
			
			javax.net.ssl.SSLSocketFactory socketFactory = sslContext.getSocketFactory();
			https.setSSLSocketFactory(socketFactory);
			// The verifier assigned here is SSLSocketFactory.STRICT_HOSTNAME_VERIFIER, so host
			// names are checked in strict mode.
			https.setHostnameVerifier(ignoreVerifier);
		}
		
		// 配置超时设定
		int timeout = 0;
		// Non-null options replace both defaults even when a field is 0, and a value of 0 or less
		// leaves the connection's own timeout. Example: options with connectTimeout 5000 and
		// readTimeout 0 set only a 5000 ms connect timeout.
		if(options == null) {
			timeout = defaultConnectTimeout;
		} else {
			timeout = options.connectTimeout;
		}
		if (timeout > 0) {
			htc.setConnectTimeout(timeout);
		}
		if(options == null) {
			timeout = defaultReadTimeout;
		} else {
			timeout = options.readTimeout;
		}
		if (timeout > 0) {
			htc.setReadTimeout(timeout);
		}
		return htc;
	}

	/**
	 * Per-request timeouts in milliseconds; when options are passed, both fields override the
	 * static defaults.
	 */
	public static final class RequestOptions {
		public int readTimeout;
		public int connectTimeout;
	}
}
