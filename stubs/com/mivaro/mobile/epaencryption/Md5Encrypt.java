package com.mivaro.mobile.epaencryption;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the SDK maker's digest helper (not served by any registry): MD5 as lower-case hex.
 */
public final class Md5Encrypt {
    private Md5Encrypt() {
    }

    public static String getMD5HexStr(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
