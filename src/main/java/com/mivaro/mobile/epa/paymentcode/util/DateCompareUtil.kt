/*
 * Compares or subtracts two timestamps written in different patterns: the first argument is parsed
 * as a dashed date and time with colons, the second as a compact digits-only form, so the two
 * arguments are not interchangeable.
 */
package com.mivaro.mobile.epa.paymentcode.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateCompareUtil {
    /**
     * 时间工具类 判断两个时间大小
     */
    fun isFirstAfterSecond(str1: String, str2: String): Boolean {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE)
        val dateFormat2 = SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINESE)
        var start: Date? = null
        var end: Date? = null
        try {
            start = dateFormat.parse(str1)
            // If either string fails to parse, its Date stays null and the method falls through to
            // return false.
            end = dateFormat2.parse(str2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (start != null && end != null) {
            return start!!.time > end!!.time
        }
        return false
    }

    /**
     * 计算两个时间的差值（毫秒），解析失败返回Long.MAX_VALUE
     */
    fun diffMillis(str1: String, str2: String): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINESE)
        val dateFormat2 = SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINESE)
        var start: Date? = null
        var end: Date? = null
        try {
            start = dateFormat.parse(str1)
            end = dateFormat2.parse(str2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        if (start != null && end != null) {
            // Both formats use the default time zone, so it cancels out; two strings ten seconds
            // apart give 10000, and a parse failure gives the Long.MAX_VALUE sentinel instead.
            return start!!.time - end!!.time
        }
        return java.lang.Long.MAX_VALUE
    }
}
