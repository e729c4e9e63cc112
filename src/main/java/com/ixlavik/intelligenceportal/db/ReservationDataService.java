package com.ixlavik.intelligenceportal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlavik.intelligenceportal.net.Cache;

/**
 * Reads and writes reservation.db (ReservationDataHelper): the reply cache that RequestSender
 * answers from before it goes to the network, one row per request key.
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
}
