package com.ixlavik.intelligenceportal.step.stepdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The daily step counts: table stepinfo, one row per day (curdate yyyy-MM-dd, steps, and rectime:
 * when the count was last written).
 */
public final class StepDao {
	public static final int MAX_STEPS = 99999;

	public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	public final SQLiteDatabase db;

	public StepDao(Context context) {
		db = Helper.get(context).getWritableDatabase();
	}

	/** Today's count, or -1 when today has no row yet. */
	public int readTodaySteps() {
		Cursor cursor = db.rawQuery("select steps from stepinfo where curdate = ?",
				new String[] { today() });
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
		}
	}

	/** Today's count for display: 0 without a row, at most MAX_STEPS. */
	public int readTodayStepsClamped() {
		return Math.max(0, Math.min(MAX_STEPS, readTodaySteps()));
	}

	/** When today's count was last written ("yyyy-MM-dd HH:mm:ss"), or "" without a row. */
	public String readTodayRecordTime() {
		Cursor cursor = db.rawQuery("select rectime from stepinfo where curdate = ?",
				new String[] { today() });
		try {
			return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	public void insertSteps(int steps) {
		ContentValues values = new ContentValues();
		values.put("curdate", today());
		values.put("steps", steps);
		values.put("rectime", timeFormat.format(new Date()));
		db.insert("stepinfo", null, values);
	}

	public void updateSteps(int steps) {
		ContentValues values = new ContentValues();
		values.put("steps", steps);
		values.put("rectime", timeFormat.format(new Date()));
		db.update("stepinfo", values, "curdate = ?", new String[] { today() });
	}

	private String today() {
		return dayFormat.format(new Date());
	}

	static final class Helper extends SQLiteOpenHelper {
		private static Helper instance;

		static synchronized Helper get(Context context) {
			if (instance == null) {
				instance = new Helper(context.getApplicationContext());
			}
			return instance;
		}

		private Helper(Context context) {
			super(context, "stepinfo.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists stepinfo (_id integer primary key autoincrement,"
					+ " curdate text, steps integer, rectime text)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
