/*
 * Builds a query-style string from a sorted parameter map and returns its SHA-1 digest as 40
 * lowercase hex characters. signParams joins the entries in the map's key order, and sha1Hex
 * hashes the UTF-8 bytes.
 */
package com.ixlavik.intelligenceportal.utils.sign;

import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

public final class Sha1Signer {

    /** 按参数顺序拼接后计算 SHA1 签名 */
    public static String signParams(SortedMap<String, String> params) throws Exception {

        // Entries follow the map's sort order, so a TreeMap of b=2 and a=1 yields "a=1&b=2" once
        // the trailing "&" is cut. An empty map leaves no "&", and substring(0, -1) then throws.
        StringBuffer sb = new StringBuffer();
        Set es = params.entrySet();
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            String v = (String) entry.getValue();
            sb.append(k + "=" + v + "&");
        }
        String str = sb.substring(0, sb.lastIndexOf("&"));
        return sha1Hex(str);

    }

    private static String sha1Hex(String strSrc) {
        // Returns null for null or empty input, and also when hashing fails.
        if (null == strSrc || strSrc.length() == 0) {
            return null;
        }

        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(strSrc.getBytes("UTF-8"));
            byte[] bts = md.digest();
            int j = bts.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byteValue = bts[i];
                // Writes the high nibble and then the low nibble of each byte. Masking after >>>
                // drops the sign bits. Example: byte 0xA5 gives 'a' then '5'.
                str[k++] = hexDigits[byteValue >>> 4 & 0xf];
                str[k++] = hexDigits[byteValue & 0xf];
            }
            return new String(str);
        } catch (Exception e) {

        }
        return null;
    }

}
