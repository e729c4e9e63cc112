/*
 * Produces the MD5 digest of text or bytes as a 32-character lowercase hex string. The String
 * overloads encode with the platform default charset and return null for null input, and
 * getMD5ForSso hashes the text with a fixed suffix appended.
 */
package examples;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MD5
{
  private MD5()
  {
  }

  public static String getMD5(String text)
  {
    if (text != null)
      return getMD5(text.getBytes());
    return null;
  }
  public static String getMD5ForSso(String text) {
    if (text != null) {
        StringBuilder md5CodeBuilder = new StringBuilder(text);
        md5CodeBuilder.append("SSO_SALT_PLACEHOLDER");
        return getMD5(md5CodeBuilder.toString().getBytes());
      } else {
        return null;
      }
  }

  public static String getMD5(byte[] bytes) {
	    String md5Code = null;
	    char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
	        '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    try {
	      // 获得MD5摘要算法
	      MessageDigest messageDigest = MessageDigest.getInstance("MD5");
	      messageDigest.update(bytes);
	      byte data[] = messageDigest.digest();

	      // 将md5摘要 转换为32位 16进制数
	      char str[] = new char[16 * 2];
	      int k = 0;
	      for (int i = 0; i < 16; i++) {
	        byte b = data[i];
	        // The byte is sign-extended to int, so the mask keeps only the high nibble: byte 0xA5
	        // gives 'a' here and '5' on the next line.
	        str[k++] = digits[b >>> 4 & 0xf];
	        str[k++] = digits[b & 0xf];
	      }
	      md5Code = new String(str);// 转换结果
	    } catch (NoSuchAlgorithmException e) {
	      e.printStackTrace();
	    }
	    // Null when no MD5 provider is available.
	    return md5Code;
	  }
  public static void main(String[] args) {
	    System.out.println(getMD5ForSso("123456"));
	  }
  

}
