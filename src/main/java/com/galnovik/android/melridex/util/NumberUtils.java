package com.galnovik.android.melridex.util;

/**
 * Number checks.
 */
public class NumberUtils {

    private NumberUtils() {
    }

    /** True for a non-empty run of digits. */
    public static boolean isNumeric(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
