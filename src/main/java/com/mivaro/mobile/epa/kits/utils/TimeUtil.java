/*
 * Formats and parses dates through shared static SimpleDateFormat patterns, converting between
 * millisecond timestamps, Date objects and strings in several layouts, and splits millisecond
 * spans into hours, minutes and seconds. SimpleDateFormat keeps mutable state, so each method that
 * touches a shared formatter is static synchronized and takes the class lock. The span and
 * same-day helpers touch no formatter and are not synchronized. Each parsing helper reads one
 * pattern and writes another, and on failure it returns a fallback value rather than throwing.
 */
package com.mivaro.mobile.epa.kits.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {
	/**
	 * These formatters are public, so code outside this class that uses them directly does not
	 * hold the class lock that the synchronized methods take.
	 */
	public static final SimpleDateFormat dateFYMD = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final SimpleDateFormat dateFm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final SimpleDateFormat dateFmA = new SimpleDateFormat("HH:mm");
	public static final SimpleDateFormat dateFmYMDHMS = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final SimpleDateFormat dateFmMin = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final SimpleDateFormat dateFmName = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	public static final SimpleDateFormat timeFm = new SimpleDateFormat("mm:ss");
	public static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	public static final SimpleDateFormat dateYmd = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat dateyMdhms = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	public synchronized static String currentTime() {
		return dateFm.format(new Date()).toString();
	}

	public synchronized static String currentTimeToYMDHMS() {
		return dateFmYMDHMS.format(new Date()).toString();
	}

	/**
	 * 判断是否是同一天
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isSameDay(long time1, long time2) {

		// Both calendars use the default time zone, so two instants count as one day only when
		// their local year, month and day of month all match.
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);

		boolean isSameYear = c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
		boolean isSameMonth = c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
		boolean isSameDay = c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);

		return isSameYear && isSameMonth && isSameDay;

	}
	public synchronized static String currentTimeByHour() {
		return dateFmA.format(new Date()).toString();
	}

	/**
	 * Only minutes and seconds are printed, so hours wrap: 125000 ms and 3725000 ms both give
	 * "02:05" in a time zone with a whole-hour offset.
	 */
	public synchronized static String formatForSecond(long time) {
		return timeFm.format(time);
	}

	public synchronized static String formatTime(long time) {
		return dateFm.format(time);
	}
	
	public synchronized static String formatTimeForFileName(long time) {
		return dateFmName.format(time);
	}

	public synchronized static String formatTimeForMinute(long time) {
		return dateFmMin.format(time);
	}

	public synchronized static String formatTimeForMinute(String time) {
		String dataStr = "";
		try {
			dataStr = dateFmMin.format(dateFm.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dataStr;
	}

	/**
	 * A string that does not match "yyyy-MM-dd HH:mm:ss" gives 0, so a failed parse looks the same
	 * as the epoch itself.
	 */
	public synchronized static long getTime(String time) {
		long dataStr = 0;
		try {
			dataStr = dateFm.parse(time).getTime();
		} catch (ParseException e) {
		}
		return dataStr;
	}

	public synchronized static String formatToYMD(String dateStr) {
		String returnStr = "";
		try {
			returnStr = dateFYMD.format(dateFm.parse(dateStr));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return returnStr;
	}

	/**
	 * Any exception is logged and turns into an empty string, as in the two converters below.
	 */
	public synchronized static String formatDate(String date) {
		String returnDate = "";
		try {
			returnDate = simpleDateFormat.format(dateFm.parse(date));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return returnDate;
	}

	public synchronized static String formatDateToFM(String date) {
		String returnDate = "";
		try {
			returnDate = dateFm.format(dateFmYMDHMS.parse(date));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return returnDate;
	}

	public synchronized static String formatYmdDate(String date) {
		String returnDate = "";
		try {
			returnDate = dateFYMD.format(dateYmd.parse(date));
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return returnDate;
	}

    /**
     * The Date is created before the parse, so bad input returns the time of the call rather than
     * null.
     */
    public synchronized static Date formatyMdhms(String date) {
        Date returnDate = new Date();
        try {
            returnDate = dateyMdhms.parse(date);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return returnDate;
    }

	/**
	 * 	转换成xx时xx分xx秒
	 * @param timeMillis
	 * @return
	 */
	public static String formatTimeMillisToCountDown(long timeMillis) {
		// Each step subtracts the larger units already taken, and days are computed but not
		// printed: 90061000 ms gives day 1, leave1 3661000, hour 1, minutes 1, seconds 1, and the
		// text "01时01分01秒".
		long day = timeMillis / (24 * 60 * 60 * 1000);
		long leave1 = timeMillis - (day * 24 * 60 * 60 * 1000);
		long hour = leave1 / (60 * 60 * 1000);
		long leave2 = timeMillis - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000);
		long minutes = leave2 / (60 * 1000);
		long leave3 = leave2 - (minutes * 60 * 1000);
		long seconds = leave3 / 1000;
		return (hour<10?"0" + hour:String.valueOf(hour)) + "时"
				+ (
				minutes<10?"0" + minutes:String.valueOf(minutes)) + "分"
				+ (seconds<10?"0" + seconds:String.valueOf(seconds)) + "秒";
	}

	/**
	 * 	毫秒转换成时分秒
	 * @param startTime
	 * @param enTime
	 * @return
	 */
    public static long[] parseTimeSpan(long startTime, long enTime) {
		// 将两个时间之间的毫秒差转换成其所代表的时、分、秒，以数组形式返回
		long[] timeResult = new long[3];
		// If enTime is earlier than startTime, the parts come out zero or negative, because long
		// division truncates toward zero.
		long timeMillis = enTime - startTime;
		long day = timeMillis / (24 * 60 * 60 * 1000);
		long leave1 = timeMillis - (day * 24 * 60 * 60 * 1000);
		long hour = leave1 / (60 * 60 * 1000);
		long leave2 = timeMillis - (day * 24 * 60 * 60 * 1000) - (hour * 60 * 60 * 1000);
		long minutes = leave2 / (60 * 1000);
		long leave3 = leave2 - (minutes * 60 * 1000);
		long seconds = leave3 / 1000;
		timeResult[0] = hour;
		timeResult[1] = minutes;
		timeResult[2] = seconds;
		return timeResult;// 返回数组，存入hour(小时)，minutes(分钟)，seconds(秒)
	}

	public synchronized static String getHourMinuteByDate(long time) {
		return dateFmA.format(time).toString();
	}

	/**
	 * Switches the caller's formatter to GMT+8 for one format call, then puts back its earlier
	 * zone. A null format or date gives an empty string.
	 */
	public synchronized static String formatDateToChineseTimeZone(SimpleDateFormat format, Date date) {
		if (format == null || date == null) {
			return "";
		}

		TimeZone tz = format.getTimeZone();
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateStr = "";
		try {
			dateStr = format.format(date);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		// The restore step runs after the try block, so the original zone is set back even when
		// formatting throws.
		format.setTimeZone(tz);
		LogUtils.i("dateStr", dateStr);
		return dateStr;
	}

}
