package com.ixlavik.intelligenceportal.activity.pronunciation;

/**
 * Base64 text of a byte array, on one line (no wrapping), as the image uploads of this package
 * and of cardscan send it.
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
