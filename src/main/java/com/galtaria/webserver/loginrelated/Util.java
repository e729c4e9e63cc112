/*
 * Static helpers for request fields and input checks: timestamp strings in three formats, a
 * phone-number test, a password-strength test, a six-digit channel code read from manifest
 * metadata, and a fixed server endpoint.
 */
package com.galtaria.webserver.loginrelated;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.galtaria.webserver.app.ApplicationVar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class Util {
	public static final String TYPE = "00";//系统标识
	public static boolean isBegin = true;
	
	public static String VERSION = "000001";// 程序版本
	private static String IP = "127.0.0.1";
	private static long KEEP = 0;
	private static String OS = "ANDORID21";
	
	private static String PROVINCE_CODE = "";
	
	public static String getDate(){
		// A new formatter is built on each call and uses the default locale and time zone;
		// getTime2 gives 12 digits, getTime1 gives 14.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(new Date());
	}
	
	public static String getTime2(){
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		return format.format(new Date());
	}
	
	public static String getTime1(){
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(new Date());
	}
	
	public static boolean isMobie(String phones){
		// Matches exactly 11 digits starting with 1; for example 10000000000 passes and
		// 20000000000 fails. A null argument throws.
		String regex = "^1\\d{10}";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(phones);
		return m.matches();
	}
	
	public static boolean isWeakPassWord(String password){
		// A strong password has 6 to 20 characters drawn from letters, digits and !@#$%^&*, and is
		// not made only of letters, only of digits or only of those symbols. The method returns
		// true when that test fails, so abcdef counts as weak and abc123 does not.
		String regex = "^(?![a-zA-Z]+$)(?!\\d+$)(?![!@#$%^&*]+$)[a-zA-Z\\d!@#$%^&*]{6,20}$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(password);
		return !m.matches();
	}
	
	public static String getChanel(Context ctx){
		String chanel = "000000";
		
		try {
			PackageManager pm = ctx.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Object value = ai.metaData.get("CHANNEL");
			Log.i("life", "value:"+value);
			
			// 渠道号左补零到六位
			if (null != value) {
				// Missing metadata throws and is caught; that case, a missing CHANNEL entry and
				// any value longer than six characters all keep the 000000 default. For example,
				// 42 becomes 000042.
				String v = value.toString();
				if(v.length() == 1){
					chanel = "00000" + v;
				}else if(v.length() == 2){
					chanel = "0000" + v;
				}else if(v.length() == 3){
					chanel = "000" + v;
				}else if(v.length() == 4){
					chanel = "00" + v;
				}else if(v.length() == 5){
					chanel = "0" + v;
				}else if(v.length() == 6){
					chanel = v;
				}
			}
		} catch (Exception e) {
		}
		
		return chanel;
	}
	
	public static String getUrl(ApplicationVar ctx){
		return "https://client.galtaria.com.cn/MEPF_INF2/httppost";
	}
}
