/*
 * Turns a Base64 string that holds gzip data back into text. Base64Util.decode yields the bytes,
 * gunzipStream inflates them into an in-memory buffer, and the String is built with the platform
 * default charset. Any failure prints the stack trace and returns null.
 */
package com.ixlavik.intelligenceportal.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;

public abstract class GzipUtils {

	/***
	 * Des:解压缩
	 * @param base64Str 压缩后的字符串
	 * @return
	 */
	public static String decompressGzip(String base64Str){
		String result=null;
		try {
			byte[] decoded = Base64Util.decode(base64Str);
			ByteArrayInputStream byteInputStream = new ByteArrayInputStream(decoded);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			gunzipStream(byteInputStream,byteArrayOutputStream);
			decoded = byteArrayOutputStream.toByteArray();
			byteArrayOutputStream.flush();
			byteArrayOutputStream.close();
			byteInputStream.close();
			result = new String(decoded);//if you know the original encoding, otherwise, return the bytes
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Copies the inflated data in 1024-byte chunks until read returns -1; closing the
	 * GZIPInputStream also closes inputStream.
	 */
	private static void gunzipStream(InputStream inputStream,OutputStream outputStream)throws Exception {
        GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);

        byte[] buf = new byte[1024];
        int i=0;
        while ((i = gzipInputStream.read(buf, 0, 1024)) != -1) {
            outputStream.write(buf, 0, i);
        }
        gzipInputStream.close();
    }

}
