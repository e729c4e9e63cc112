/*
 * Holds process-wide constants and mutable strings, plus helpers for the saved ad picture path and
 * for cache file paths. Every static field is set when the class is first touched, so the first
 * access to any member also runs the device-id lookup, the MD5 hashes and the encryption call
 * below.
 */
package com.ixlavik.intelligenceportal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AdCacheUtil;
import com.ixlavik.intelligenceportal.utils.CryptoUtil;

import examples.MD5;

import java.io.File;

public final class AppConstants {
	/**
	 * Read once during class initialization, so the application instance must exist before this
	 * class is first used.
	 */
	public static final String deviceKey = ""
			+ IpApplication.getInstance().getDeviceId_2();
	public static final String sessionLoginKey = MD5
			.getMD5("sessionloginkey");
	public static final String passwordHash = MD5.getMD5("password");
	public static final String password3Hash = MD5.getMD5("password3");
	public static final String password4Hash = MD5.getMD5("password4");
	public static final String encryptedEmpty = CryptoUtil.encrypt("");
	public static String uploadUrl = "http://203.0.113.14:8080/znmh_FEP/commons/upload.action";
	public static String uploadPicUrl = "http://203.0.113.40:8081/znmh_FEP/commons/uploadPicXianXia.action";
	public static String firstEmptyValue = "";
	public static String secondEmptyValue = "";
	public static String secondRuntimeValue;
	public static String thirdEmptyValue = "";
	public static String firstRuntimeValue;
	public static String fourthEmptyValue = "";
	public static String fifthEmptyValue = "";
	public static String sixthEmptyValue = "";

	public static void setAdPicDownload(Context context, String adPicdownload) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		// Saved in the private data file under ad_picdownload, which getAdPicDownload reads back.
		editor.putString("ad_picdownload", adPicdownload);
		editor.commit();
	}

	public static String getAdPicDownload(Context context) {
		// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same private file the
		// setter writes; it returns an empty string until a path has been saved.
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		String adPicdownload = sharePre.getString("ad_picdownload", "");
		return adPicdownload;
	}

	public static String buildFilePath(String fileName) {
		// For example, the file name a.jpg yields the cache directory, then the platform
		// separator, then a.jpg.
		String returnValue = AdCacheUtil.cacheDir
				+ File.separator + fileName;
		return returnValue;
	}
}
