/*
 * Holds shared SimpleDateFormat patterns as static fields. formatWithMillis is the class's one
 * method and uses the millisecond pattern, which MediaUtil relies on for capture file names.
 */
package com.mivaro.epafusion.cookie;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtil {
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");
    static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static SimpleDateFormat dashDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    static SimpleDateFormat minSecFormat = new SimpleDateFormat("mm:ss");
    private static SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    static SimpleDateFormat millisFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");

    /**
     * A null date means the current time. The output is 17 digits: four for the year, then two
     * each for month, day, hour, minute and second, then three for milliseconds.
     */
    public static String formatWithMillis(Date date) {
        if (date == null) {
            date = new Date();
        }

        return millisFormat.format(date);
    }
}
