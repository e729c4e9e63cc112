/*
 * Compares a time in "yyyy-MM-dd HH:mm:ss" form with one in "yyyyMMddHHmmss" form, both parsed in
 * the default time zone. isDateOneBigger tells whether the first is later, and dateGap returns the
 * difference in milliseconds.
 */
package com.mivaro.mobile.epa.paymentcode.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PaymentDateUtil {
    //传入服务器系统时间和手机当前系统时间
    fun isDateOneBigger(str1: String, str2: String): Boolean {
        val d1: Date?
        val d2: Date?
        val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
        val simpleDateFormat2 = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)
        try {
            d1 = simpleDateFormat1.parse(str1)
            d2 = simpleDateFormat2.parse(str2)
            if (d1 != null && d2 != null) {
                // For example, a first time ten seconds after the second gives 10000 and so true.
                // Equal times give 0 and so false, and any parse failure gives false.
                val diff = d1.time - d2.time
                return diff > 0
            }
            return false
        } catch (e: ParseException) {
            e.printStackTrace()
            return false
        }

    }

    //传入服务器系统时间和手机当前系统时间
    fun dateGap(str1: String, str2: String): Long {
        val d1: Date?
        val d2: Date?
        val simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
        val simpleDateFormat2 = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)
        try {
            d1 = simpleDateFormat1.parse(str1)
            d2 = simpleDateFormat2.parse(str2)
            if (d1 != null && d2 != null) {
                // The result is positive when str1 is later. Long.MAX_VALUE is returned when
                // either string cannot be parsed.
                return d1.time - d2.time
            }
            return Long.MAX_VALUE
        } catch (e: ParseException) {
            e.printStackTrace()
            return Long.MAX_VALUE
        }

    }
}
