package com.melridex.client;

/**
 * Base64 text of bytes and back, without line breaks.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
