/*
 * Stores and reads integers in the private shared-preferences file "lzPaySdk" through
 * PaySdk.context, which must be set before either call.
 */
package com.daldetro.lzpaysdk.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.daldetro.lzpaysdk.PaySdk;

public final class PrefsHelper {

    @SuppressLint("ApplySharedPref")
    public static void putInt2(String key, int value) {
        // commit writes synchronously and blocks until the value is saved, which is why the lint
        // warning about apply is suppressed.
        PaySdk.context.getSharedPreferences("lzPaySdk", Context.MODE_PRIVATE)
                .edit()
                .putInt(key, value)
                .commit();
    }

    public static int getInt2(String key) {
        // A missing key reads as 0, so a stored 0 and no stored value look the same.
        return PaySdk.context.getSharedPreferences("lzPaySdk", Context.MODE_PRIVATE)
                .getInt(key, 0);
    }

}
