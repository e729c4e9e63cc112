/*
 * Keeps per-user like and dislike counts, together with a personid, as text in a local SQLite
 * table share_count. Each public method holds the static _writeLock, opens a new helper and
 * writable database, and works inside a transaction. It closes the helper in finally, so nothing
 * stays open between calls. getDBProxy supplies the instance; the nested helper creates the table
 * and rebuilds it on a version change.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.ShareDisLike;

import java.util.ArrayList;

public class ShareNewsCountDao {

    private static ShareNewsCountDao instance;
    /**
     * Static lock shared by all instances, so only one locked method runs at a time and the helper
     * and sqlitedb fields are not swapped mid-operation.
     */
    public static final byte[] _writeLock = new byte[0];
    private Context context = null;
    private ShareDataDBHelper helper = null;
    private static Context mContext = null;

    private SQLiteDatabase sqlitedb = null;
    private static final String TAG = "Database";

    private ShareNewsCountDao(Context context) {
        this.context = context;
    }

    private void close() {
        this.helper.close();
    }

    public void destroy() {
        this.instance = null;
    }

    /**
     * Builds a new instance on each call, replacing the static one, and records the given context
     * in mContext.
     */
    public static ShareNewsCountDao getDBProxy(Context context) {

        instance = new ShareNewsCountDao(context);
        mContext=context;
        return instance;
    }

    private void open() {
        // fall back to the application context when none was given
        Context localContext = (this.context == null) ? (GpApplication
                .getInstance().context) : this.context;
        this.helper = new ShareDataDBHelper(localContext);
        this.sqlitedb = this.helper.getWritableDatabase();
    }

    /**
     * Inserts a new row without looking for an existing one for selfuin, so repeated saves add
     * further rows. Returns 0 on success or -1 if the insert throws, in which case the transaction
     * rolls back.
     */
    public long save(ShareDisLike person, String selfuin) {
        synchronized (ShareNewsCountDao._writeLock) {
            open();
            int i = 0;
            SQLiteDatabase db = sqlitedb;
            try {
                db.beginTransaction();
                db.execSQL(
                        " insert into share_count(selfuin, likecount, disscount, personid)  values (?, ?, ?, ?)",
                        new Object[] { selfuin, person.getLikeCount(), person.getDisscount(), person.getPersonid() });
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                i = -1;
            } finally {
                db.endTransaction();
                close();
            }
            return i;
        }

    }

    /**
     * Returns a list holding at most one entry, because only the first row for selfuin is read
     * even when more exist. The list is empty when there are none, and SQL errors are not caught.
     */
    public ArrayList<ShareDisLike> findPerson(String selfuin) {

        synchronized (ShareNewsCountDao._writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            ShareDisLike sharebean;
            Cursor cursor = null;
            ArrayList<ShareDisLike> list = new ArrayList<ShareDisLike>();

            try {
                cursor = db.rawQuery(
                        "select * from share_count where selfuin = ?",
                        new String[] { selfuin });
                if (cursor.moveToFirst()) {
                    sharebean = new ShareDisLike();
                    String likecount = cursor.getString(cursor
                            .getColumnIndex("likecount"));
                    String disscount = cursor.getString(cursor
                            .getColumnIndex("disscount"));
                    String personid = cursor.getString(cursor.getColumnIndex("personid"));
                    sharebean.setLikeCount(likecount);
                    sharebean.setDisscount(disscount);
                    sharebean.setPersonid(personid);

                    list.add(sharebean);
                }

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                if(cursor != null){
                    cursor.close();
                }

                close();
            }

            return list;

        }
    }

    /**
     * Deletes every row for selfuin, skipping the delete only when the select finds nothing. If
     * the delete throws, the error is dropped and the transaction rolls back because it was never
     * marked successful.
     */
    public void delShareCounts(String selfuin) {

        synchronized (ShareNewsCountDao._writeLock) {
            open();
            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = db
                        .rawQuery(
                                "select * from share_count where selfuin = ?  ",
                                new String[] { selfuin });
                if (cursor.moveToFirst()) {
                    db.execSQL(
                            "delete from share_count where selfuin = ? ",
                            new String[] { selfuin });
                }
                db.setTransactionSuccessful();
            } catch (SQLException e) {
            } finally {
                db.endTransaction();
                if(cursor != null){
                    cursor.close();
                }
                close();
            }
        }
    }

    /**
     * Helper for share_newcount.db, opened at schema version 28.
     */
    class ShareDataDBHelper extends SQLiteOpenHelper {

        private static final String DBNAME = "share_newcount.db";

        private static final int VERSION = 3;

        public ShareDataDBHelper(Context context) {
            super(context, DBNAME, null, 28);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Counts and personid are stored as varchar, so callers pass in and get back strings.
            db.execSQL(" create table if not exists share_count ("
                    + "  selfuin varchar, likecount varchar, disscount varchar, personid varchar ) ");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops share_count and recreates it empty, so stored counts are lost.
            db.execSQL(" drop table share_count ");
            db.execSQL(" create table if not exists share_count ("
                    + "  selfuin varchar, likecount varchar, disscount varchar, personid varchar ) ");

        }
    }
}
