package com.mivaro.mobile.epa.kits.utils;

/**
 * String checks of the kits.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** True for null, "" and the text "null". */
    public static boolean isEmptyOrNull(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }
}
