/*
 * Keeps a server-based clock for payment codes. setTimeFromResponse records the server time
 * together with the boot-relative clock at that moment. paymentCodeCurrentTime later adds the time
 * elapsed since then and formats the result in GMT+8. setTimeFromResponse must run first for the
 * server time to be used; until then the getter falls back to the system clock.
 */
package com.mivaro.mobile.epa.paymentcode.utils

import com.mivaro.mobile.epa.paymentcode.util.ServerTimeStore
import android.os.SystemClock
import com.mivaro.mobile.epa.kits.utils.LogUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * <p><b>PaymentCodePay</b><p>
 * <p>
 * 功能描述：校时工具类
 * </p>
 *
 */
object PaymentCodeTimeSyncUtils {
    /**
     * 服务器返回的时间的时间戳(秒)
     */
    var timeResponse: Long = 0
    /**
     * 收到服务器返回报文时，手机开机到现在的时间（毫秒）
     */
    private var elapsedRealtime: Long = 0
    private var dateFmYMDHMS = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE)

    /**
     * 输入服务器返回的时间，记录服务器返回时间和手机开机到现在的时间。
     *
     * @param cacheDate
     */
    fun setTimeFromResponse(cacheDate: Long) {
        timeResponse = cacheDate
        // elapsedRealtime counts from boot and is not changed when the wall clock is reset, so the
        // offset added later is not affected by such changes.
        elapsedRealtime = SystemClock.elapsedRealtime()
    }

    /**
     * 支付码使用的当前时间
     *
     * @return
     */
    val paymentCodeCurrentTime: String
        get() {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // For example, a timeResponse of 1000 seconds stored at elapsedRealtime 5000 ms and
            // read at 8000 ms gives 1,000,000 + 3000 = 1,003,000 ms.
            var currentTime = Date(timeResponse * 1000 + (elapsedRealtime - this.elapsedRealtime))
            //如果timeResponse=0,则使用系统时间减去时间差
            if (0L == timeResponse) {
                val systemdeltaTime = ServerTimeStore.getDeltaT()
                val system = System.currentTimeMillis() - systemdeltaTime
                currentTime = Date(system)
            }
            return formatDateToChineseTimeZone(
                dateFmYMDHMS,
                currentTime
            )
        }

    /**
     * 格式化时间为东八区时间
     *
     * @param sdf
     * @param date
     * @return
     */
    @Synchronized
    fun formatDateToChineseTimeZone(sdf: SimpleDateFormat?, date: Date?): String {
        // Synchronized because it changes the time zone of a shared SimpleDateFormat and restores
        // it afterwards. Returns "" when either argument is null or formatting throws.
        var result = ""
        if (sdf != null && date != null) {
            //保存原时区
            val oldTimeZone = sdf.timeZone
            //将当前时区改为中国+8
            sdf.timeZone = TimeZone.getTimeZone("GMT+8")
            try {
                result = sdf.format(date)
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
            //重置时区
            sdf.timeZone = oldTimeZone
            LogUtils.i("dateStr", result)
        }
        return result
    }
}
