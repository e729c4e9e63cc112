package com.mivaro.mobile.epa.kits.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Display helpers of the kits: masked names and logon ids, symbol filtering, dp to px.
 */
public final class FunctionUtil {
    private FunctionUtil() {
    }

    /** Keeps letters, digits, CJK characters and spaces. */
    public static String filterSpecialSymbol(String str) {
        return str == null ? null : str.replaceAll("[^\\p{L}\\p{N} ]", "");
    }

    /** "张三" gives "*三", "张三丰" gives "**丰". */
    public static String getFormatUserName(String name) {
        if (TextUtils.isEmpty(name) || name.length() < 2) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) {
            sb.append('*');
        }
        return sb.append(name.charAt(name.length() - 1)).toString();
    }

    /** A phone number keeps its first 3 and last 4 digits; an email keeps its first character and domain. */
    public static String getFormatLogonId(String logonId) {
        if (TextUtils.isEmpty(logonId)) {
            return logonId;
        }
        int at = logonId.indexOf('@');
        if (at > 0) {
            return logonId.charAt(0) + "***" + logonId.substring(at);
        }
        if (logonId.length() >= 11) {
            return logonId.substring(0, 3) + "****" + logonId.substring(logonId.length() - 4);
        }
        return logonId;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
