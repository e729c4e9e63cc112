package com.ixlavik.intelligenceportal.utils;

/** The older name of CipherUtil's encryption, kept for its callers. */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String encrypt(String data, String key) {
        return CipherUtil.encrypt(data, key);
    }
}
