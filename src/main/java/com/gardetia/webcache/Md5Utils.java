/*
 * Turns the MD5 digest of a byte array into a 32-character lowercase hex string, or null if MD5 is
 * unavailable.
 */
package com.gardetia.webcache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Utils {

    public static String md5Hex(byte[] bytes) {
        String retStr = null;
        char hexDigits[] =   {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bytes);
            byte[] tmp = md.digest();
            char[] str = new char[16 * 2];
            int k = 0;

            for(int i = 0; i < 16; ++i) {
                byte byte0 = tmp[i];
                // The byte is sign-extended to int, so masking with 15 after the shift keeps only
                // its high nibble; 0xAB gives a then b.
                str[k++] = hexDigits[byte0 >>> 4 & 15];
                str[k++] = hexDigits[byte0 & 15];
            }
            retStr = new String(str);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return retStr;

    }
}
