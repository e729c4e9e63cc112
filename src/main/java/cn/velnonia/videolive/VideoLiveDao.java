/*
 * Keeps a list of video live URLs in an SQLite table, with optional owner, group and creator
 * columns. Every public method takes the shared _writeLock from BaseDao, calls open() to build a
 * new helper and writable database, and works inside one transaction. In its finally block it ends
 * the transaction and closes the helper, so no connection outlives a call. Callers get an object
 * from getDBProxy and call the methods in any order.
 */
package cn.velnonia.videolive;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.BaseDao;

import java.util.ArrayList;

public class VideoLiveDao implements BaseDao {

    private static final String TAG = "VideoLiveDao";

    /**
     * Filled lazily by open() from the application object, because the constructor does not keep
     * its argument.
     */
    private Context context = null;

    /**
     * Replaced on every open(); close() releases the most recent one.
     */
    private VideoLiveDBHelper helper = null;

    private SQLiteDatabase sqlitedb = null;

    /**
     * Overwritten by every getDBProxy call and cleared by destroy().
     */
    private static VideoLiveDao instance;

    private VideoLiveDao(Context context) {
    }

    /**
     * Closing the helper also closes the database it returned, so sqlitedb must not be used after
     * this until open() runs again.
     */
    private void close() {
        helper.close();
    }

    public void destroy() {
        instance = null;
    }

    /**
     * Builds a new object on each call rather than reusing instance.
     */
    public static VideoLiveDao getDBProxy(Context context) {
        instance = new VideoLiveDao(context);
        return instance;
    }

    /**
     * Must run before sqlitedb is touched. Each call makes a new helper, and the caller's finally
     * block must close it.
     */
    private void open() {
        if (context == null) {
            context = GpApplication.getInstance().context;
        }

        helper = new VideoLiveDBHelper(context);

        sqlitedb = helper.getWritableDatabase();
    }

    /**
     * Returns 0 on success, including when the URL was already stored and nothing was inserted.
     * Returns -1 if any exception occurred, in which case the transaction rolls back.
     */
    public long saveVideoliveInfo(String vinfo) {
        long i = 0;
        synchronized (_writeLock) {
            open();
            // The local copy keeps working on this connection even if the field is reassigned.
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;
            try {
                sqlitedb.beginTransaction();
                String sql = " select * from videolive_db where url = ?";
                cursor = sqlitedb.rawQuery(sql, new String[]{vinfo});
                // 已存在的地址不重复插入
                if (!cursor.moveToFirst()) {
                    sqlitedb.execSQL(" insert into videolive_db(url)  values (?) ",
                            new Object[] { vinfo });

                }
                sqlitedb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                i = -1;
            } finally {
                // Commits only if setTransactionSuccessful ran; otherwise the lookup and insert
                // are rolled back together.
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }
            return i;
        }

    }


    /**
     * Despite the parameter name, the value is matched against the url column. Returns 0 on
     * success and -1 on an SQLException. Other exceptions propagate after the cleanup in finally.
     */
    public long delVideoliveInfo(String selfId) {
        synchronized (_writeLock) {
        	long ret = -1;
            open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
			try {
				// Removes every row with that URL, not just the first one.
				sqlitedb.execSQL(
						" delete from videolive_db where url = ? ",
						new String[] { selfId });
				sqlitedb.setTransactionSuccessful();
				ret = 0;
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();
				this.close();
			}
			
			return ret;
        }

    }

    /**
     * Empties the whole table. Returns 0 on success or -1 if the delete threw an SQLException.
     */
    public long delAllInfos() {
    	synchronized (_writeLock) {
    		long ret = -1;
    		open();
    		SQLiteDatabase sqlitedb = this.sqlitedb;
    		sqlitedb.beginTransaction();
    		try {
    			sqlitedb.execSQL(" delete from videolive_db");
    			sqlitedb.setTransactionSuccessful();
                ret = 0;
    		} catch (SQLException e) {
    			new StringBuilder("Error deleting ").append(e);
    		} finally {
    			sqlitedb.endTransaction();
    			this.close();
    		}
    			
    		return ret;
    	}
	}

    /**
     * Returns only the url column of every row, in the order SQLite returns them; an empty table
     * gives an empty list.
     */
    public ArrayList<String> findVideoLiveInfos() {
        ArrayList<String> list = new ArrayList<String>();
        synchronized (_writeLock) {

        	open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = sqlitedb
                        .rawQuery(
                                "select * from videolive_db",
                                null);

                while (cursor.moveToNext()) {
                    String url = cursor
                            .getString(cursor
                                    .getColumnIndex("url"));
                    list.add(url);
                }

                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }
        }
        return list;
    }

    /**
     * Rows where selfId or groupId is null never match, because the SQL comparison "= ?" is never
     * true for null.
     */
    public ArrayList<VideoLiveInfo> findVideoLiveInfos(String selfId, String groupId) {
        ArrayList<VideoLiveInfo> list = new ArrayList<VideoLiveInfo>();
        synchronized (_writeLock) {

        	open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = sqlitedb
                        .rawQuery(
                                " select * from videolive_db where selfId = ? and groupId = ?",
                                new String[] { selfId, groupId });
                while (cursor.moveToNext()) {
                    String url = cursor
                            .getString(cursor
                                    .getColumnIndex("url"));
                    String creatorId = cursor.getString(cursor.getColumnIndex("creatorId"));
                    String creatorName = cursor.getString(cursor.getColumnIndex("creatorName"));
                    // selfId and groupId come from the arguments, which equal the row's values
                    // because of the WHERE clause.
                    list.add(new VideoLiveInfo(selfId, groupId, url, creatorId, creatorName));
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }
        }
        return list;
    }
	    

    static class VideoLiveDBHelper extends SQLiteOpenHelper {
        private static final String DBNAME = "videolive.db";
        /**
         * Raising this value runs onUpgrade, which adds the columns a version-19 table lacks.
         */
        private static final int VERSION = 20;
        private static VideoLiveDBHelper mInstance = null;

        public synchronized static VideoLiveDBHelper getInstance(Context context) {
            if (mInstance == null) {
                mInstance = new VideoLiveDBHelper(context);
            }
            return mInstance;
        }

        public VideoLiveDBHelper(Context context) {
            super(context, DBNAME, null, VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The url column, plus the owner, group and creator columns the two-argument lookup reads.
            db.execSQL("create table if not exists videolive_db( "
            		+ "url varchar, selfId varchar, groupId varchar, creatorId varchar, creatorName varchar" + ") ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Adds the four columns whatever oldVersion is. Rows that already exist get null in
            // them, so the two-argument lookup does not find those rows.
            for (String column : new String[] { "selfId", "groupId", "creatorId", "creatorName" }) {
                db.execSQL("alter table videolive_db add column " + column + " varchar");
            }
        }

    }

 
}
