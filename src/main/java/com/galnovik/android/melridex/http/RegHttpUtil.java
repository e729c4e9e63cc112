/*
 * Sends form posts through HttpURLConnection: PostRequest builds the body, writes it, checks the
 * status and reads the answer. The other two methods return null without any network work.
 */
package com.galnovik.android.melridex.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RegHttpUtil {
	public static String getRequest(String url) {
		return null;
	}

	/** Posts the params as a form and gives the answer's text; an HTTP error status throws. */
	public static String PostRequest(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		// Entries are URL-encoded in the map's iteration order, and a null value becomes empty:
		// {a="x y", b=null} gives "a=x+y&b=".
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Dividing by 100 keeps only the status class, so 204 passes and 404 or 301 throws.
			if (conn.getResponseCode() / 100 != 2) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1; ) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on both the return and the throw paths.
			conn.disconnect();
		}
	}

	public static String postFile(String url, String filepath) {
		return null;
	}
}
