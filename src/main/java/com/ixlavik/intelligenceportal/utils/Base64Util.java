package com.ixlavik.intelligenceportal.utils;

import android.util.Base64;

/** Base64 of pictures and files the app sends or saves (no line breaks). */
public final class Base64Util {

    private Base64Util() {
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
