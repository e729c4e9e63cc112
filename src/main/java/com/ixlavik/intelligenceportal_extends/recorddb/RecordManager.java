package com.ixlavik.intelligenceportal_extends.recorddb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The client behaviour log (module in/out, logins, settings, protocol clicks, front/back), kept in
 * its own database until UploadClientLog sends it (request 2977) and deletes what was sent.
 */
public final class RecordManager {

    /** Upload when more than this many rows wait (config "minlogUploadItems"). */
    private static int SELECT_MIN_NUM = 20;
    /** Rows sent in one upload (config "logUploadItems"). */
    private static int SELECT_MAX_NUM = 100;
    /** Rows kept at most; the oldest go first. */
    private static final int KEEP_MAX_NUM = 1000;
    private static final String TABLE = "record";

    private static RecordManager instance;
    private final Helper helper;

    private RecordManager(Context context) {
        helper = new Helper(context.getApplicationContext());
    }

    public static synchronized RecordManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecordManager(context);
        }
        return instance;
    }

    public static int getSelectMinNum() {
        return SELECT_MIN_NUM;
    }

    /** Takes the server's "logUploadItems" setting; a value that is not a positive number is ignored. */
    public static void loadSelectMaxNum(String value) {
        SELECT_MAX_NUM = positive(value, SELECT_MAX_NUM);
    }

    /** Takes the server's "minlogUploadItems" setting; a value that is not a positive number is ignored. */
    public static void loadSelectMinNum(String value) {
        SELECT_MIN_NUM = positive(value, SELECT_MIN_NUM);
    }

    private static int positive(String value, int current) {
        try {
            int n = Integer.parseInt(value.trim());
            return n > 0 ? n : current;
        } catch (RuntimeException e) {
            return current;
        }
    }

    public void addModuleInOrOut(boolean in, String moduleId, String moduleIdExt, String description) {
        add(RecordDict.LogClass_Operator, in ? RecordDict.OperatorDict.moduleIn : RecordDict.OperatorDict.moduleOut,
                moduleId, moduleIdExt, description);
    }

    public void addLogin(String operator, String description) {
        addOperator(operator, description);
    }

    public void add3PartLogin(String appName) {
        addOperator(RecordDict.OperatorDict.The3PartLogin, appName);
    }

    public void addOperator(String operator, String description) {
        add(RecordDict.LogClass_Operator, operator, "", "", description);
    }

    /** An H5 authorisation request or reply: the request code, the module key, and its direction. */
    public void addLogH5Auth(int requestCode, String moduleKey, String direction) {
        add(RecordDict.LogClass_Operator, String.valueOf(requestCode), moduleKey, "", direction);
    }

    public void addClickProtocol(String type, String openModule, String version, String choice) {
        add(RecordDict.LogClass_Operator, RecordDict.OperatorDict.clickProtocol, type, openModule,
                version + "|" + choice);
    }

    public void addOpenProtocol(String type, String openModule, String version) {
        add(RecordDict.LogClass_Operator, RecordDict.OperatorDict.openProtocol, type, openModule, version);
    }

    public void addToBehindOrFront(boolean behind) {
        addOperator(behind ? RecordDict.OperatorDict.toBehind : RecordDict.OperatorDict.toFront, "");
    }

    /** A location point (map coordinates) of the user. */
    public void addLocation(String longitude, String latitude) {
        add(RecordDict.LogClass_Location, "", "", "", "", longitude, latitude);
    }

    private void add(int logClass, String operator, String moduleId, String moduleIdExt,
            String description) {
        add(logClass, operator, moduleId, moduleIdExt, description, "", "");
    }

    private synchronized void add(int logClass, String operator, String moduleId, String moduleIdExt,
            String description, String longitude, String latitude) {
        ContentValues v = new ContentValues();
        v.put("logClass", logClass);
        v.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        v.put("longitude", longitude);
        v.put("latitude", latitude);
        v.put("moduleId", moduleId);
        v.put("moduleIdExt", moduleIdExt);
        v.put("operator", operator);
        v.put("description", description);
        v.put("exceptionInfo", "");
        helper.getWritableDatabase().insert(TABLE, null, v);
    }

    /** The oldest rows waiting, at most one upload's worth. */
    public synchronized List<RecordEntity> queryRecord() {
        List<RecordEntity> list = new ArrayList<RecordEntity>();
        Cursor c = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id",
                String.valueOf(SELECT_MAX_NUM));
        try {
            while (c.moveToNext()) {
                RecordEntity r = new RecordEntity();
                r.id = c.getLong(c.getColumnIndex("_id"));
                r.logNumber = r.id;
                r.logClass = c.getInt(c.getColumnIndex("logClass"));
                r.timeStamp = c.getString(c.getColumnIndex("timeStamp"));
                r.longitude = c.getString(c.getColumnIndex("longitude"));
                r.latitude = c.getString(c.getColumnIndex("latitude"));
                r.moduleId = c.getString(c.getColumnIndex("moduleId"));
                r.moduleIdExt = c.getString(c.getColumnIndex("moduleIdExt"));
                r.operator = c.getString(c.getColumnIndex("operator"));
                r.description = c.getString(c.getColumnIndex("description"));
                r.exceptionInfo = c.getString(c.getColumnIndex("exceptionInfo"));
                list.add(r);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteRecord(List<RecordEntity> records) {
        if (records == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        for (RecordEntity r : records) {
            db.delete(TABLE, "_id = ?", new String[] {String.valueOf(r.id)});
        }
    }

    /** Drops the oldest rows beyond the kept maximum. */
    public synchronized void checkMax() {
        helper.getWritableDatabase().execSQL("delete from " + TABLE + " where _id not in (select _id from "
                + TABLE + " order by _id desc limit ?)", new Object[] {KEEP_MAX_NUM});
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement, logClass integer,"
                    + " timeStamp text, longitude text, latitude text, moduleId text, moduleIdExt text,"
                    + " operator text, description text, exceptionInfo text)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
