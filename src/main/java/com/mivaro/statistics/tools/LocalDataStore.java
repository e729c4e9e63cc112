package com.mivaro.statistics.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Cloudytrace SDK's send queue (SQLite): records that could not go, by queue name, until a
 * queue task sends and deletes them.
 */
public final class LocalDataStore extends SQLiteOpenHelper {
    private static LocalDataStore instance;

    private LocalDataStore(Context context) {
        super(context, "cloudytrace_queue.db", null, 1);
    }

    public static synchronized LocalDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDataStore(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Queues "sys_data:<sys>!@!<name>:<data>" under the queue name. */
    public synchronized void enqueue(String name, String sysData, String data) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("value", "sys_data:" + sysData + "!@!" + name + ":" + data);
        getWritableDatabase().insert("queue", null, values);
    }

    public synchronized Cursor queryQueue(String name) {
        return getReadableDatabase().query("queue", new String[] {"_id", "value"}, "name = ?",
                new String[] {name}, null, null, "_id");
    }

    public synchronized void deleteRecord(long id) {
        getWritableDatabase().delete("queue", "_id = ?", new String[] {String.valueOf(id)});
    }
}
