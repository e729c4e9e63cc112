/*
 * Holds the app's process-wide state as public static fields, with no methods. Identity fills it
 * in during login: it builds the shared API client once and then reads and replaces the device,
 * system and server info held here. Later code uses whatever values are current. The cxt field
 * must be set before Identity.isLogin runs, because that method reads it directly.
 */
package com.galnovik.android.melridex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.model.SystemInfo;
import com.galnovik.android.melridex.model.SystemNotify;
import com.melridex.client.MelridexAPI;
import com.melridex.client.session.AuthSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MelridexContext {

	public static boolean SystemInitialized = false;
	public static int SDK_INT = Build.VERSION.SDK_INT;
	
	public static Context cxt;

	public static MyApplication application;
	public static MediaPlayer mMedia;
	/**
	 * Created only when null, by Identity.buildSession, so every later Identity reuses the same
	 * client and its server settings.
	 */
	public static MelridexAPI<AuthSession> mApi;

	public static String sharedPath;

	public static Integer[] DEFAULT_SMILEY_RES_IDS;
	public static String[] mSmileyTexts;
	
	public static int userType = 2;
	public static Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	/**
	 * Replaced by a fresh object from stored account data on login, then updated in place from the
	 * server's account reply.
	 */
	public static DeviceInfo mDevice = new DeviceInfo();
	public static SystemInfo mSystemInfo = new SystemInfo();
	public static ServerInfo mServerInfo = new ServerInfo();
	public static SystemNotify mSystemNotify = new SystemNotify();
	
	public static String message = null;
	
	/** set if thread can working or not **/
	public static boolean threadIsable = true;
	/**
	 * Identity.accountSuccess clears this list and sets it to null once a main server bean exists.
	 */
	public static ArrayList<ServerBean> deviceList = null;
	/**
	 * When true, Identity.accountSuccess calls upDevices, and so does a network status of 1.
	 */
	public static boolean logout = false;

	public static boolean uploadStop = false;
	public static boolean appdataLoaded = false;

	public static int contact_permission = 0;
	
}
