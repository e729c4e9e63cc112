/*
 * Converts between epoch milliseconds, Date objects and text in a fixed set of patterns, using
 * SimpleDateFormat instances that are static and shared by every caller. String-to-string
 * conversions parse with one formatter and format the result with another. When parsing fails,
 * each method logs and returns its own fallback: an empty string, 0, null or the current time. The
 * duration helpers drop whole days from a millisecond count and split the rest into hours, minutes
 * and seconds. Most methods are static synchronized, which serializes them on the class lock
 * around the shared formatters; the cookie and yyyyMMddHHmmssSSS helpers are not synchronized.
 */
package com.mivaro.mobile.epa.NetworkKits.net.other;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class TimeUtil {
    /**
     * The formatters without an explicit Locale or TimeZone use the JVM default locale and default
     * time zone for both parsing and formatting.
     */
    static SimpleDateFormat dateFYMD = new SimpleDateFormat("yyyy-MM-dd");
    static SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    static SimpleDateFormat dateFmFrac = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
    static SimpleDateFormat dateFmA = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat dateFmYMDHMS = new SimpleDateFormat("yyyyMMddHHmmss");
    static SimpleDateFormat dateFmMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    static SimpleDateFormat dateFmName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
    static SimpleDateFormat timeFm = new SimpleDateFormat("mm:ss");
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5");
    static SimpleDateFormat dateYmd = new SimpleDateFormat("yyyyMMdd");
    static SimpleDateFormat dateyMdhms = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    static SimpleDateFormat dateMD = new SimpleDateFormat("MM-dd");
    /**
     * GMT format EEE, dd MMM yyyy HH:mm:ss z
     */
    static SimpleDateFormat dateGMT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);


    /**
     * Cookie GMT format EEE, dd-MMM-yy HH:mm:ss z
     */
    private static SimpleDateFormat dateCookieGMT = new SimpleDateFormat(
            "EEE, dd-MMM-yy HH:mm:ss z", Locale.US);

    /**
     * FTIS cookie GMT format EEE, dd-MMM-yyyy HH:mm:ss z
     */
    private static SimpleDateFormat dateFtisCookieGMT = new SimpleDateFormat(
            "EEE, dd-MMM-yyyy HH:mm:ss z", Locale.US);

    static {
        // Static initializers run in textual order, so this block sees both cookie formatters
        // already built and pins them to GMT. The OkHttp cookie formatter declared below, and
        // dateGMT, keep the default time zone for formatting.
        dateCookieGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
        dateFtisCookieGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * OkHttp cookie GMT format EEE, dd MMM yyyy HH:mm:ss z
     */
    private static SimpleDateFormat dateOkHttpCookieGMT = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);


    /**
     * Current time.
     *
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static synchronized String currentTime() {
        return dateFm.format(new Date()).toString();
    }

    //yyyyMMddHHmmss
    public static synchronized String currentTimeToYMDHMS() {
        return dateFmYMDHMS.format(new Date()).toString();
    }

    /**
     * Current time.
     *
     * @return HH:mm
     */
    public static synchronized String currentTimeByHour() {
        return dateFmA.format(new Date()).toString();
    }

    //mm:ss
    public static synchronized String formatForSecond(long time) {
        // The value is formatted as a point in time, so the minutes and seconds of the local clock
        // come out. For example, 125000 gives "02:05" when the default zone offset is a whole
        // number of hours; anything of an hour or more wraps around.
        return timeFm.format(time);
    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.
     */
    public static synchronized String formatTime(long milli) {
        return dateFm.format(milli);

    }

    /**
     * Formats as yyyy-MM-dd HH:mm:ss.S.
     */
    public static synchronized String formatTimeWithFractional(long milli) {
        return dateFmFrac.format(milli);

    }

    /**
     * Formats for use in a file name.
     */
    public static synchronized String formatTimeForFileName(long milli) {
        return dateFmName.format(milli);

    }

    public static synchronized String formatTimeForMinute(long millis) {
        return dateFmMin.format(millis);
    }

    public static synchronized String formatTimeForMinute(String timeStr) {
        String str = "";
        try {
            // The input must match yyyy-MM-dd HH:mm:ss; seconds are parsed and then dropped, and a
            // failed parse leaves the empty string.
            str = dateFmMin.format(dateFm.parse(timeStr));
        } catch (ParseException e) {
            LogUtils.logException(e);
        }
        return str;
    }

    /* yyyy-MM-dd HH:mm:ss to milliseconds, 0 if unparsable */
    public static synchronized long getTime(String timeStr) {
        long time;
        try {
            // Callers cannot tell a failed parse apart from the epoch instant itself, since both
            // give 0.
            time = dateFm.parse(timeStr).getTime();
        } catch (ParseException e) {
            time = 0;
        }
        return time;
    }

    /**
     * yyyy-MM-dd HH:mm:ss to yyyy-MM-dd
     */
    public static synchronized String formatToYMD(String longDate) {
        String str = "";
        try {
            str = dateFYMD.format(dateFm.parse(longDate));
        } catch (ParseException e) {
            LogUtils.logException(e);
        }
        return str;
    }

    /**
     * yyyy-MM-dd HH:mm:ss to a year/month/day date string
     */
    public static synchronized String formatDate(String date) {
        String mmdhhmm = "";
        try {
            mmdhhmm = simpleDateFormat.format(dateFm.parse(date));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return mmdhhmm;
    }

    /**
     * yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss
     */
    public static synchronized String formatDateToFM(String date) {
        String dateStr = "";
        try {
            dateStr = dateFm.format(dateFmYMDHMS.parse(date));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return dateStr;
    }

    /**
     * yyyyMMdd to yyyy-MM-dd
     */
    public static synchronized String formatYmdDate(String date) {
        String dateStr = "";
        try {
            dateStr = dateFYMD.format(dateYmd.parse(date));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return dateStr;
    }

    //yyyyMMddHHmmssSSS
    public static Date formatyMdhms(String date) {
        // Starts as the current time, so a failed parse returns "now" rather than null.
        Date date1 = new Date();
        try {
            date1 = dateyMdhms.parse(date);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date1;
    }

    /**
     * The input's zone designator decides the parsed instant, because parsing honours the parsed
     * zone. On failure the result is null.
     */
    public static synchronized Date formatGMTDate(String gmtDate) {
        Date date = null;
        try {
            date = dateGMT.parse(gmtDate);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date;
    }

    /**
     * Parses a cookie GMT string into a date.
     */
    public static Date formatCookieGMTStrToDate(String gmtDate) {
        Date date = null;
        try {
            date = dateCookieGMT.parse(gmtDate);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date;
    }

    /**
     * Parses an FTIS cookie GMT string into a date.
     */
    public static Date formatFtisCookieGMTStrToDate(String gmtDate) {
        // This pre-check needs ", dd-MMM-yyyy HH:mm:ss GMT" at the very end of the input, with a
        // four-digit year. Input that doesn't match returns null without being logged. The pattern
        // is compiled again on every call.
        Pattern p = Pattern.compile(", \\d{2}\\-[A-Za-z]{3}\\-\\d{4} \\d{2}:\\d{2}:\\d{2} GMT$");
        if (!p.matcher(gmtDate).find()) {
            return null;
        }
        Date date = null;
        try {
            date = dateFtisCookieGMT.parse(gmtDate);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date;
    }

    /**
     * Parses an OkHttp cookie GMT string into a date.
     */
    public static Date formatOkHttpCookieGMTStrToDate(String gmtDate) {
        // Same guard as the FTIS parser, except that the fields are separated by spaces instead of
        // hyphens.
        Pattern p = Pattern.compile(", \\d{2} [A-Za-z]{3} \\d{4} \\d{2}:\\d{2}:\\d{2} GMT$");
        if (!p.matcher(gmtDate).find()) {
            return null;
        }
        Date date = null;
        try {
            date = dateOkHttpCookieGMT.parse(gmtDate);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date;
    }

    /**
     * Formats a date as a cookie GMT string.
     */
    public static String formatCookieGMTDateToStr(Date date) {
        if (null == date) {
            return null;
        }
        String gmtDate = null;
        try {
            // The output uses a two-digit year in GMT, matching how the cookie parser above reads
            // it back.
            gmtDate = dateCookieGMT.format(date);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return gmtDate;
    }

    /**
     * Formats a date as an FTIS cookie GMT string.
     */
    public static String formatFtisCookieGMTDateToStr(Date date) {
        if (null == date) {
            return null;
        }
        String gmtDate = null;
        try {
            gmtDate = dateFtisCookieGMT.format(date);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return gmtDate;
    }

    public static String formatTimeMillisToCountDown(long sumMillis) {
        String strCountDown = null;

        // Whole days are discarded first, so only the time of day remains. The divisor 86,400,000
        // still fits in an int. For example, 90,000,000 ms (25 h) becomes 3,600,000, which is 01
        // hour.
        sumMillis %= (1000 * 60 * 60 * 24);

        int hour = (int) (sumMillis / (1000 * 60 * 60));
        sumMillis %= (1000 * 60 * 60);

        int minute = (int) (sumMillis / (1000 * 60));
        sumMillis %= (1000 * 60);

        int second = (int) (sumMillis / 1000);

        // Each part is padded to two digits, and a unit character follows each one. For example,
        // 3,725,000 ms gives hour 1, minute 2 and second 5, so the result is "01时02分05秒".
        String strHour = hour < 10 ? "0" + hour : String.valueOf(hour);
        String strMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
        String strSecond = second < 10 ? "0" + second : String.valueOf(second);

        strCountDown = strHour + "时" + strMinute + "分" + strSecond
                + "秒";
        return strCountDown;
    }


    /**
     * Checks whether two times fall on the same day.
     *
     * @param milli0 1970-1-1 00:00:00 GMT to dateA, in milliseconds
     * @param milli1 1970-1-1 00:00:00 GMT to dateB, in milliseconds
     * @return true if in same day
     */
    public static boolean isSameDay(long milli0, long milli1) {
        // Both calendars use the default time zone, so whether two instants share a day depends on
        // the device's zone.
        Calendar day0 = Calendar.getInstance();
        day0.setTimeInMillis(milli0);
        Calendar day1 = Calendar.getInstance();
        day1.setTimeInMillis(milli1);

        boolean isSameYear = day0.get(Calendar.YEAR) == day1.get(Calendar.YEAR);
        boolean isSameMonth = day0.get(Calendar.MONTH) == day1.get(Calendar.MONTH);
        // Year, month and day of month are all compared. Comparing the day of month alone would
        // let the same date in different months match.
        boolean isSamelDate = day0.get(Calendar.DATE) == day1.get(Calendar.DATE);

        return isSameYear && isSameMonth && isSamelDate;
    }

    public static long[] parseTimeSpan(long start, long end) {
        long[] timeSpans = new long[3];

        // The result is {hours, minutes, seconds} of end minus start, with days dropped by the
        // same modulo steps as the countdown formatter. For example, a span of 3,725,000 ms gives
        // {1, 2, 5}.
        long milliSecond_left = end - start;
        milliSecond_left %= (1000 * 60 * 60 * 24);

        int hour = (int) (milliSecond_left / (1000 * 60 * 60));
        milliSecond_left %= (1000 * 60 * 60);

        int minute = (int) (milliSecond_left / (1000 * 60));
        milliSecond_left %= (1000 * 60);

        int second = (int) (milliSecond_left / 1000);

        timeSpans[0] = hour;
        timeSpans[1] = minute;
        timeSpans[2] = second;

        return timeSpans;
    }

    /**
     * Formats as HH:mm.
     */
    public static synchronized String getHourMinuteByDate(long milli) {
        return dateFmA.format(milli).toString();
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss into a date.
     */
    public static synchronized Date formatDateFromString(String date) {
        // As with formatyMdhms, a failed parse returns the current time rather than null.
        Date date1 = new Date();
        try {
            date1 = dateFm.parse(date);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return date1;
    }

    /** yyyy-MM-dd HH:mm:ss to MM-dd */
    public static synchronized String formatYMDtoMd(String date) {
        String mmdd = "";
        try {
            // A year is parsed but not printed, so dates from different years give the same MM-dd.
            mmdd = dateMD.format(dateFm.parse(date));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return mmdd;
    }
}
