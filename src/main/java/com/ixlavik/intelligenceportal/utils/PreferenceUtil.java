package com.ixlavik.intelligenceportal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;

/**
 * 相关sharepreferenece的工具类
 */
public final class PreferenceUtil {

	/**
	 * save data to sharepreference
	 */
	public static void putValue(Context context, String name, Object value) {
		String type = value.getClass().getSimpleName();

		SharedPreferences sp = context.getSharedPreferences("setting_date_"
				+ IpApplication.getInstance().getUserId_2(), Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();

		if ("String".equals(type)) {
			edit.putString(name, (String) value);
		} else if ("Integer".equals(type)) {
			edit.putInt(name, (Integer) value);
		} else if ("Boolean".equals(type)) {
			edit.putBoolean(name, (Boolean) value);
		} else if ("Float".equals(type)) {
			edit.putFloat(name, (Float) value);
		} else if ("Long".equals(type)) {
			edit.putLong(name, (Long) value);
		}

		edit.commit();
	}

	/**
	 * get data from sharepreference
	 */
	public static Object getValue(Context context, String defaultType, String name) {

		String type = defaultType;

		SharedPreferences sp = context.getSharedPreferences("setting_date_"
				+ IpApplication.getInstance().getUserId_2(), Context.MODE_PRIVATE);

		if ("String".equals(type)) {
			return sp.getString(name, "");
		} else if ("Integer".equals(type)) {
			return sp.getInt(name, 0);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(name, false);
		} else if ("Float".equals(type)) {
			return sp.getFloat(name, 0f);
		} else if ("Long".equals(type)) {
			return sp.getLong(name, 0l);
		}
		return null;
	}

	public static boolean containsKey(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences("setting_date_"
				+ IpApplication.getInstance().getUserId_2(), Context.MODE_PRIVATE);

		return sp.contains(name);
	}

	public static boolean isEmpty(String flag) {

		if (flag.isEmpty() || flag.equals("")) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * 根据存储的开关值设置勾选背景，bl为false时切换开关值
	 */
	public static void updateCheckBackground(Context context, ImageView imageView,
			String flag, boolean bl) {

		if (PreferenceUtil.isEmpty((String) PreferenceUtil.getValue(context,
				"String", flag))) {

			PreferenceUtil.putValue(context, flag, "0");
			imageView.setBackgroundResource(R.drawable.check_out);

		} else {

			if (bl) {
				if (((String) PreferenceUtil.getValue(context, "String", flag))
						.equals("1")) {
					imageView.setBackgroundResource(R.drawable.check_orange);
				} else {
					imageView.setBackgroundResource(R.drawable.check_out);
				}

			} else {
				if (((String) PreferenceUtil.getValue(context, "String", flag))
						.equals("1")) {
					PreferenceUtil.putValue(context, flag, "0");
					imageView.setBackgroundResource(R.drawable.check_out);
				} else {
					PreferenceUtil.putValue(context, flag, "1");
					imageView.setBackgroundResource(R.drawable.check_orange);
				}
			}
		}
	}

}
