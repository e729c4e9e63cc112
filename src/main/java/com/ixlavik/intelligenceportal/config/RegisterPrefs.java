/*
 * Keeps registration and binding details for the current user in the private data preferences
 * file, the same file AppConstants uses for the ad picture path. A single instance keeps the first
 * Context it was given. Each preference getter or setter opens that file anew, so values survive
 * restarts and are shared by every caller. Most string getters also copy what they read into the
 * matching public field, while setters write only to the file, so a field shows the last value
 * read, not the last one set. The static codes, switches and alarm handles have no logic here.
 */
package com.ixlavik.intelligenceportal.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;

public final class RegisterPrefs {
	private final Context context;
	/**
	 * Public and non-final, so any code may reassign these for the whole process.
	 */
	public static String codeOne = "1";
	public static String codeOneAlt = "1";
	public static String codeZero = "0";
	public static String codeZeroAlt = "0";
	public static String stageOne = "1";
	public static String stageTwo = "2";
	public static String stageThree = "3";
	public static String stageFour = "4";
	/**
	 * Start false and, being static, hold one value for the whole process until reassigned.
	 */
	public static boolean firstSwitch = false;
	public static boolean secondSwitch = false;
	public static boolean thirdSwitch = false;
	public static boolean fourthSwitch = false;
	public static boolean fifthSwitch = false;
	public static boolean sixthSwitch = false;
	public static boolean seventhSwitch = false;
	public static boolean eighthSwitch = false;
	/**
	 * Static, so an alarm manager and intent stored from one place stay reachable from any other
	 * until reassigned.
	 */
	public static AlarmManager alarmManager;
	public static PendingIntent pendingIntent;
	/**
	 * Cached copies of stored values, refreshed only when the matching getter runs.
	 */
	public String regType = "0";
	public String bindType = "0";
	public String userName = "";
	public String bindingAccount = "";
	public String bindingPassword = "";
	public String idNumber = "";//身份证
	public String citizenCard = "";//市民卡
	public String password = "";
	public String emptyKeyValue = "";
	public String nfcCard = "";

	private RegisterPrefs(Context context) {
		this.context = context;
	}

	public boolean instanceFlag;
	private String pendingValue;

	public String getPendingValue() {
		return pendingValue;
	}

	private Handler handler;

	/**
	 * Holds whatever Handler the caller supplies; this class only hands it back through
	 * getHandler.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	static RegisterPrefs instance;

	/**
	 * Created lazily without synchronization; later calls return the first instance and ignore
	 * their Context.
	 */
	public static RegisterPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new RegisterPrefs(context);
		}
		return instance;
	}

	public String getRegType() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		// Overwrites regType with the stored value, or with an empty string when the key is
		// absent, not with the field's initial 0.
		regType = sharePre.getString("Register_regType", "");
		return regType;
	}

	public void setRegType(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_regType", value);
		// commit() writes synchronously on the calling thread, so the value is on disk by the time
		// the setter returns.
		editor.commit();
	}

	public String getBindType() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		bindType = sharePre.getString("Register_bindType", "");
		return bindType;
	}

	public void setBindType(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_bindType", value);
		editor.commit();
	}

	public String getUserName() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		userName = sharePre.getString("Register_UserName", "");
		return userName;
	}

	public void setUserName(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_UserName", value);
		editor.commit();
	}

	public String getBindingAccount() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		bindingAccount = sharePre.getString("Register_BindingAccount", "");
		return bindingAccount;
	}

	public void setBindingAccount(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_BindingAccount", value);
		editor.commit();
	}

	public String getBindingPassword() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		bindingPassword = sharePre.getString("Register_BindingPassword", "");
		return bindingPassword;
	}

	public void setBindingPassword(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_BindingPassword", value);
		editor.commit();
	}

	public String getIdNumber() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		idNumber = sharePre.getString("Register_IdNumber", "");
		return idNumber;
	}

	public void setIdNumber(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_IdNumber", value);
		editor.commit();
	}
	
	public String getCitizenCard() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		citizenCard = sharePre.getString("Register_CitizenCard", "");
		return citizenCard;
	}
	
	public void setCitizenCard(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_CitizenCard", value);
		editor.commit();
	}

	public String getPassword() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		password = sharePre.getString("Register_Password", "");
		return password;
	}

	public void setPassword(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_Password", value);
		editor.commit();
	}

	public String getEmptyKeyValue() {
		// Mode 0 is the value of Context.MODE_PRIVATE, so this opens the same private file as the
		// other methods.
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		emptyKeyValue = sharePre.getString("", "");
		return emptyKeyValue;
	}

	public void setEmptyKeyValue(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		Editor editor = sharePre.edit();
		editor.putString("", value);
		editor.commit();
	}
	
	public String getNfcCard() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		nfcCard = sharePre.getString("Register_NfcCard", "");
		return nfcCard;
	}
	
	public void setNfcCard(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_NfcCard", value);
		editor.commit();
	}
	
	public void setRegisterType(int value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		// Register_Type holds an int and is separate from the string key Register_regType; reading
		// it with getString would throw a ClassCastException.
		editor.putInt("Register_Type", value);
		editor.commit();
	}
	
	public int getRegisterType() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		// Returns 0 when no type has been stored.
		return sharePre.getInt("Register_Type", 0);
	}
	
	public void setTel(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		editor.putString("Register_Tel", value);
		editor.commit();
	}
	
	public String getTel() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		// Unlike most getters here, this returns the stored number without caching it in a field.
		return sharePre.getString("Register_Tel", "");
	}

	public String getEmptyKeyText() {
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		return sharePre.getString("", "");
	}
	
	public String getZmxyIdNumber() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		// Uses a key without the Register_ prefix and returns an empty string if nothing was
		// written there.
		return sharePre.getString("zmxy_idnumber", "");
	}

	public void setEmptyKeyText(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		Editor editor = sharePre.edit();
		editor.putString("", value);
		editor.commit();
	}

	public String getEmptyKeyAlt() {
		SharedPreferences sharePre = context.getSharedPreferences("data", 0);
		return sharePre.getString("", "");

	}

	public void setZmxyReturnScheme(String value) {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		Editor editor = sharePre.edit();
		// Stored under the unprefixed zmxy_returnScheme key, which getZmxyReturnScheme reads back.
		editor.putString("zmxy_returnScheme", value);
		editor.commit();
	}
	
	public String getZmxyReturnScheme() {
		SharedPreferences sharePre = context.getSharedPreferences("data",
				Context.MODE_PRIVATE); // 默认是private存储，其他类型是全局其他应用也可以读写
		// Returns an empty string when no scheme has been saved.
		return sharePre.getString("zmxy_returnScheme", "");
	}
	
}
