/*
 * Finds, checks and launches HTML5 apps stored in per-app folders under the app's internal files
 * directory. A static cache keyed by id hands out managers. loadApp sets appHome and reads
 * MANIFEST.properties, and available, isAppExists, verifyMd5 and unzip read appHome directly, so
 * loadApp must run before them. The manifest gives the main page, version and key. startApp and
 * startPayApp open DroidHtml5 with the app id, product number and location as extras, and the
 * merchant URL from startPayApp goes into one static field shared by every manager.
 */
package com.galtaria.webserver.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.galtaria.webserver.utils.MD5Utils;
import com.galtaria.webserver.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.WeakHashMap;

/**
 * App 管理器，加载App，获取App信息等
 * 
 * 
 */
public final class AppManager {

	static final String TAG = "AppManager";
	/**
	 * App 目录
	 */
	private File appHome;
	/**
	 * AppId
	 */
	private String appId;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * App管理器 map
	 */
	private static WeakHashMap<String, AppManager> html5Managers = new WeakHashMap<String, AppManager>();
	/**
	 * 付款后返回的商户URL
	 */
	private static String backmerchanturl = "";
	/**
	 * Html5 文件主目录，相当于 appHome 的父级
	 */
	private File html5Home;

	/**
	 * App的清单配置文件(信息包括: 版本,主页,密钥)
	 */
	private Properties manifest;

	/**
	 * Manifest 配置中的版本Key
	 */
	public static final String PROPERTIES_KEY_VERSION = "VERSION";
	/**
	 * Manifest 配置中的密钥Key
	 */
	public static final String PROPERTIES_KEY_KEY = "KEY";
	/**
	 * Manifest 配置中的主页Key
	 */
	public static final String PROPERTIES_KEY_MAIN = "MAIN";
	/**
	 * Manifest 配置文件名
	 */
	public final static String PROPERTIES_FILE_NAME = "MANIFEST.properties";

	/**
	 * 获取 AppManager管理器(不存在时创建)
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static AppManager getAppManager(Context context, String id) {
		// The cache is a WeakHashMap, so an entry can vanish once its key string has no other
		// strong reference; a fresh manager is then built.
		if (html5Managers.containsKey(id)) {
			return html5Managers.get(id);
		}
		AppManager manager = new AppManager(context, id);
		html5Managers.put(id, manager);
		return manager;
	}
	
	/**
	 * 创建 AppManager管理器
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static AppManager newAppManager(Context context, String id) {
		// Any cached manager for this id is replaced, so the caller gets one with no manifest and
		// no appHome; earlier holders keep the old instance.
		if (html5Managers.containsKey(id)) {
			html5Managers.remove(id);
		}
		AppManager manager = new AppManager(context, id);
		html5Managers.put(id, manager);
		return manager;
	}

	private AppManager(Context context, String id) {
		this.context = context;
		this.appId = id;
		this.html5Home = getHtml5Home();
	}

	/**
	 * 加载App
	 * 
	 * @return 是否加载正常
	 */
	public final boolean loadApp() {
		// A missing folder returns false without reading the manifest, so any manifest loaded
		// earlier stays in place.
		appHome = getAppHome();
		if (appHome.exists()) {
			return loadManifest();
		}
		return false;
	}

	/**
	 * 加载清单配置文件
	 * 
	 * @return 是否正常加载返回
	 */
	private boolean loadManifest() {
		try {
			manifest = getManifest();
		} catch (Exception e) {
		}
		return manifest != null;
	}

	/**
	 * App状态
	 * 
	 * @return App是否正常
	 */
	public final boolean available() {
		return appHome.exists() && manifest != null;
	}

	private File getHtml5Home() {
		if (android.os.Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			context.getExternalCacheDir();
		} else{
			context.getFilesDir();
		}
		// The folder returned is <filesDir>/html5 in every storage state; mkdirs creates it and
		// its parents on first use.
		File filesDir =context.getFilesDir();
		File html5Home = new File(filesDir, "html5");// 程序运行目录/html5
		if (!html5Home.exists()) {
			html5Home.mkdirs();
		}
		return html5Home;
	}

	/**
	 * 获取 AppId
	 * 
	 * @return AppId
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * App 是否存在
	 * 
	 * @return 是否存在
	 */
	public final boolean isAppExists() {
		return this.appHome.exists();
	}

	/**
	 * 获取主页地址
	 * 
	 * @return Html 地址
	 * @throws IOException
	 */
	public final String getMainPage() throws IOException {
		// Loads lazily on first use; if loading leaves the manifest null, the IOException below
		// names the app id.
		if (appHome==null || manifest==null) {
			loadApp();
		}
		if (manifest == null) {
			throw new IOException("App not available: " + appId);
		}
		return "file:///"
				+ new File(appHome, this.manifest
						.getProperty(PROPERTIES_KEY_MAIN)).getAbsolutePath();
	}

