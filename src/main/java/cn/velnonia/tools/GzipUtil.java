/*
 * Gzip-compresses strings into byte arrays and back, entirely in memory. Null or empty input
 * returns null everywhere. compressToByte and uncompressToString catch IOException themselves;
 * compress instead throws it to the caller. The one-argument compressToByte uses the shared static
 * encode field, while compress always uses UTF-8.
 */
package cn.velnonia.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtil {

	/**
	 * Static, so setEncode on any instance changes the charset for every later one-argument
	 * compressToByte call.
	 */
	private static String encode = "UTF-8";

	public String getEncode() {
		return encode;
	}

	public void setEncode(String encode) {
		GzipUtil.encode = encode;
	}

	/**
	 * 将内容压缩为byte[]
	 */
	public static byte[] compressToByte(String content) {

		// Empty input gives null, not a compressed empty string.
		if (content == null || content.length() == 0) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(baos);
			gzip.write(content.getBytes(encode));
			// close() writes the gzip trailer into baos; reading baos before this would give
			// incomplete data.
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * Copies the UTF-8 bytes through a 1024-byte buffer and ignores encode. Exceptions are thrown
	 * to the caller.
	 */
	public static byte[] compress(String content) throws Exception {

		if (content == null || content.length() == 0) {
			return null;
		}

		ByteArrayInputStream bais = new ByteArrayInputStream(
				content.getBytes("UTF-8"));
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		GZIPOutputStream gis = new GZIPOutputStream(os);
		byte[] bytes = new byte[1024];
		int n ;
		while((n = bais.read(bytes, 0, bytes.length))!=-1){
			gis.write(bytes, 0, n);
		}
		// finish() writes the remaining compressed data and trailer; close() then also closes os.
		gis.finish();
		gis.close();

		return os.toByteArray();
	}

	/**
	 * 将内容压缩为byte[]
	 * 
	 * @param encoding
	 *            编码
	 */
	public static byte[] compressToByte(String content, String encoding) {

		if (content == null || content.length() == 0) {
			return null;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzip;
		try {
			gzip = new GZIPOutputStream(baos);
			gzip.write(content.getBytes(encoding));
			gzip.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * 将压缩内容解压缩为字符串
	 */
	public static String uncompressToString(byte[] content) {

		if (content == null || content.length == 0) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		try {
			GZIPInputStream ungzip = new GZIPInputStream(in);
			byte[] buf = new byte[256];
			int n;
			// read returns -1 at end of data, so each pass copies up to 256 decompressed bytes.
			while((n = ungzip.read(buf))>=0){
				out.write(buf, 0,n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Decodes with the platform default charset, not encode.
		return out.toString();
	}

	/**
	 * 将压缩内容解压缩为字符串
	 * 
	 * @param encoding
	 *            编码
	 */
	public static String uncompressToString(byte[] content, String encoding) {

		if (content == null || content.length == 0) {
			return null;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayInputStream in = new ByteArrayInputStream(content);
		try {
			GZIPInputStream ungzip = new GZIPInputStream(in);
			byte[] buf = new byte[256];
			int n;
			while ((n = ungzip.read(buf)) >= 0) {
				out.write(buf, 0, n);
			}
			// Decodes with the given charset. Any IOException, such as input without a gzip
			// header, returns null.
			return out.toString(encoding);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
