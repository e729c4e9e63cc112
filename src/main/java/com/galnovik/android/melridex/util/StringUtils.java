/*
 * Static string helpers: trimming of ASCII and full-width spaces, null-tolerant comparisons, a
 * human-readable byte-size formatter, reading a stream into bytes, and a GZIP round trip that
 * carries compressed bytes inside a String. The methods share no state and need no call order. The
 * only pairing is that strUncommpressByGZip expects exactly the ISO-8859-1 text that
 * strCommpressByGZip produces.
 */
package com.galnovik.android.melridex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {


	/**
	 * trim
	 * @param str 被处理的字符串
	 * @return 返回对应的字符串
	 */
	public static String trim(String str) {
		
		String result = null;
		
		if ((null != str) && (!str.equals(""))){
			// Strips runs of ASCII spaces and full-width (U+3000) spaces from both ends. Tabs and
			// newlines stay. Null and empty input are returned as they are.
			result = str.replaceAll("^[　 ]+|[　 ]+$", "");
		} else {
			result = str;
		}
		return result;
	}
	
	/**
	 * ltrim
	 * @param str 被处理的字符串
	 * @return 返回对应的字符串
	 */
	public static String leftTrim(String str) {
		
		String result = null;
		
		if ((null != str) && (!str.equals(""))){
			// Same character set as trim, but only the leading run is removed.
			result = str.replaceAll("^[　 ]+", "");
		} else {
			result = str;
		}
		return result;
	}
	
	/**
	 * rtrim
	 * @param str 被处理的字符串
	 * @return 返回对应的字符串
	 */
	public static String rightTrim(String str) {
		
		String result = null;
		
		if ((null != str) && (!str.equals(""))){
			// Same character set as trim, but only the trailing run is removed.
			result = str.replaceAll("[　 ]+$", "");
		} else {
			result = str;
		}
		return result;
	}
	
	/**
	 * 比较两个字符串是否相等
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean stringEquale(String str1, String str2) {
		boolean result = false;
		
		// Null is treated as empty, so null and "" compare equal. The comparison also ignores
		// case, so "Abc" matches "aBC".
		String newStr1 = null == str1 ? "": str1; 
		String newStr2 = null == str2 ? "": str2;
		
		if (newStr1.equalsIgnoreCase(newStr2)) {
			result = true;
		}
		
		return result;
	}
	/**
	 * 将inputStream转化为byte
	 * @param input
	 * @return
	 */
	public static byte[] inputStreamToByte(InputStream input){
		byte[] desByte = new byte[0];
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		String line = "";
		try {
			// Decodes the stream as Big5 and joins lines without their terminators, so "a\nb"
			// becomes "ab". The joined text is re-encoded with the platform default charset. On an
			// IOException, desByte is never assigned and stays empty.
			br = new BufferedReader(new InputStreamReader(input,"Big5"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			String str = sb.toString();
			desByte = str.getBytes();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return desByte;
	}
	/**
	 * 比较两个Vector的大小是否相等
	 * @param str1
	 * @param str2
	 * @return
	 */
	public static boolean stringEquale(Vector<String> str1, Vector<String> str2) {
		boolean result = false;
		
		// Two null vectors count as equal and one null as unequal. Otherwise only the sizes are
		// compared, never the elements.
		if (str1 == null && str2 == null) {
			return true;
		}
		
		if (str1 != null && str2 == null) {
			return false;
		}
		
		if (str1 == null && str2 != null) {
			return false;
		}
		
		if (str1.size() == str2.size()) {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * 获取文件大小
	 * @param contentLength
	 * @return
	 */
	public static String getSize(long contentLength, Integer length, Integer fractionMinLength){
		NumberFormat format = NumberFormat.getInstance();
		String size = "";
		// Values below 1024 print as whole bytes with a space before B. Larger values are divided
		// by 1024 until they fall under 1024 or reach T, and are formatted in the default locale
		// with exactly fractionMinLength decimals. For example, 1536 with 1 digit gives 1.5KB.
		if(contentLength < 1024){
			size = String.valueOf((int)contentLength) + " B";
		}else{
			format.setMaximumFractionDigits(fractionMinLength);
			format.setMinimumFractionDigits(fractionMinLength);
			double kb = contentLength / 1024d;
			if(kb < 1024){
				size = format.format(kb) + "KB";
			}else{
				double mb = kb / 1024;
				if(mb < 1024 ){
					size = format.format(mb) + "M";
				}else{
					double gb = mb / 1024;
					if(gb < 1024){
						size = format.format(gb) + "G";
					}else{
						double tb = gb / 1024;
						size = format.format(tb) + "T";
					}
				}
			}
		}
		return size;
	}
	
	public static StringBuffer append(StringBuffer buffer, String str){
		// A null str appends nothing, so the buffer comes back with its content unchanged.
		return buffer.append((null != str) ? str : "");
	}
	
	/**
	 * 利用zip压缩字符串
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String strCommpressByGZip(String str)throws IOException{
		//普通字符串到字符数据转换
		if (str == null || str.length() == 0) {
			return str;
		}
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		GZIPOutputStream gzip=new GZIPOutputStream(out);
		// The text is turned into bytes with the platform default charset before compressing.
		gzip.write(str.getBytes());
		// Closing the GZIP stream writes its trailer, so the buffer holds the complete compressed
		// data only after this call.
		gzip.close();
		// ISO-8859-1 maps each byte to exactly one char, so the binary output survives inside a
		// String and converts back to the same bytes.
		String str2 = out.toString("ISO-8859-1");
		out.close();
		
		return str2;
	}
	/**
	 * 利用zip解压缩
	 * @param str
	 * @return
	 * @throws IOException
	 */
	public static String strUncommpressByGZip(String str)throws IOException{
		//字符数据到普通字符串转换
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		ByteArrayInputStream in=new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
		// The constructor reads the GZIP header. An empty string therefore throws EOFException
		// here, and a null str has already thrown NullPointerException on the line above.
		GZIPInputStream gzip=new GZIPInputStream(in);
		byte[] buffer=new byte[256];
		int n=0;
		while((n=gzip.read(buffer))>=0)
		{
			out.write(buffer,0,n);
		}
		// Decoded with the platform default charset, which matches the getBytes() used when
		// compressing on the same platform.
		String str2 = out.toString();
		
		out.close();
		in.close();
		gzip.close();
		
		return str2;
	}
}
