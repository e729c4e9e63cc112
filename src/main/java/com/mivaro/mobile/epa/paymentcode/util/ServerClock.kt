/*
 * Estimates server time by storing a server timestamp in seconds together with the device's
 * elapsed realtime at that moment, then adding the time that has elapsed since. Until
 * setServerSeconds is called, the current time comes from the device clock minus an offset stored
 * in ServerTimeStore. Output is always formatted as yyyyMMddHHmmss in GMT+8.
 */
package com.mivaro.mobile.epa.paymentcode.util

import android.os.SystemClock
import com.mivaro.mobile.epa.kits.utils.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ServerClock {
    /**服务器时间（秒）*/
    private var serverSeconds: Long = 0
    private var elapsedBaseMillis: Long = 0
    private var dateFormat: SimpleDateFormat? = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)

    /**获取服务器时间*/
    fun getServerSeconds(): Long = serverSeconds

    // 记录服务器时间（秒）及此刻的开机时长
    fun setServerSeconds(serverSeconds: Long) {
        ServerClock.serverSeconds = serverSeconds
        // Elapsed realtime is unaffected by changes to the wall clock, so later readings measure
        // true elapsed time.
        this.elapsedBaseMillis = SystemClock.elapsedRealtime()
    }

    /**获取当前时间的字符串值*/
    fun getCurrentTimeString(): String {
        val elapsedRealTimeMills = SystemClock.elapsedRealtime()
        // For example, serverSeconds 1000 set when elapsed realtime was 5000 ms and read at 8000
        // ms gives 1003000 ms.
        val tmpDate = Date(serverSeconds * 1000 + (elapsedRealTimeMills - this.elapsedBaseMillis))
        if (0L == serverSeconds) {
            val deltaT = ServerTimeStore.getDeltaT()
            val localMillis = System.currentTimeMillis() - deltaT
            return formatDate(dateFormat, Date(localMillis))
        }
        return formatDate(dateFormat, tmpDate)
    }

    /**服务器时间转换样式*/
    @Synchronized
    fun formatDate(sdf: SimpleDateFormat?, date: Date?): String {
        // Synchronized because the shared SimpleDateFormat is not thread-safe and its time zone is
        // swapped for the call; the original zone is restored afterwards.
        if (sdf == null || date == null) {
            return ""
        }
        var dateStr = ""
        val oldTimeZone = sdf.getTimeZone()
        // 固定按东八区格式化
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"))
        try {
            dateStr = sdf.format(date)
        } catch (e: Exception) {
            LogUtils.logException(e)
        }
        sdf.setTimeZone(oldTimeZone)
        LogUtils.i("dateStr", dateStr)
        return dateStr
    }

}
