/*
 * Wraps one HttpURLConnection per instance for the app's requests. Each public request method goes
 * through setConn, which lazily opens and configures the connection for the stored URL. Once conn
 * exists, later calls reuse it unchanged, so the first call's method and timeouts stay until a
 * method disconnects and clears conn. The whole-body methods read the answer into a byte array and
 * disconnect afterwards. getInputResult and getOutputResult hand back live streams and leave conn
 * open for the caller to finish and close.
 */
package com.galnovik.android.melridex.http;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

public class GPBUtils {
	HttpURLConnection conn;
	private String url;

	public GPBUtils(String input) {
		MLog.d(getClass().getSimpleName(), "## start GPBUtils 1");
		url = input;
		MLog.d(getClass().getSimpleName(), "## GPBUtils input url : " + url);
	}

	private boolean setConn(boolean isPost) {
		boolean res = false;
		try {
			if (url==null) {
				return false;
			}	
			
			if (!url.startsWith("https://") && !url.startsWith("http://")) {
				url = "http://" + url;
			}

			// An existing connection is returned as it is, without applying isPost again.
			if (conn != null) {
				return true;
			}
			
			// Net statuses 4 and 5 go through the system proxy
			if (4 != MelridexContext.mSystemInfo.getNetStatus() && 5 != MelridexContext.mSystemInfo.getNetStatus()) {
				conn = (HttpURLConnection) new URL(url).openConnection();
			}

			else {
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(android.net.Proxy.getDefaultHost(), android.net.Proxy.getDefaultPort()));
				conn = (HttpURLConnection) new URL(url).openConnection(proxy);
			}
			// The token and secret headers are sent only when the device holds them.
			if (	MelridexContext.mDevice.getToken()	!= null) {
				conn.setRequestProperty("oauth_token", MelridexContext.mDevice.getToken());
			}
			if (	MelridexContext.mDevice.getSecret()	!= null) {
				conn.setRequestProperty("oauth_secret", MelridexContext.mDevice.getSecret());
			}
			conn.setUseCaches(false);
			conn.setRequestProperty("User-Agent", MelridexConst.USER_AGENT);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// Connecting times out after 8 s; reads wait 10 s for POST and 30 s for GET.
			conn.setConnectTimeout(8000);

			if (isPost) {
				conn.setReadTimeout(10000);
				conn.setRequestMethod("POST");
			}

			else {
				conn.setRequestMethod("GET");
				conn.setReadTimeout(30000);
			}

			res = true;
		}

		catch (MalformedURLException e) {
			e.printStackTrace();
		}

		catch (IOException e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Returns 0 when no connection can be made or the request fails. It reuses an open conn, which
	 * is how MelridexDownload checks the status of the stream it has just read.
	 */
	public int getResponseCode() {
		int result = 0;

		if (setConn(true)) {
			try {
				conn.setReadTimeout(1000);
				result = conn.getResponseCode();
			}

			catch (IOException e) {
			}
		}

		return result;
	}

	public byte[] getResponseByte() {
		byte result[] = null;
		// Reads only from a connection that an earlier call opened; returns null when there is
		// none or the read fails.
		if (conn != null) {
			try {
				InputStream in = conn.getInputStream();
				result = inputStreamToByte(in);
			}

			catch (InterruptedException e) {
				e.printStackTrace();
			}

			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	public int getConnLength() {
		int result = 0;
		if (conn != null) {
			// HttpURLConnection gives -1 when the server sent no usable length.
			result = conn.getContentLength();
		}

		return result;
	}

	public void close() {

		try {
			conn.disconnect();
			// Clearing conn lets the next request open a new connection through setConn.
			conn = null;
		}

		catch (Exception e) {
			MLog.e(getClass().getSimpleName(), "## close conn error " + (e.getMessage() == null ? "none error message" : e.getMessage()));
			e.printStackTrace();
		}
	}

	public byte[] getResultForPing() throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		if (setConn(false)) {
			byte result[] = null;

			try {
				// Exceptions are printed and null is returned instead of thrown, and the finally
				// block disconnects in every case.
				conn.setReadTimeout(10000);
				InputStream in = conn.getInputStream();
				result = inputStreamToByte(in);
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				conn.disconnect();
				conn = null;
			}

			MLog.d(getClass().getSimpleName(), "## end GPBUtils for url : " + url);
			return result;
		}

		return null;

	}

	public InputStream getInputResult() throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		if (setConn(false)) {
			return conn.getInputStream();
		}

		return null;
	}

	public DataOutputStream getOutputResult() throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		if (setConn(true)) {
			// This boundary must match the separators that the multipart writer below puts into
			// the body.
			conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=***PIUQWERLJLZXCV***");
			return new DataOutputStream(conn.getOutputStream());
		}

		return null;
	}