	/**
	 * 获取 App 目录文件
	 * 
	 * @return
	 */
	public final File getAppHome() {
		if (this.html5Home == null) {
			this.html5Home = getHtml5Home();
		}
		return new File(this.html5Home, appId);
	}

	/**
	 * 获取App清单配置文件属性对象
	 * 
	 * @return
	 */
	public final Properties getManifest() {

		Properties props = null;
		// Builds the path from html5Home rather than appHome, so it works before loadApp has run.
		File file = new File(this.html5Home, appId+"/"+PROPERTIES_FILE_NAME);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			props = new Properties();
			props.load(fis);
		} catch (FileNotFoundException e) {
			// A missing file is only logged and null is returned; a read error after opening
			// returns the Properties created before load, holding whatever was read.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}

		return props;
	}

	/**
	 * 获取App 版本
	 * 
	 * @return 版本号(String)
	 */
	public final String getAppVersion() {
		// Needs a manifest loaded through loadApp or getMainPage; returns null when VERSION is
		// absent.
		return this.manifest.getProperty(PROPERTIES_KEY_VERSION);
	}

	/**
	 * 获取App 鉴权密钥
	 * 
	 * @return 密钥
	 */
	public final String getAppKey() {
		return this.manifest.getProperty(PROPERTIES_KEY_KEY);
	}

	/**
	 * 校验MD5是否一致
	 * 
	 * @param md5
	 * @return
	 */
	public final boolean verifyMd5(String md5) {
		// Compares, case-sensitively, what MD5Utils.calcMD5Str returns for appHome's absolute path
		// with md5.
		if (MD5Utils.calcMD5Str(appHome.getAbsolutePath()).equals(md5)) {
			return true;

		} else {
			return false;
		}

	}

	/**
	 * 启动APP
	 * 
	 * @param p
	 *            产品货号
	 * @param location
	 */
	public final void startApp(String p, String location) {
		Intent i = new Intent(context, DroidHtml5.class);
		i.putExtra("PRODUCTNO", p);
		i.putExtra("APP_ID", appId);
		i.putExtra("LOCATION", location);
		context.startActivity(i);
	}

	/**
	 * 启动APP(有返回)
	 * 
	 * @param productno
	 *            产品货号
	 */
	public final void startPayApp(String productno, String location,
			String jsparams, String backmerchanturl , int resultCode) {
		// Escaping keeps the single-quoted literal intact, e.g. a'b becomes
		// javascript:mynjFunction('a\'b'); a null value is joined as the text null.
		jsparams = "javascript:mynjFunction('" + escapeJsString(jsparams) + "')";
		Intent i = new Intent(context, DroidHtml5.class);
		i.putExtra("PRODUCTNO", productno);
		i.putExtra("APP_ID", appId);
		i.putExtra("LOCATION", location);
		i.putExtra("JSPARAMS", jsparams);
		// Any later call from any manager overwrites this shared value.
		AppManager
				.setBackmerchanturl(backmerchanturl);
		// Only an Activity can receive a result, so there resultCode is used as the request code;
		// other contexts get no result back.
		if(context instanceof Activity){
			((Activity)context).startActivityForResult(i, resultCode);
		}else {
			context.startActivity(i);	
		}

	}
	
	public final void startPayApp(String productno, String location,
			String jsparams, String noticeurl,String backmerchanturl , int resultCode) {
		startPayApp(productno, location, jsparams, backmerchanturl, resultCode);

	}

	/**
	 * Escapes text for a quoted JavaScript literal and returns null for null. For example, He said
	 * "hi" becomes He said \"hi\", and a newline becomes backslash-n.
	 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length() + 16);
		for (int idx = 0; idx < value.length(); idx++) {
			char c = value.charAt(idx);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003C"); break;
			case '>': sb.append("\\u003E"); break;
			case '%': sb.append("\\u0025"); break;
			case '\u2028': sb.append("\\u2028"); break;
			case '\u2029': sb.append("\\u2029"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 解压文件(Zip格式)
	 * 
	 * @param srcFN
	 *            被解压文件
	 * @return 是否成功
	 */
	public final boolean unzip(String srcFN) {
		if (!appHome.exists()) {
			appHome.mkdirs();
		}
		boolean result = ZipUtils.unzipArchive(new File(srcFN), appHome);
		
		// File.delete removes a directory only when it is empty, so a failed unpack can leave the
		// folder behind.
		if (!result) {
			appHome.delete();
		}
		return result;
	}

	public static String getBackmerchanturl() {
		return backmerchanturl;
	}

	public static void setBackmerchanturl(String backmerchanturl) {
		AppManager.backmerchanturl = backmerchanturl;
	}
}
