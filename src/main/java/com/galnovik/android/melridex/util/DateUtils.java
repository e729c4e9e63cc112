/*
 * Formats an epoch-millisecond time with a SimpleDateFormat pattern, using the default locale and
 * time zone.
 */
package com.galnovik.android.melridex.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    // 按指定格式格式化时间，失败时返回空字符串
    public static String formateDate(long time, String style) {
        String longTime;
        try {
            Date date = new Date(time);
            // An invalid pattern throws IllegalArgumentException here; it is logged and turned
            // into "".
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(style);
            longTime = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            MLog.e(Utils.class.getSimpleName(),
                    " toDate error " + e.getMessage());
            longTime = "";
        }
        return longTime;
    }
}