	public byte[] getResult() throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		if (setConn(false)) {

			OutputStream in = null;
			byte result[];
			try {
				in = conn.getOutputStream();
				InputStream input = conn.getInputStream();
				result = inputStreamToByte(input);
			}

			catch (Exception e) {
				throw e;
			}

			finally {
				if (in != null) {
					in.close();
				}
				conn.disconnect();
				conn = null;
			}

			MLog.d(getClass().getSimpleName(), "## end GPBUtils ");
			return result;
		}
		return null;
	}

	public byte[] getResult(byte[] data) throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		if (setConn(true)) {
			OutputStream in = null;
			byte result[];
			try {
				in = conn.getOutputStream();

				if (data != null) {
					in.write(data);
				}

				InputStream input = conn.getInputStream();
				result = inputStreamToByte(input);
			}

			catch (Exception e) {
				throw e;
			}

			finally {
				if (in != null) {
					in.close();
				}
				conn.disconnect();
				conn = null;
			}

			MLog.d(getClass().getSimpleName(), "## end GPBUtils ");
			return result;
		}
		return null;
	}

	public boolean getResult(Hashtable<String, String> params, byte[] data) throws Exception {
		MLog.d(getClass().getSimpleName(), url);
		// Writes one form-data part for each params entry, then the data bytes as a part named
		// attachment whose filename is the current epoch second plus ".jpg". A 20000-byte payload
		// goes out in chunks of 8192, 8192 and 3616 bytes, each flushed and followed by a 50 ms
		// pause. The answer is read and dropped. An IOException gives false, anything else is
		// thrown, and the stream and connection are closed either way.
		byte[] buffer = new byte[8192];
		DataOutputStream ds = getOutputResult();

		try {
		Iterator<String> it = params.keySet().iterator();
		ds.writeBytes("--***PIUQWERLJLZXCV***\r\n");

		while (it.hasNext()) {
			String key = it.next();
			String val = params.get(key);

			ds.writeBytes("Content-Disposition: form-data; " + "name=" + "\"" + key + "\"");
			ds.writeBytes("\r\n");
			ds.writeBytes("\r\n");
			ds.write(val.getBytes());
			ds.writeBytes("\r\n");
			ds.writeBytes("--***PIUQWERLJLZXCV***\r\n");
		}

		ds.writeBytes("Content-Disposition: form-data; " + "name=\"attachment\";" + "filename=" + "\"" + (new Date().getTime() / 1000) + ".jpg\"" + "\r\n");
		ds.writeBytes("Content-Type: text/plain" + "\r\n");
		ds.writeBytes("\r\n");
		InputStream fStream = new ByteArrayInputStream(data);
			
			int length = data.length;
			int bytesRead, bytesAvailable;
			bytesAvailable = length;

			while ((bytesRead = fStream.read(buffer)) >= 0) {
				
				if(bytesRead==8192&&bytesAvailable<0)
				{
					bytesRead+=bytesAvailable;
				}
				
				ds.write(buffer, 0, bytesRead);
				ds.flush();
				Thread.sleep(50);
			}

			ds.writeBytes("\r\n");
			ds.writeBytes("--***PIUQWERLJLZXCV***--\r\n");
			ds.flush();
			inputStreamToByte(conn.getInputStream());

		}

		catch (IOException e) {
			e.printStackTrace();
			return false;
		}

		finally {
			ds.close();
			conn.disconnect();
			conn = null;
		}

		MLog.d(getClass().getSimpleName(), "## end GPBUtils ");

		return true;
	}

	private byte[] inputStreamToByte(InputStream in) throws IOException, InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		int count;
		byte[] buff = new byte[8192];
		// Copies in 8192-byte chunks until end of stream and pauses 1 ms after each one, which is
		// why callers must handle InterruptedException.
		while ((count = in.read(buff)) != -1) {

			out.write(buff, 0, count);
			Thread.sleep(1);
		}

		byte[] result = out.toByteArray();
		out.close();
		return result;

	}
}
