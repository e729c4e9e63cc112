/*
 * Computes an MD5 digest of a string and returns it as 32 lowercase hex characters. The text is
 * encoded with the given charset, or with the platform default when charset is empty.
 */
package com.ixlavik.intelligenceportal.utils.sign;

import java.security.MessageDigest;

/**
 * Md5 摘要生成
 *
 */

public final class Md5Util {

    /** 列出 0123456789abcdef 十六个字符，构成转16进制字符串所需的一个数组索引表 */
    private final static String[] strDigits = { "0", "1", "2", "3", "4", "5",
            "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };

    /**
     * Each byte becomes two digits by splitting its unsigned value by 16. Example: byte -1 becomes
     * 255, which gives 15 and 15, so "ff".
     */
    private static String toHex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        int d1;
        int d2;
        for (int i = 0; i < b.length; i++) {
            d1 = b[i];
            if (d1 < 0) {
                d1 += 256;
            }
            d2 = d1 / 16;
            d1 = d1 % 16;
            buf.append(strDigits[d2] + strDigits[d1]);
        }
        return buf.toString();
    }

    /**
     * 生成MD5的摘要内容.
     *
     * @param psin 要进行Md5计算的明文
     * @param charset 要进行Md5计算的明文的编码
     * @return 一个32位的Md5摘要串
     */
    public static String md5(String psin, String charset) {
        String result = null;
        try {

            // Because result already holds the input here, a failure later in the try returns the
            // input text unchanged, as with an unknown or null charset. A null psin fails on this
            // line and returns null.
            result = new String(psin);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            if ("".equals(charset))
                result = toHex(md5.digest(result.getBytes()));
            else
                result = toHex(md5.digest(result.getBytes(charset)));
        } catch (Exception ex) {
        }

        return result;
    }

};
