package com.ixlavik.intelligenceportal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own tables that SQLiteUtils reads and writes: local contacts, downloaded image paths,
 * and the location points waiting to be uploaded.
 */
public class IpDatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "intelligenceportal.db";
    private static final int VERSION = 1;

    public IpDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists mycontactslocal(_id integer primary key autoincrement,"
                + "name text, phone text)");
        db.execSQL("create table if not exists cache_image(_id integer primary key autoincrement,"
                + "url text, path text, category text)");
        db.execSQL("create table if not exists location_info(_id integer primary key autoincrement,"
                + "uuid text, latitute text, longitude text, userid text, createtime text,"
                + " moudlekey text, uploadtype text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
