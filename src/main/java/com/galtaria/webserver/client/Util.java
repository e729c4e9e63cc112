/*
 * Static helpers that build the form parameter lists sent with HTTP requests, plus the device and
 * app details those lists carry. getJsonHttpParams and getCommonJsonHttpParams each take a fresh
 * number from getTimeStamp, which increments a counter kept in the default SharedPreferences, so
 * every list built uses up one number. getCommonJsonHttpParams also calls, in order, the version,
 * model, baseband, kernel, telephony, Wi-Fi and location getters. collectGatewayPayPluginDatas
 * adds extra fields to the short list and posts it on a new background thread. The channel
 * padding, digit check, whitespace removal and dotted-version comparison are standalone string
 * helpers.
 */
package com.galtaria.webserver.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.galtaria.webserver.app.ApplicationVar;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 版本、两个字符串比较、手机品牌
 */
public class  Util {

	/**
	 * Version code sent as the "V" parameter by both parameter builders.
	 */
	private static String VERSION = "000001";

	/**
	 * Holds the last sequence number issued by getTimeStamp; it is written only while that
	 * method's class lock is held.
	 */
	private static long KEEP = 0;

	/**
	 * Reads the manifest meta-data entry CHANNEL and left-pads it with zeros to six characters,
	 * e.g. 42 becomes "000042". The default "000000" is kept when the entry is missing, when it is
	 * longer than six characters, or when any exception occurs, including a null metaData bundle.
	 */
	public static  String getChanel(Context context){
		String channel = "000000";
		try {
			// Without GET_META_DATA info.metaData is not filled in.
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// 查看是否有META-DATA字段
			Object value = info.metaData.get("CHANNEL"); // 取得CHANNEL
			// 处理Channel的值
			if (value != null) {
				String temp = value.toString();// 转为字符串
				// Each branch prepends 6 minus the length in zeros; a length of 6 is used
				// unchanged.
				if (temp.length() == 1) {// 1位
					channel = "00000" + temp;
				} else if (temp.length() == 2) {
					channel = "0000" + temp;
				} else if (temp.length() == 3) {
					channel = "000" + temp;
				} else if (temp.length() == 4) {
					channel = "00" + temp;
				} else if (temp.length() == 5) {
					channel = "0" + temp;
				} else if (temp.length() == 6) {
					channel = temp;
				}
			}
		} catch (Exception e) {
		}
		return channel;
	}

	/**
	 * 判断字符串是否全为数字
	 */
	public static boolean isNumeric(String str) {
		// matches() requires the whole string to fit "[0-9]*", so "" returns true and "12a"
		// returns false; a null str throws from matcher().
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * 特殊字符的过滤
	 * 
	 * @param str
	 * @return
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// The zero-width matches of \s* replace nothing, so the net effect is removing every
			// whitespace run, e.g. "a b\tc" becomes "abc"; null input gives "".
			Pattern p = Pattern.compile("\\s*|\t|\r");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}
	/**
	 * Returns true when version2 is lower than version1, comparing the major, minor and patch
	 * numbers as integers. Example: version1 "1.2.3" and version2 "1.1.9" have equal majors, and
	 * minor 1 < 2 gives true. Equal versions give false, as does a null or empty version1. Once
	 * the earlier parts tie, each side needs the next dot-separated part, and it must be numeric,
	 * or the call throws.
	 */
	public static boolean comparePuginVersion(Context context,String version1, String version2) {
		if (version1 == null || "".equals(version1)) {
					return false;
				}
				// 注意此处为正则匹配，不能用".";
				String[] versionArray1 = splitVersion(version2);
				String[] versionArray2 = splitVersion(version1);
				if (Integer.parseInt(versionArray1[0]) < Integer.parseInt(versionArray2[0])) {
					return true;
				} else if (Integer.parseInt(versionArray1[0]) > Integer.parseInt(versionArray2[0])) {
					return false;
				}else if (Integer.parseInt(versionArray1[1]) < Integer.parseInt(versionArray2[1])) {
					return true;
				} else if (Integer.parseInt(versionArray1[1]) > Integer.parseInt(versionArray2[1])) {
					return false;
				}else if (Integer.parseInt(versionArray1[2]) < Integer.parseInt(versionArray2[2])) {
					return true;
				}else{
					return false;
				}

	}

