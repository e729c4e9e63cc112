/*
 * Uploads an image file over HTTP and reports the outcome through a Handler. excuteUpload stores
 * the path, URL, handler and index in fields, then starts uploadImg on the thread pool. The task
 * reads the file, encodes it, gzips it, encodes it again and posts it as a form body through
 * sendPost. The handler gets message 2 with the response text on success, or 3 when the file can't
 * be read or the request fails. Bitmap2StrByBase64 and encodeBase64File are separate helpers that
 * turn a bitmap or a file into Base64 text.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.utils.AppFileUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BitmapUploadUtil  {

	/**
	 * Shared by the background task, which reads path, url, mHandler and index only when it runs,
	 * so a second call before then replaces them for the first upload too.
	 */
	HttpURLConnection urlConn = null;
	private String path;
	private int index;
	private String url = "";
	Handler mHandler;

	void excuteUpload(String path, String url,Handler mHandler,int index){
		this.path = path;
		this.url = url;
		this.mHandler=mHandler;
		this.index = index;
		new uploadImg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"POST");
	}
	/**
	 * Runs off the main thread; the "POST" argument is passed in but not read.
	 */
	class uploadImg extends AsyncTask<Object, Integer, Object> {

		String result;

		@Override
		protected Object doInBackground(Object... params)  {
			byte[] buffer = null;
			try {
				InputStream is = new FileInputStream(path);
				
				buffer = new byte[is.available()];

				is.read(buffer);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// A file read failure sends message 3 and stops before any network call.
				Message msg=mHandler.obtainMessage();
				msg.what=3;
				msg.sendToTarget();
				return null;
			}
			
			String imgBase64 = Base64.encode(buffer);
			// The Base64 text is itself gzipped and re-encoded, so the server receives
			// Base64(gzip(Base64(file bytes))).
			String imgBase642=gzip(imgBase64);
		    System.out.print(imgBase64);
		    
			try {
			    // URL-encoding is needed because Base64 output can hold '+', '/' and '=', which
			    // would otherwise be misread in a form body; the body becomes
			    // imgBase64=<encoded>&imgNum=<index>.
			    String jsonstr = "imgBase64=" + URLEncoder.encode(imgBase642, "UTF-8") + "&imgNum=" + index ;
				 System.out.print(sendPost(url, jsonstr));
			} catch (Exception e) {
			
			}
			return result;
		}

	}

	/**
	 * Compresses the bitmap to JPEG at quality 100 in memory, then Base64-encodes those bytes with
	 * line breaks (DEFAULT flags).
	 */
	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bytes = bos.toByteArray();
		return android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT);
	}

	/**
	 * Sizes the buffer to the file length and reads the file in one call before encoding; the
	 * Base64 output uses DEFAULT flags, so it is broken into lines.
	 */
	public String encodeBase64File(String path) throws Exception {
		File file = new File(path);
		FileInputStream inputFile = new FileInputStream(file);
		byte[] buffer = new byte[(int) file.length()];
		inputFile.read(buffer);
		inputFile.close();
		return android.util.Base64.encodeToString(buffer, android.util.Base64.DEFAULT);
	}

	/**
	 * Creates the zip file at AppFileUtils.jltpsbTempZip if it is absent, then writes the Base64
	 * text of the file at path as one entry, copying it in 8 KB chunks.
	 */
	private String File2Zip(String path)  {
		String zipName = AppFileUtils.jltpsbTempZip;
		try {
			if(!new File(zipName).exists()){
				new File(zipName).createNewFile();
			}
			ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(
					zipName));
			zout.putNextEntry(new ZipEntry(zipName));
			InputStream inbase64 = new ByteArrayInputStream(
					encodeBase64File(path).getBytes("UTF-8"));
			
			byte[] buffer = new byte[1024 * 8];
			int read = 0;
			while ((read = inbase64.read(buffer)) != -1) {
				zout.write(buffer, 0, read);
			}
			zout.flush();
			zout.close();
			inbase64.close();
			return zout.toString();
		} catch (IOException e2) {
			e2.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * Null or empty input is returned unchanged; otherwise the string's bytes in the platform
	 * charset are gzipped in memory and the result is Base64-encoded.
	 */
	public static String gzip(String primStr) {     
		if (primStr == null || primStr.length() == 0) {
			return primStr;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    GZIPOutputStream gzip = null;
	    try {
	           gzip = new GZIPOutputStream(out);
	           gzip.write(primStr.getBytes());
	    } catch (IOException e) {
	           e.printStackTrace();
	    } finally {
	           // The stream is closed in finally, and closing writes the gzip trailer, so out is
	           // complete only after this block.
	           if (gzip != null) {
	                try {
	                       gzip.close();
	                } catch (IOException e) {
	                       e.printStackTrace();
	                }
	           }
	    }
	    return Base64.encode(out.toByteArray());
	}
	
	/**
	 * Sends a POST request and reports the response to the handler.
	 * 
	 * @param url
	 *            target URL
	 * @param param
	 *            request body in the form name1=value1&name2=value2
	 * @return the response body
	 */
	public String sendPost(String url, String param) {
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// Both output and input are enabled, so the request body is written first and the
			// response is read on the same connection.
			URLConnection conn = realUrl.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			out = new PrintWriter(conn.getOutputStream());
			out.print(param);
			out.flush();
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream()));
			String line;
				while ((line = in.readLine()) != null) {
				// Lines are joined without separators, so a response "a\nb" becomes "ab".
				result += line;
	
			}
			// Success sends message 2 with the joined response; any exception sends message 3, and
			// the method then returns whatever text was read so far, "" if none.
			Message msg=mHandler.obtainMessage();
			msg.what=2;
			msg.obj=result;
    		msg.sendToTarget();
			
		} catch (Exception e) {
			Message msg=mHandler.obtainMessage();
			msg.what=3;
    		msg.sendToTarget();
			
			e.printStackTrace();
		}
		finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
}
