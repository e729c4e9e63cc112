/*
 * Measures and clears app storage by walking directories recursively and summing file lengths.
 * clearCacheIfExceeded adds the lengths of two database files to the ixlavik tree; past a 20 MB
 * limit it empties that tree's files and calls DataUtil.delCache. getCacheSizeText reports the
 * tree plus the app cache directory in megabytes. deleteFilesIn removes only the top-level entries
 * of a directory.
 */
package com.ixlavik.intelligenceportal.utils;

import android.content.Context;

import com.ixlavik.intelligenceportal.db.DataHelper;
import com.ixlavik.intelligenceportal.db.DataUtil;
import com.ixlavik.intelligenceportal.db.ReservationDataHelper;
import com.ixlavik.intelligenceportal.net.Cache;

import java.io.File;
import java.math.BigDecimal;

public final class CacheUtils {
	/**
	 * dir must be a listable directory: listFiles returns null otherwise and the loop then throws,
	 * and both callers catch that.
	 */
	private static long getDirSize(File dir) throws Exception {
		long size = 0;
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				size += getDirSize(files[i]);
			} else {
				size += files[i].length();
			}
		}
		return size;
	}

	public static boolean clearCacheIfExceeded(Context context) {
		// 20 × 1024 × 1024 = 20,971,520 bytes across the ixlavik tree and both database files.
		final long MAX_CACHE_SIZE = 20 * 1024 * 1024;
		try {
			long sFiles = 0;
			File file = new File(AppFileUtils.getIxlavikDir());
			if (file.exists()) {
				sFiles += getDirSize(file);
			}
			DataUtil.GetInstance().getDao(context, Cache.class);
			DataHelper dh = new DataHelper(context);
			dh.getWritableDatabase();
			dh.close();

			// Each helper is opened for writing and closed before the two database lengths are
			// read; File.length gives 0 for a file that does not exist.
			ReservationDataHelper reDh = new ReservationDataHelper(context);
			reDh.getWritableDatabase();
			reDh.close();
			long sDbFiles = context.getDatabasePath("reservation.db").length();
			long sDbCenter = context.getDatabasePath("ipOrmlite.db").length();
			if (sFiles + sDbFiles + sDbCenter > MAX_CACHE_SIZE) {
				// Deletes only the files under the ixlavik directory and keeps its folders.
				// Returns true only when the limit was exceeded. Errors return false.
				deleteRecursively(new File(AppFileUtils.getIxlavikDir()));
				DataUtil.GetInstance().delCache(context);
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getCacheSizeText(Context context) {
		String cacheSize = "0";
		try {
			long sFiles = 0;
			File file = new File(AppFileUtils.getIxlavikDir());
			if (file.exists()) {
				sFiles += getDirSize(file);
			}

			// The app's cache directory counts with everything under it.
			long sCacheFiles = getDirSize(context.getCacheDir());

			// Example: 1,572,864 bytes / 1024 / 1024 = 1.5, rounded half-up to two places, gives
			// "1.50 M"; any exception leaves "0 M".
			cacheSize = new BigDecimal((sFiles + sCacheFiles) / 1024.0F / 1024.0F).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cacheSize + " M";
	}

	public static void deleteRecursively(File dirFiles) {
		if (!dirFiles.exists()) {
			return;
		}
		File[] files = dirFiles.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				deleteRecursively(files[i]);
			} else {
				if (files[i].exists()) {
					files[i].delete();
				}
			}
		}
	}

	public static void clearAppFiles(Context context) {
		File fileDir = context.getFilesDir();
		deleteFilesIn(fileDir);

	}

	/**
	 * Only direct children are deleted; File.delete fails on a non-empty directory, so nested
	 * folders with content remain. Null, missing or non-directory input returns at once.
	 */
	public static void deleteFilesIn(File fileDir) {
		if (fileDir == null || !fileDir.exists() || !fileDir.isDirectory()) {
			return;
		}
		File[] files = fileDir.listFiles();
		for (File f : files) {
			f.delete();
		}
	}

}
