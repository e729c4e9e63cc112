/*
 * Holds small static helpers: null-tolerant string comparison, masking of phone, email and name
 * for display (handed to FunctionUtil), and dp-to-pixel conversion.
 */
package com.mivaro.mobile.epa.logonrisk.utils;

import android.content.Context;

import com.mivaro.mobile.epa.kits.utils.FunctionUtil;

/**
 *
 *字符串帮助类
 */

public class LRStringUtils {

    /**
     * A null first argument always gives false, even when both are null.
     */
    public static boolean equals(String str1, String str2) {
        return str1 != null && str1.equals(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return str1 != null && str1.equalsIgnoreCase(str2);
    }

    /**
     * 用户手机或邮箱格式化显示
     *
     * @param phoneNumber 手机号或邮箱
     */
    public static String maskPhone(String phoneNumber) {
        return getFormatPhoneNumber(phoneNumber);
    }

    public static String maskName(String name) {
        return FunctionUtil.getFormatUserName(name);
    }

    /**
     * 用户手机或邮箱格式化显示
     *
     * @param phoneNumber 手机号或邮箱
     */
    public static String getFormatPhoneNumber(String phoneNumber) {
        return FunctionUtil.getFormatLogonId(phoneNumber);
    }

    /**
     * dip 转换 px
     *
     * @param dpValue dip值
     * @return px值，context为空时返回0
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null) {
            return 0;
        }
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values; for example,
        // 48 dp at density 2.0 gives 96.5, which becomes 96.
        return (int) (dpValue * scale + 0.5f);
    }

}
