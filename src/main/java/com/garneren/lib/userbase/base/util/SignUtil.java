package com.garneren.lib.userbase.base.util;

import java.util.Locale;

public final class SignUtil {
    private SignUtil() {
    }

    /** The x-api-sign header value of a request body text. */
    public static String sign(String text) {
        return HashUtils.hash(text).toLowerCase(Locale.US);
    }
}
