/*
 * Reads every ring record from the local ring table and parses the JSON in each record's remind
 * time. Each enabled entry becomes a "time,taskname" string. In a second pass each string is
 * parsed back to epoch milliseconds, and one RTC_WAKEUP broadcast to CallAlarm is registered per
 * entry. The AlarmManager and the last PendingIntent are kept in static RegisterPrefs fields.
 */
package com.ixlavik.intelligenceportal.utils.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.db.SQLiteRing;
import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;
import com.ixlavik.intelligenceportal.utils.InputValidator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闹钟设置工具类
 */
public final class AlarmScheduler {

	/**
	 * Serves as the context for the database, the alarm service and every PendingIntent.
	 */
	private final Activity activity;
	Calendar calendar = Calendar.getInstance();
	SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Stored remind values are parsed with this format, then re-rendered with dateTimeFormat so
	 * that InputValidator sees a seconds-precision string.
	 */
	SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public AlarmScheduler(final Activity activity) {
		this.activity = activity;
	}

	public final void scheduleAlarms() {

		List<String> retList = new ArrayList<String>();// 所有闹钟列表
		List<String> dmyList = new ArrayList<String>();

		// 获得所有日历表中的手机闹钟
		List<RingTime> dmy = null;
		dmy = SQLiteRing.getInstance(activity).querySql();
		for (int i = 0; i < dmy.size(); i++) {
			String changeString = dmy.get(i).getRemindTime();
			String taskname = dmy.get(i).getTaskContent();
			try {
				JSONObject jsn = new JSONObject(changeString);
				JSONArray jsonary = jsn.getJSONArray("temparray");
				for (int j = 0; j < jsonary.length(); j++) {
					JSONObject obj = jsonary.optJSONObject(j);
					// optString returns "" for a missing key, so only an explicit "0" disables an
					// entry.
					if (!"0".equals(obj.optString("remindisremind"))) {
						String tms = dateTimeFormat.format(minuteFormat.parse(obj.optString("reminddata")));
						if (InputValidator.isValidDate(tms)) {
							// Only the first comma is split later (limit 2), so commas inside the
							// task name survive.
							retList.add(tms + "," + taskname);
						}
					}
				}
			} catch (JSONException e) {
				// An exception abandons the remaining entries of this record only; other records
				// still get processed.
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Must be assigned before scheduleAlarm, which reads it from RegisterPrefs.
		RegisterPrefs.alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// 日期格式处理
		for (int i = 0; i < retList.size(); i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				String[] objAry = retList.get(i).split(",", 2);
				if (objAry.length == 2) {
					// parse reads only the leading "yyyy-MM-dd HH:mm" and ignores the trailing
					// ":ss".
					Date date = sdf.parse(objAry[0]);
					// The request code is the list position plus 32, so the third entry gets 34.
					// Reusing a code with FLAG_UPDATE_CURRENT replaces the earlier alarm for that
					// slot.
					scheduleAlarm(i + 32, objAry[1], date.getTime());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 在指定时间设置一个唤醒闹钟广播
	 */
	private void scheduleAlarm(int _id, String content, long time) {
		Intent i = new Intent();
		i.putExtra("_id", _id);
		i.putExtra("content", content);
		i.setClass(activity, CallAlarm.class);
		// Overwritten on each call, so only the last scheduled PendingIntent remains stored.
		RegisterPrefs.alarmIntent = PendingIntent.getBroadcast(activity, _id, i, PendingIntent.FLAG_UPDATE_CURRENT);
		RegisterPrefs.alarmManager.set(AlarmManager.RTC_WAKEUP, time, RegisterPrefs.alarmIntent);
	}
}
