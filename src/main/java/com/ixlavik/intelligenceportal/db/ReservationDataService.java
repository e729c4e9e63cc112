package com.ixlavik.intelligenceportal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlavik.intelligenceportal.model.newreservation.ReservationDepart;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationHospital;
import com.ixlavik.intelligenceportal.model.newreservation.ReservationTableVersion;
import com.ixlavik.intelligenceportal.net.Cache;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes reservation.db (ReservationDataHelper): the reply cache that RequestSender
 * answers from before it goes to the network, one row per request key; and the hospital, department
 * and department-type tables the server hands down (rows of "###"-separated fields, one a line), with
 * each table's server and local version.
 */
public class ReservationDataService {

    private final ReservationDataHelper helper;

    public ReservationDataService(Context context) {
        helper = new ReservationDataHelper(context);
    }

    /** The cached reply of a request key, or null. */
    public Cache getCache(String key) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.query(ReservationDataHelper.TBL_NAME_CACHE, new String[] {"key", "result", "time"},
                "key = ?", new String[] {key}, null, null, "time desc", "1");
        try {
            if (c.moveToFirst()) {
                return new Cache(c.getString(0), c.getString(1), c.getLong(2));
            }
            return null;
        } finally {
            c.close();
        }
    }

    /** Keeps one row per key: the old reply is replaced. */
    public void createOrUpdateCache(String key, String result) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(ReservationDataHelper.TBL_NAME_CACHE, "key = ?", new String[] {key});
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("result", result);
            values.put("time", System.currentTimeMillis());
            db.insert(ReservationDataHelper.TBL_NAME_CACHE, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static final String HOS_COLUMNS = "HOSCODE,HOSNAME,HOSTYPE,HOSTRAFFIC,HOSFLAG,FORCEPAY,FETCHTIME,IMGURL,"
            + "SUPPLYTIME,STOPTIME,RESCYCLE,CANCELTIME,LONGITUDE,LATITUDE,HOSSEQUE,ISSEG";
    private static final String DEP_COLUMNS = "HOSCODE,HOSNAME,HOSFLAG,DEPID,DEPNAME,ISZJ,ISZK,DEPTYPE,DEPTYPENAME,DEPSEQUE";

    /** The table of a name the server uses ("hospital", "depart", "departType"). */
    private static String table(String name) {
        if ("hospital".equals(name)) {
            return ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL;
        }
        if ("depart".equals(name)) {
            return ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL_DEPART;
        }
        return ReservationDataHelper.TBL_NAME_T_ZNMH_HOS_DEPART_TYPE;
    }

    public List<ReservationHospital> getAllHospital() {
        return hospitals("select " + HOS_COLUMNS + " from " + ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL
                + " order by HOSSEQUE", new String[0]);
    }

    public List<ReservationHospital> getHospitalByDepartName(String depName) {
        return hospitals("select " + HOS_COLUMNS + " from " + ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL
                + " where HOSCODE in (select HOSCODE from " + ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL_DEPART
                + " where DEPNAME = ?) order by HOSSEQUE", new String[] {depName});
    }

    public List<ReservationDepart> getDepartByHosCodeAndDepType(String hosCode, String depType) {
        return departs("where HOSCODE = ? and DEPTYPE = ? order by DEPSEQUE", new String[] {hosCode, depType});
    }

    /** One department of each type the hospital has, in type order. */
    public List<ReservationDepart> getDepartByHospitalCodeDistinctDepartType(String hosCode) {
        return departs("where HOSCODE = ? group by DEPTYPE order by DEPTYPE", new String[] {hosCode});
    }

    public List<ReservationDepart> getDepartByDepId(String depId) {
        return departs("where DEPID = ?", new String[] {depId});
    }

    private List<ReservationHospital> hospitals(String sql, String[] args) {
        List<ReservationHospital> list = new ArrayList<ReservationHospital>();
        Cursor c = helper.getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                ReservationHospital h = new ReservationHospital();
                h.fromDataList("hospital", join(c, 15));
                h.setIsSeg(c.getString(15));
                list.add(h);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<ReservationDepart> departs(String where, String[] args) {
        List<ReservationDepart> list = new ArrayList<ReservationDepart>();
        Cursor c = helper.getReadableDatabase().rawQuery("select " + DEP_COLUMNS + " from "
                + ReservationDataHelper.TBL_NAME_T_ZNMH_HOSPITAL_DEPART + " " + where, args);
        try {
            while (c.moveToNext()) {
                ReservationDepart d = new ReservationDepart();
                d.fromDataList("depart", join(c, 10));
                list.add(d);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The first n columns of the row as the server's "###" record. */
    private static String join(Cursor c, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i > 0 ? "###" : "").append(c.isNull(i) ? "" : c.getString(i));
        }
        return sb.toString();
    }

    /** Stores the server's version of each table; a table whose local version differs is then due. */
    public boolean updateVersionFromNet(List<ReservationTableVersion> versions) {
        SQLiteDatabase db = helper.getWritableDatabase();
        for (ReservationTableVersion v : versions) {
            ContentValues values = new ContentValues();
            values.put("TABLEVERSION", v.getTableVersion());
            values.put("CHECKTIME", String.valueOf(System.currentTimeMillis()));
            if (db.update(ReservationDataHelper.TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION, values, "TABLENAME = ?",
                    new String[] {v.getTableName()}) == 0) {
                values.put("TABLENAME", v.getTableName());
                db.insert(ReservationDataHelper.TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION, null, values);
            }
        }
        return true;
    }

    public boolean isTableHasNewVersion(String tableName) {
        Cursor c = helper.getReadableDatabase().query(ReservationDataHelper.TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION,
                new String[] {"TABLEVERSION", "LOCALVERSION"}, "TABLENAME = ?", new String[] {tableName}, null, null, null);
        try {
            return c.moveToFirst() && c.getString(0) != null && !c.getString(0).equals(c.getString(1));
        } finally {
            c.close();
        }
    }

    /** After a table is loaded: its local version is the server's. */
    public boolean finishUpdateTable(String tableName) {
        ContentValues values = new ContentValues();
        values.put("UPDATETIME", String.valueOf(System.currentTimeMillis()));
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("update " + ReservationDataHelper.TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION
                + " set LOCALVERSION = TABLEVERSION where TABLENAME = ?", new Object[] {tableName});
        return db.update(ReservationDataHelper.TBL_NAME_T_ZNMH_RESERVATION_TBLVERSION, values, "TABLENAME = ?",
                new String[] {tableName}) > 0;
    }

    /** Replaces the table's rows by the statements the server sent (";"-separated). */
    public boolean insertDataFromSqlString(String tableName, String sql) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table(tableName), null, null);
            for (String statement : splitStatements(sql)) {
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /** The ";"-separated statements of sql; a ";" inside a quoted literal does not separate. */
    private static List<String> splitStatements(String sql) {
        List<String> list = new ArrayList<String>();
        boolean quoted = false;
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            char ch = sql.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (ch == ';' && !quoted) {
                list.add(sql.substring(start, i));
                start = i + 1;
            }
        }
        list.add(sql.substring(start));
        return list;
    }

    /** Replaces the table's rows by the server's records, one "###"-separated record a line. */
    public boolean insertDataFromDataList(String tableName, String data) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(table(tableName), null, null);
            for (String row : data.split("\n")) {
                if (row.trim().length() == 0) {
                    continue;
                }
                if ("hospital".equals(tableName)) {
                    ReservationHospital h = new ReservationHospital();
                    h.fromDataList(tableName, row);
                    db.execSQL(h.toSql());
                } else if ("depart".equals(tableName)) {
                    ReservationDepart d = new ReservationDepart();
                    d.fromDataList(tableName, row);
                    db.execSQL(d.toSql());
                } else {
                    String[] f = row.split("###", -1);
                    ContentValues values = new ContentValues();
                    values.put("DEPTYPE", f[0]);
                    values.put("DEPTYPENAME", f.length > 1 ? f[1] : "");
                    values.put("DEPTYPEORDER", f.length > 2 ? f[2] : "0");
                    db.insert(ReservationDataHelper.TBL_NAME_T_ZNMH_HOS_DEPART_TYPE, null, values);
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }
}