	/**
	 * 函数功能： 按"."拆分版本号
	 */
	public static String[] splitVersion(String version) {
		// Splits on a literal dot, since a bare "." regex would match every character, e.g.
		// "2.10.1" gives ["2","10","1"]; String.split drops trailing empty parts.
		String[] versionArray2 = new String[version.split("\\.").length];
		return versionArray2 = version.split("\\.");
	}
	
	/**
	 * Builds the six base request fields in a fixed order. Each call uses up one sequence number
	 * through getTimeStamp, and SIG is always sent empty.
	 */
	public static List<NameValuePair> getJsonHttpParams(Context context, String method, String encrypt, String sessionKey){
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("method", method));// 业务方法名称
		httpParams.add(new BasicNameValuePair("ENCRYPT", encrypt));// 是否加密
		httpParams.add(new BasicNameValuePair("TIMESTAMP", getTimeStamp(context)));// 请求时间
		httpParams.add(new BasicNameValuePair("SESSIONKEY", sessionKey)); // 笔付宝登陆ID，不能为空
		httpParams.add(new BasicNameValuePair("V", VERSION));// 版本号
		httpParams.add(new BasicNameValuePair("SIG", "")); // 客户安全信息
		
		return httpParams;
	}
	
	/**
	 * 获取时间戳
	 * 
	 * @param context
	 *            上下文环境
	 * @return 时间戳
	 */
	public static synchronized String getTimeStamp(Context context) {

		// Returns a per-device increasing counter rather than a clock time. It reads SEQUENCEID (0
		// if absent), adds one, stores it with commit() so the write finishes before returning,
		// and formats it zero-padded to at least six digits, e.g. a stored 41 yields "000042".
		// Being synchronized keeps concurrent callers in this process from getting the same
		// number. Values above 999999 print with more digits.
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);

		// 如果sp中没有SequenceID值，那么就新生成一个默认值：0
		long SequenceID = sp.getLong("SEQUENCEID", 0) + 1;//
		KEEP = SequenceID;
		// 保存自增后的序号
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("SEQUENCEID", SequenceID);
		editor.commit();
		return String.format("%06d", SequenceID);// 不足六位补0
	}
	
	/**
	 * 获取当前客户端版本信息
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		
		
		try {
			// When the package lookup fails, the baseline "1.0.0" is returned instead.
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionName = info.versionName.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// 取不到当前版本时使用基线版本
			versionName = "1.0.0";
		}
		return versionName;
	}
	
	/**
	 * 功能： 收集插件信息
	 * 
	 * @param ctx
	 *            上下文环境
	 * @param flag
	 *            标志
	 * @param gatewayPlugType
	 *            网关插件类型
	 * @param productNo
	 *            产品号
	 * @param sessionKey
	 *            登陆ID
	 */
	public static void collectGatewayPayPluginDatas(final Context ctx,
			final String flag,final String gatewayPlugType, final String productNo, final String sessionKey) {
		// Runs the post on a new thread so the caller returns at once; request failures are only
		// printed and never reach the caller. The list is built inside the thread, so the sequence
		// number is taken when the thread runs.
		new Thread() {
			public void run() {

				super.run();

				List<NameValuePair> httpParam = getJsonHttpParams(ctx,
						"collectGatewayPlugIn", "", sessionKey);

				// These fields are appended after the six base fields.
				httpParam.add(new BasicNameValuePair("PRODUCTNO", productNo));
				httpParam.add(new BasicNameValuePair("GATEWAYPLUGIN_TYPE", gatewayPlugType));
				httpParam.add(new BasicNameValuePair("FLAG", flag));
				try {
				HttpRequest.httpRequest("https://client.pay.example/MEPF_INF2/httppost", httpParam,ctx);
							
				
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				
				}
			}
		}.start();
	}
	 /**
     * 获取系统版本
     * @return
     */
	public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
	
    /**
     * 获取手机名
     * @return
     */
    public static String getPhoneName() {
        return Build.MODEL;
    }
	
    /**
     * 获取笔付宝客户端版本号
     * @param cxt
     * @return
     */
    public static String getClientVersionName(Context cxt){	
		// Unlike getVersionName, this returns "" when the package lookup fails.
		PackageManager packageManager = cxt.getPackageManager();  
        PackageInfo packageInfo;  
        String clientVersion = "";  
        try {  
            packageInfo = packageManager.getPackageInfo(cxt.getPackageName(), 0);  
            clientVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return clientVersion;
    }
    
	public static String getIMEI(Context context) {

		// Needs the phone-state permission on Android; the device id can be null where there is no
		// telephony.
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	public static String getIMSI(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		  String imsi = mTelephonyMgr.getSubscriberId();
		return imsi;
	}
	
	public static String getWifiMac(Context context){
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String wifiMac = wifiInfo.getMacAddress();
		return wifiMac;  
	}

	/**
	 * 功能描述：获取baseband版本号
	 * 
	 * @return
	 */
	public static String getBaseVersion() {
		// Reads gsm.version.baseband through reflection on android.os.SystemProperties.get(key,
		// default), with a null receiver because get is static. It returns "no message" when the
		// property is unset and null if reflection fails.
		String baseband = null;
		try {
			Class<?> cl = Class.forName("android.os.SystemProperties");
			Object invoker = null;
			Method m = cl.getMethod("get", new Class[] { String.class,
					String.class });
			Object result = m.invoke(invoker, new Object[] {
					"gsm.version.baseband", "no message" });
			baseband = result.toString();
		} catch (Exception e) {
			e.printStackTrace();

		}
		return baseband;
	}
	
	/**
	 * 功能描述：获取Linux内核版本号
	 * 
	 * @return
	 */
	public static String getKernelVersion() {
		// Reads /proc/version, joins its lines and returns the token after the first "version ",
		// e.g. "Linux version 3.4.0-g1a2b (build@host) ..." yields "3.4.0-g1a2b". It returns ""
		// when the file cannot be opened or parsing goes out of range.
		String str = "";
		InputStream fis = null;
		try {
			fis = new FileInputStream("/proc/version");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis), 8192);
		String kernelVersion = "";
		try {
			while ((str = reader.readLine()) != null) {
				kernelVersion += str;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				reader.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		String kernelVer = "";
		
		try {
			if (kernelVersion != "") {
				// A missing "version " makes indexOf return -1, so parsing starts at index 7. If
				// no space follows, substring throws and the catch below leaves "".
				int beginIndex = kernelVersion.indexOf("version ") + 8;
				kernelVersion = kernelVersion.substring(beginIndex);
				int endIndex = kernelVersion.indexOf(" ");
				kernelVer = kernelVersion.substring(0, endIndex);
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return kernelVer;
	}
	
	
	/**
	 * Builds the full device profile and uses up one sequence number. It is heavier than
	 * getJsonHttpParams because it reads a /proc file, uses reflection and queries the telephony
	 * and Wi-Fi services. Null values from the getters are added as they are.
	 */
	public static List<NameValuePair> getCommonJsonHttpParams(Context context,
			String sessionKey) {
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();

		httpParams.add(new BasicNameValuePair("TIMESTAMP",
				getTimeStamp(context)));// 请求时间
		httpParams.add(new BasicNameValuePair("V", VERSION));// 版本号
		httpParams.add(new BasicNameValuePair("SIG", "")); // 客户安全信息
		httpParams.add(new BasicNameValuePair("CURRENTVERSION", getVersionName(context)));
		httpParams.add(new BasicNameValuePair("SYSTEM", "android"));
		httpParams.add(new BasicNameValuePair("SYSVERSION", getSystemVersion()));
		httpParams.add(new BasicNameValuePair("PHONE", getPhoneName()));
		httpParams.add(new BasicNameValuePair("SESSIONKEY", sessionKey)); // 笔付宝登陆ID，不能为空
		httpParams.add(new BasicNameValuePair("BASEVERSION",getBaseVersion()));
		httpParams.add(new BasicNameValuePair("KERNELVERSION", getKernelVersion()));
		httpParams.add(new BasicNameValuePair("IMEI", getIMEI(context)));
		httpParams.add(new BasicNameValuePair("IMSI", getIMSI(context)));
		httpParams.add(new BasicNameValuePair("WIFIMAC", getWifiMac(context)));
		httpParams.add(new BasicNameValuePair("BTMAC",getBTMac()));
		
		
		ApplicationVar appVar = ApplicationVar.getInstance(context);
		httpParams.add(new BasicNameValuePair("LOCALINFO", appVar.getLocationinfo()));

		return httpParams;
	}	
	  /**
	   * Always returns an empty string, so BTMAC is sent empty.
	   */
	  public static String getBTMac() {
	        return "";
	    }
	
}
