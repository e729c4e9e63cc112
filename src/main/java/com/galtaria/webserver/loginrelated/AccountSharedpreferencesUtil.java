package com.galtaria.webserver.loginrelated;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 账户信息的本地存储；clearLoginCache 清除登录所得的数据，保留账号和“记住密码”设置
 */
public class AccountSharedpreferencesUtil {

	private static final String PREF_NAME = "bestpay_account";
	private static final String KEY_ACCOUNT = "account";
	private static final String KEY_SAVE_G_PWD = "save_g_pwd";
	private static AccountSharedpreferencesUtil instance;
	private final SharedPreferences pref;

	public static synchronized AccountSharedpreferencesUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AccountSharedpreferencesUtil(context.getApplicationContext());
		}
		return instance;
	}

	private AccountSharedpreferencesUtil(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private void put(String key, String value) {
		pref.edit().putString(key, value).commit();
	}

	public void clearLoginCache() {
		String account = pref.getString(KEY_ACCOUNT, "");
		boolean savePwd = isSaveGPassWord();
		pref.edit().clear().putString(KEY_ACCOUNT, account).putBoolean(KEY_SAVE_G_PWD, savePwd).commit();
	}

	public void saveLoginType(int loginType) {
		pref.edit().putInt("login_type", loginType).commit();
	}

	public void saveIsAccountOpen(boolean open) {
		pref.edit().putBoolean("account_open", open).commit();
	}

	public void saveIsSaveGPassWord(boolean save) {
		pref.edit().putBoolean(KEY_SAVE_G_PWD, save).commit();
	}

	public boolean isSaveGPassWord() {
		return pref.getBoolean(KEY_SAVE_G_PWD, false);
	}

	public void saveAccount(String value) {
		put(KEY_ACCOUNT, value);
	}

	public String getAccount() {
		return pref.getString(KEY_ACCOUNT, "");
	}

	public void saveAccountInfo(String value) {
		put("accountinfo", value);
	}

	public String getAccountinfo() {
		return pref.getString("accountinfo", "");
	}

	public void saveBindCardNum(String value) {
		put("bindcardnum", value);
	}

	public String getBindCardNum() {
		return pref.getString("bindcardnum", "");
	}

	public void saveSessionkey(String value) {
		put("sessionkey", value);
	}

	public String getSessionkey() {
		return pref.getString("sessionkey", "");
	}

	public void saveUpdateLocation(String value) {
		put("updatelocation", value);
	}

	public String getUpdateLocation() {
		return pref.getString("updatelocation", "");
	}

	public void saveKeymod(String value) {
		put("keymod", value);
	}

	public void saveKid(String value) {
		put("kid", value);
	}

	public void saveLastlogin(String value) {
		put("lastlogin", value);
	}

	public void saveLocation(String value) {
		put("location", value);
	}

	public void savePhoneNo(String value) {
		put("phoneno", value);
	}

	public void savePublickey(String value) {
		put("publickey", value);
	}

	public void saveRealNameStatus(String value) {
		put("realnamestatus", value);
	}

	public void saveToken(String value) {
		put("token", value);
	}

	public void saveTokenTime(String value) {
		put("tokentime", value);
	}
}
