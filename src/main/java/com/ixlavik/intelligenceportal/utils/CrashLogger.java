/*
 * Writes diagnostic text to the app's log directories on mounted external storage.
 * saveExceptionToFile and appendInfoLog depend on logLevel and return at once while it is 2.
 * logCrash fills the shared deviceInfo map with app version and Build fields. saveCrashReport then
 * turns that map, the stack trace chain and a description into one report, sends it to
 * LogUtil.error and appends it to a timestamped crash file. Every file name takes its time from
 * formatNow.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.ixlavik.intelligenceportal.IpApplication;
import com.gardetia.storage.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class CrashLogger {

	private static int logLevel = 2;
	/**
	 * Time fields are joined with hyphens, so the formatted string can go straight into file
	 * names.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss");

	private static Map<String, String> deviceInfo = new HashMap<String, String>();

	private static String formatNow() {
		// SimpleDateFormat keeps mutable state, so callers on different threads share it only
		// under this lock.
		synchronized (dateFormat) {
			return dateFormat.format((Calendar.getInstance()).getTime());
		}
	}

	public static void saveExceptionToFile(Exception e, Class thisClass,
			String des) {
		e.getStackTrace();
		if (logLevel == 2) { // 日志级别为 2 时不写异常堆栈文件
			return;
		}

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String now = formatNow();
				String srdir = StoragePaths.getErrorLogDir(IpApplication
						.getInstance());
				// One file per call, named to the second; a second call within the same second
				// truncates and rewrites that file.
				File thisLog = new File(srdir + "/" + now + ".txt");

				PrintWriter printWriter = new PrintWriter(thisLog);

				printWriter.append("classname:" + thisClass.getName() + "\r\n");
				printWriter.append("package:" + thisClass.getPackage() + "\r\n");
				printWriter.append("description:" + des + "\r\n");
				e.printStackTrace(printWriter);
				printWriter.flush();
				printWriter.close();
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
	}

	public static void appendInfoLog(String title, Class thisClass, String des) {
		if (logLevel == 2) { // 日志级别为 2 时不写日志文件
			return;
		}

		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String now = formatNow();
				String srdir = StoragePaths.getErrorLogDir(IpApplication
						.getInstance());
				// One file per title and class, opened in append mode so each call adds one
				// timestamped line.
				File thisLog = new File(srdir + "/" + title + "_"
						+ thisClass.getName() + "_info.txt");
				FileWriter fWriter = new FileWriter(thisLog, true);

				fWriter.append("[" + now + "]");
				fWriter.append("classname:" + thisClass.getName() + "\t");
				fWriter.append("package:" + thisClass.getPackage() + "\t");
				fWriter.append("description:" + des + "\r\n");

				fWriter.flush();
				fWriter.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized because deviceInfo is one static map that is cleared and refilled on each call
	 * before saveCrashReport reads it.
	 */
	public static synchronized void logCrash(Exception ex, Context mContext,
			String content) {
		try {
			PackageManager pm = mContext.getPackageManager();
			deviceInfo.clear();
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				// Each declared field of Build is read as a static field; a field whose read or
				// toString fails is printed and skipped, and the rest are still collected.
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		CrashLogger.saveCrashReport(ex, content);
	}

	private static String saveCrashReport(Throwable ex, String descripion) {
		StringBuffer sbError = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sbError.append(entry.getKey() + "=" + entry.getValue() + "\r\n");

		}

		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);

		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// Each cause in the chain is printed in turn after the top-level trace.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		sbError.append(writer.toString());
		sbError.append("\r\ndescription:" + descripion);
		LogUtil.error("ERROR", sbError.toString());

		try {
			String filename = "crash_caughted_" + formatNow() + ".txt";
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {

				String srdir = StoragePaths.getCrashLogDir(IpApplication
						.getInstance());
				// The file name is appended straight onto the directory string, and the stream
				// opens in append mode.
				FileOutputStream fos = new FileOutputStream(srdir + filename,
						true);
				try {
					fos.write(sbError.toString().getBytes());
					fos.flush();
				} finally {
					fos.close();
				}

			}
			// The name is returned even when storage is not mounted and nothing was written; null
			// comes back only when writing throws.
			return filename;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
}
