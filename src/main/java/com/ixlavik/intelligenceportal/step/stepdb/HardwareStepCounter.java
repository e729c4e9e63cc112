package com.ixlavik.intelligenceportal.step.stepdb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The hardware step counter's baseline: the last reading of the counter since boot and when it was
 * taken, kept (Base64) in the "hardware_step" preferences. recordSteps adds an increment to
 * today's row of StepDao and notes the newest count.
 */
public final class HardwareStepCounter {
	public static final String KEY_FIRST_STEPS = "first_steps";
	public static final String KEY_FIRST_STEPS_DATETIME = "first_steps_datetime";
	public static final String KEY_FIRST_STEPS_POWERON_DATETIME = "first_steps_poweron_datetime";
	public static final String KEY_NEWEST_STEPS = "newest_steps";
	public static final String KEY_NEWEST_STEPS_DATETIME = "newest_steps_datetime";
	public static final String KEY_NEWEST_STEPS_POWERON_DATETIME = "newest_steps_poweron_datetime";

	/** The last reading seen in this process; -1 before the first. */
	public static int lastSteps = -1;

	private static HardwareStepCounter instance;

	public final SharedPreferences prefs;
	public final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	public String stepDate = "";
	public int stepCount;
	public String startDateTime = "";
	public String powerOnDateTime = "";
	private final Context context;

	private HardwareStepCounter(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("hardware_step", Context.MODE_PRIVATE);
	}

	public static synchronized HardwareStepCounter getInstance(Context context) {
		if (instance == null) {
			instance = new HardwareStepCounter(context.getApplicationContext());
		}
		return instance;
	}

	public int getFirstSteps() {
		try {
			return Integer.parseInt(decode(prefs.getString(KEY_FIRST_STEPS, "")));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setFirstSteps(int steps) {
		prefs.edit().putString(KEY_FIRST_STEPS, encode(String.valueOf(steps))).commit();
	}

	public String getFirstStepsDateTime() {
		return decode(prefs.getString(KEY_FIRST_STEPS_DATETIME, ""));
	}

	public void setFirstStepsDateTime(String dateTime) {
		prefs.edit().putString(KEY_FIRST_STEPS_DATETIME, encode(dateTime)).commit();
	}

	/** Adds steps to today's count and notes the newest count and its time. */
	public void recordSteps(int steps) {
		StepDao dao = new StepDao(context);
		int cur = dao.readTodaySteps();
		if (cur == -1) {
			dao.insertSteps(steps);
		} else {
			dao.updateSteps(cur + steps);
		}
		Date now = new Date();
		stepCount = dao.readTodaySteps();
		stepDate = dateFormat.format(now);
		startDateTime = dateTimeFormat.format(now);
		prefs.edit().putString(KEY_NEWEST_STEPS, encode(String.valueOf(stepCount)))
				.putString(KEY_NEWEST_STEPS_DATETIME, encode(startDateTime)).commit();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0 || "null".equals(s);
	}

	public static int compareStrings(String a, String b) {
		return a.compareTo(b);
	}

	public static String encode(String value) {
		return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
	}

	static String decode(String value) {
		return isEmpty(value) ? "" : new String(Base64.decode(value, Base64.NO_WRAP));
	}

	public static void writeLog(String message) {
		Log.w("HardwareStepCounter", message);
	}
}
