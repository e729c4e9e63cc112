/*
 * Reports total device memory, preferring ActivityManager on API 16 and later and falling back to
 * parsing /proc/meminfo.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.kits.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryInfoUtils {


    /**
     * Takes the second whitespace-separated token of the first line, for example "MemTotal:
     * 3882164 kB" gives 3882164. Any read or parse failure is logged and yields 0.
     */
    private static long readTotalMemoryFromProc() {
        FileReader fileReader = null;
        String str = null;
        try {
	        fileReader = new FileReader("/proc/meminfo");
	        BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
	        str = bufferedReader.readLine().split("\\s+")[1];
	        bufferedReader.close();
        } catch (Exception e) {
        	LogUtils.logException(e);
        }

        if (!StringUtil.isEmptyOrNull(str)) {
        	try {
        		// Parsed as a float and rounded up before the cast, so a fractional token would be
        		// rounded up to the next whole number.
        		return (int) Math.ceil(Float.valueOf(str).floatValue());
        	} catch (Exception e) {
        		LogUtils.logException(e);
        	}
        }

        return 0;
    }

    /** 获取总内存  */
    @SuppressLint("NewApi")
	public static long getTotalMemory(Context context) {
       // context must be non-null. A null ActivityManager, or an API level below 16, uses the
       // /proc fallback instead.
       ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
       ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
       if (activityManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           activityManager.getMemoryInfo(memoryInfo);
           // totalMem is in bytes and is divided by 1000, so 4,000,000,000 bytes returns 4000000.
           return memoryInfo.totalMem / 1000L;
       }
       return readTotalMemoryFromProc();
    }
}
