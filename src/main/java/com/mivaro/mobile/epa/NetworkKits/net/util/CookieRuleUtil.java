package com.mivaro.mobile.epa.NetworkKits.net.util;

/**
 * Which stored cookies may be sent: a name and value without separators or control characters.
 */
final class CookieRuleUtil {
    private CookieRuleUtil() {
    }

    static boolean checkCookie(String name, String value) {
        return valid(name) && valid(value);
    }

    private static boolean valid(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == ';' || c == '\r' || c == '\n' || c == 0x7f) {
                return false;
            }
        }
        return true;
    }
}
