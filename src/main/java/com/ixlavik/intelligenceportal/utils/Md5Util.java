/*
 * Computes the MD5 digest of a string's bytes, in one method after appending a fixed suffix, and
 * writes it as 32 lowercase hex characters. Both public methods return null for null input and
 * pass the bytes to toMd5Hex.
 */
package com.ixlavik.intelligenceportal.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能:MD5工具类
 * 
 */
public final class Md5Util
{
    /**
     * 方法:MD5加密
     * 
     * @param param
     *            待加密字符串
     * @return 加密后字符串
     */
    public static String md5(String param)
    {
        if(param != null)
        {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // on devices that have different defaults.
            return toMd5Hex(param.getBytes());
        }
        return null;
    }
    
    /**
     * 方法:MD5带盐加密
     * 
     * @param param
     *            待加密字符串
     * @return String 加密后字符串
     */
    public static String md5Salted(String param)
    {
        if(param != null)
        {
            return toMd5Hex(new StringBuilder().append(param).append("SALT_PLACEHOLDER").toString().getBytes());
        }
        return null;
    }
    
    /**
     * 方法:将字节转换成MD5后16进制字符串
     * 
     * @param bytes
     *            字节数组
     * @return hex形式MD5码
     */
    private static String toMd5Hex(byte[] bytes)
    {
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        String returnString = null;
        try
        {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte bytesTemp[] = digest.digest();
            char str[] = new char[16 * 2];
            int k = 0;
            for(int i = 0; i < 16; i++)
            {
                byte byteValue = bytesTemp[i];
                // The byte is sign-extended to an int before the shift, so the mask is needed.
                // 0xA5 (-91) becomes 0xFFFFFFA5, then >>> 4 and & 0xf give 10 ('a'), and the low
                // nibble gives 5, so "a5" is written.
                str[k++] = hexDigits[byteValue >>> 4 & 0xf];
                str[k++] = hexDigits[byteValue & 0xf];
            }
            returnString = new String(str);
        }
        catch(NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        // Null when the runtime has no MD5 algorithm, after the stack trace is printed.
        return returnString;
    }
}
