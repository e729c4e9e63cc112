package com.ixlavik.intelligenceportal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;

import java.util.ArrayList;
import java.util.List;

/**
 * The calendar's reminders kept on the phone, one row per task: the reminder JSON the server
 * returned for it, its content and flag. AlarmScheduler sets the alarms from these rows.
 */
public class SQLiteRing extends SQLiteOpenHelper {

    private static final String DB_NAME = "ring.db";
    private static final String TABLE = "ring_time";
    private static SQLiteRing instance;

    private SQLiteRing(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public static synchronized SQLiteRing getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteRing(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE + "(_id integer primary key autoincrement,"
                + " taskId text, taskContent text, remindTime text, remindFlag text, createTime text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private ContentValues values(RingTime ring) {
        ContentValues values = new ContentValues();
        values.put("taskId", ring.getTaskId());
        values.put("taskContent", ring.getTaskContent());
        values.put("remindTime", ring.getRemindTime());
        values.put("remindFlag", ring.getRemindFlagNew());
        values.put("createTime", ring.getCreateTime());
        return values;
    }

    public void insertSql(RingTime ring) {
        getWritableDatabase().insert(TABLE, null, values(ring));
    }

    /** Replaces the row of the ring's task; a task not kept yet is added. */
    public void updateSql(RingTime ring) {
        if (getWritableDatabase().update(TABLE, values(ring), "taskId=?",
                new String[]{String.valueOf(ring.getTaskId())}) == 0) {
            insertSql(ring);
        }
    }

    public void deleteSql(String taskId) {
        getWritableDatabase().delete(TABLE, "taskId=?", new String[]{String.valueOf(taskId)});
    }

    public List<RingTime> querySql() {
        List<RingTime> list = new ArrayList<RingTime>();
        Cursor c = getReadableDatabase().query(TABLE,
                new String[]{"taskId", "taskContent", "remindTime", "remindFlag", "createTime"},
                null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                RingTime ring = new RingTime();
                ring.setTaskId(c.getString(0));
                ring.setTaskContent(c.getString(1));
                ring.setRemindTime(c.getString(2));
                ring.setRemindFlagNew(c.getString(3));
                ring.setCreateTime(c.getString(4));
                list.add(ring);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
