package com.ixlavik.intelligenceportal.utils;

import com.ixlavik.intelligenceportal.R;

/**
 * Air-quality colours by AQI band, and the name and icon of a weather code ("00".."53", with or
 * without the day/night letter the server puts in front, e.g. "d07").
 */
public final class AqiColorHelper {

	private static AqiColorHelper instance;

	/** Weather phenomenon names by code (00..31, 53). */
	private static final String[] NAMES = { "晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹", "雨夹雪", "小雨",
			"中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪", "中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴",
			"小到中雨", "中到大雨", "大到暴雨", "暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘",
			"扬沙", "强沙尘暴" };

	private AqiColorHelper() {
	}

	public static AqiColorHelper getInstance() {
		if (instance == null) {
			instance = new AqiColorHelper();
		}
		return instance;
	}

	/** The colour resource of an AQI value: 0-50, 51-100, 101-150, 151-200, 201-300, above 300. */
	public int getAqiColorRes(int aqi) {
		if (aqi <= 50) {
			return R.color.aqi_good;
		} else if (aqi <= 100) {
			return R.color.aqi_moderate;
		} else if (aqi <= 150) {
			return R.color.aqi_light;
		} else if (aqi <= 200) {
			return R.color.aqi_medium;
		} else if (aqi <= 300) {
			return R.color.aqi_heavy;
		}
		return R.color.aqi_severe;
	}

	public int getAqiColor(int aqi) {
		return getAqiColorRes(aqi);
	}

	/** The name of a weather code; "" for a code it does not know. */
	public String getWeatherName(String code) {
		int n = codeNumber(code);
		if (n == 53) {
			return "霾";
		}
		return n >= 0 && n < NAMES.length ? NAMES[n] : "";
	}

	public String getWeatherText(String code) {
		return getWeatherName(code);
	}

	/** The icon of a weather code, by kind: clear, cloudy, rain, snow, dust, fog. */
	public static int getWeatherIconRes(String code) {
		int n = codeNumber(code);
		switch (n) {
		case 0:
			return R.drawable.weather_icon_clear;
		case 3: case 4: case 5: case 7: case 8: case 9: case 10: case 11: case 12: case 19:
		case 21: case 22: case 23: case 24: case 25:
			return R.drawable.weather_icon_rain;
		case 6: case 13: case 14: case 15: case 16: case 17: case 26: case 27: case 28:
			return R.drawable.weather_icon_snow;
		case 20: case 29: case 30: case 31:
			return R.drawable.weather_icon_dust;
		case 18: case 53:
			return R.drawable.weather_icon_fog;
		default:
			return R.drawable.weather_icon_cloudy;
		}
	}

	private static int codeNumber(String code) {
		if (code == null) {
			return -1;
		}
		String digits = code.trim();
		if (digits.length() > 0 && Character.isLetter(digits.charAt(0))) {
			digits = digits.substring(1);
		}
		try {
			return Integer.parseInt(digits);
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
