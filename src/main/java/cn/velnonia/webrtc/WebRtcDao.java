/*
 * Stores WebRTC room records in a single SQLite table keyed in practice by selfId and roomId.
 * Every public method takes the shared _writeLock from BaseDao, opens a fresh helper and writable
 * database through open(), works inside a transaction, then ends the transaction and closes the
 * helper in finally. Write methods return 0 on success and -1 on a caught exception. Readers
 * rebuild WebRtcRecordData objects from every column of each matching row.
 */
package cn.velnonia.webrtc;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.dao.BaseDao;

import java.util.ArrayList;

public class WebRtcDao implements BaseDao {
    private static final String TAG = "WebRtcDao";
    /**
     * Stays null after construction; open() fills it from the application object on first use.
     */
    private Context context = null;
    private WebRtcDao.WebRtcDBHelper helper = null;
    private SQLiteDatabase sqlitedb = null;
    /**
     * Holds the most recent object built by getDBProxy.
     */
    private static WebRtcDao instance;

    /**
     * The context argument is not stored, so the database context always comes from GpApplication
     * in open().
     */
    private WebRtcDao(Context context) {

    }

    /**
     * Closing the helper also closes the database opened in open(), so sqlitedb must not be used
     * after this.
     */
    private void close() {
        this.helper.close();
    }

    /**
     * Only clears the static reference; the database is already closed at the end of each method.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Each call builds a new object and replaces the stored instance.
     */
    public static WebRtcDao getDBProxy(Context context) {
        instance = new WebRtcDao(context);
        return instance;
    }

    /**
     * Creates a new helper on every call rather than reusing one, and must run before any method
     * touches sqlitedb.
     */
    private void open() {
        if (this.context == null) {
            this.context = GpApplication.getInstance().context;
        }

        this.helper = new WebRtcDao.WebRtcDBHelper(this.context);
        this.sqlitedb = this.helper.getWritableDatabase();
    }

    /**
     * Inserts a record only when none exists yet for the same selfId and roomId; an existing row
     * is left unchanged and the method still returns 0.
     */
    public long saveWebRtcInfo(WebRtcRecordData videRecordData) {
        synchronized (_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;

            int result;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? and roomId = ? ", new String[]{videRecordData.getSelfId(),
                        videRecordData.getRoomId()});
                // The table has no unique key, so this lookup is what keeps one row per selfId and
                // roomId pair.
                if (!cursor.moveToFirst()) {
                    sqlitedb.execSQL(" insert into webrtc_db1(selfId, groupId, groupName,roomUri,roomId,discussionId,targetHead,targetName,state,time,num,hasRead,number,isSelfCreated)  values " +
                                    "(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?) ",
                            new Object[]{videRecordData.getSelfId(), videRecordData.getGroupId(), videRecordData.getGroupName(), videRecordData.getRoomUri(), videRecordData.getRoomId(), videRecordData.getDiscussionId(),
                                    videRecordData.getTargetHead(), videRecordData.getTargetName(), videRecordData.getState(), videRecordData.getTime(), videRecordData.getNum(), videRecordData.getHasRead(),
                                    videRecordData.getNumber(), videRecordData.getIsSelfCreated()});
                }
                sqlitedb.setTransactionSuccessful();
                result = 0;
            } catch (Exception e) {
                e.printStackTrace();
                result = -1;
            } finally {
                // Without setTransactionSuccessful having run, endTransaction rolls back, so a
                // failed insert leaves no partial row.
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }

                this.close();
            }

            return (long) result;
        }
    }

    /**
     * Updates only num, hasRead and state of the row matching selfId and roomId; when no row
     * matches nothing changes and 0 is still returned.
     */
    public long updateData(WebRtcRecordData videRecordData) {
        synchronized (_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;

            int result;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? and roomId = ? ", new String[]{videRecordData.getSelfId(),
                        videRecordData.getRoomId()});
                if (cursor.moveToFirst()) {
                    sqlitedb.execSQL(" update webrtc_db1 set num = ?,hasRead = ?,state = ? where selfId = ? and roomId = ? ",
                            new Object[]{videRecordData.getNum(), videRecordData.getHasRead(), videRecordData.getState(), videRecordData.getSelfId(), videRecordData.getRoomId()});
                }
                sqlitedb.setTransactionSuccessful();
                result = 0;
            } catch (Exception e) {
                // The finally block still ends the transaction, closes the cursor and closes the
                // helper before -1 is returned.
                result = -1;
                return (long) result;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }

            return (long) result;
        }
    }

    /**
     * Returns the record for selfId and roomId, or null when no row matches or the query fails.
     */
    public WebRtcRecordData findData(String selfId, String roomId) {
        synchronized(_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            // The transaction begins before the try, so endTransaction in finally always has a
            // matching begin.
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            WebRtcRecordData webRtcRecordData = null;


            try {
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? and roomId = ?", new String[]{selfId, roomId});
                // If several rows match, each pass overwrites the result, so the last row read is
                // returned.
                while (cursor.moveToNext()) {
                    String selfId1 = cursor.getString(cursor.getColumnIndex("selfId"));
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                    String roomUri = cursor.getString(cursor.getColumnIndex("roomUri"));
                    String newRoomId = cursor.getString(cursor.getColumnIndex("roomId"));
                    String discussionId = cursor.getString(cursor.getColumnIndex("discussionId"));
                    String targetHead = cursor.getString(cursor.getColumnIndex("targetHead"));
                    String targetName = cursor.getString(cursor.getColumnIndex("targetName"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String num = cursor.getString(cursor.getColumnIndex("num"));
                    String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String isSelfcreated = cursor.getString(cursor.getColumnIndex("isSelfCreated"));
                    // The selfId passed in is used here rather than the selfId1 value read from
                    // the row; both are equal because of the where clause.
                    webRtcRecordData = new WebRtcRecordData(selfId, groupId, groupName, roomUri, newRoomId, discussionId, targetHead, targetName, state, time, num,hasRead,number,isSelfcreated);
                }
                sqlitedb.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }

                this.close();
            }
            return webRtcRecordData;
        }
    }

    /**
     * Lists records for one selfId and groupId whose state is "0".
     */
    public ArrayList<WebRtcRecordData> findDataInfoByGroup(String selfId, String groupId) {
        synchronized (_writeLock) {
            ArrayList<WebRtcRecordData> list = new ArrayList();
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;

            try {
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? and groupId = ? and state = ?", new String[]{selfId, groupId, "0"});
                while (cursor.moveToNext()) {
                    String selfId1 = cursor.getString(cursor.getColumnIndex("selfId"));
                    String groupId1 = cursor.getString(cursor.getColumnIndex("groupId"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                    String roomUri = cursor.getString(cursor.getColumnIndex("roomUri"));
                    String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
                    String discussionId = cursor.getString(cursor.getColumnIndex("discussionId"));
                    String targetHead = cursor.getString(cursor.getColumnIndex("targetHead"));
                    String targetName = cursor.getString(cursor.getColumnIndex("targetName"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String num = cursor.getString(cursor.getColumnIndex("num"));
                    String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String isSelfcreated = cursor.getString(cursor.getColumnIndex("isSelfCreated"));
                    WebRtcRecordData webRtcRecordData = new WebRtcRecordData(selfId1, groupId1, groupName, roomUri, roomId, discussionId, targetHead, targetName, state, time, num,hasRead,number,isSelfcreated);
                    list.add(webRtcRecordData);
                }

                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }

                this.close();
            }

            return list;
        }
    }

    /**
     * Returns false when selfId has any row with state "0" whose groupId is not "VIDEOCALL", true
     * otherwise, including on a query failure.
     */
    public boolean isMeettingEnded(String selfId) {
        synchronized (_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            boolean isEnded = true;
            try {
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? and state = ? and groupId != ?", new String[]{selfId, "0","VIDEOCALL"});
                // Looping to the end just leaves isEnded false once any row is seen; one row is
                // enough.
                while (cursor.moveToNext()){
                    isEnded = false;
                }
                sqlitedb.setTransactionSuccessful();
                // The return value is fixed before finally runs, so the cleanup does not change
                // it.
                return isEnded;
            } catch (Exception e) {
                e.printStackTrace();
                return isEnded;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }
        }
    }

    /**
     * Marks every record of selfId as read by setting hasRead to "1"; returns 0 even when selfId
     * has no rows.
     */
    public long ClearUnRead(String selfId) {
        synchronized (_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            Cursor cursor = null;

            int result;
            try {
                sqlitedb.beginTransaction();
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ?", new String[]{selfId});
                // The update runs only when at least one row exists, though it would be harmless
                // on an empty match.
                if (cursor.moveToFirst()) {
                    sqlitedb.execSQL(" update webrtc_db1 set hasRead = ? where selfId = ?",
                            new Object[]{"1", selfId});
                }
                sqlitedb.setTransactionSuccessful();
                result = 0;
            } catch (Exception e) {
                result = -1;
                return (long) result;
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }

            return (long) result;
        }
    }

    /**
     * Lists all records of selfId, newest first, or an empty list when none match.
     */
    public ArrayList<WebRtcRecordData> findDatas(String selfId) {
        synchronized (_writeLock) {
            ArrayList<WebRtcRecordData> list = new ArrayList();
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            Cursor cursor = null;
            try {
                // time is stored as varchar, so ordering compares text: in this descending order
                // "9" comes before "10".
                cursor = sqlitedb.rawQuery(" select * from webrtc_db1 where selfId = ? order by time desc", new String[]{selfId});
                while (cursor.moveToNext()) {
                    String selfId1 = cursor.getString(cursor.getColumnIndex("selfId"));
                    String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    String groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                    String roomUri = cursor.getString(cursor.getColumnIndex("roomUri"));
                    String roomId = cursor.getString(cursor.getColumnIndex("roomId"));
                    String discussionId = cursor.getString(cursor.getColumnIndex("discussionId"));
                    String targetHead = cursor.getString(cursor.getColumnIndex("targetHead"));
                    String targetName = cursor.getString(cursor.getColumnIndex("targetName"));
                    String state = cursor.getString(cursor.getColumnIndex("state"));
                    String time = cursor.getString(cursor.getColumnIndex("time"));
                    String num = cursor.getString(cursor.getColumnIndex("num"));
                    String hasRead = cursor.getString(cursor.getColumnIndex("hasRead"));
                    String number = cursor.getString(cursor.getColumnIndex("number"));
                    String isSelfcreated = cursor.getString(cursor.getColumnIndex("isSelfCreated"));
                    WebRtcRecordData webRtcRecordData = new WebRtcRecordData(selfId1, groupId, groupName, roomUri, roomId, discussionId, targetHead, targetName, state, time, num,hasRead,number,isSelfcreated);
                    list.add(webRtcRecordData);
                }
                sqlitedb.setTransactionSuccessful();
            } finally {
                sqlitedb.endTransaction();
                if (cursor != null) {
                    cursor.close();
                }
                this.close();
            }
            return list;
        }
    }

    /**
     * Deletes every record belonging to selfId and returns 0, or -1 on an SQLException.
     */
    public long delAllInfos(String selfId) {
        synchronized (_writeLock) {
            this.open();
            SQLiteDatabase sqlitedb = this.sqlitedb;
            sqlitedb.beginTransaction();
            try {
                sqlitedb.execSQL(" delete from webrtc_db1 where selfId = ?", new Object[]{selfId});
                sqlitedb.setTransactionSuccessful();
                return 0L;
            } catch (SQLException e) {
                return -1L;
            } finally {
                sqlitedb.endTransaction();
                this.close();
            }
        }
    }

    /**
     * Opens webrtc1.db at schema version 20 and creates the webrtc_db1 table on first creation.
     */
    static class WebRtcDBHelper extends SQLiteOpenHelper {
        private static final String DBNAME = "webrtc1.db";
        private static final int VERSION = 20;
        private static WebRtcDao.WebRtcDBHelper mInstance;

        /**
         * Lazily creates one shared helper; synchronized so concurrent first calls build only one.
         */
        public static synchronized WebRtcDao.WebRtcDBHelper getInstance(Context context) {
            if(mInstance == null) {
                mInstance = new WebRtcDao.WebRtcDBHelper(context);
            }

            return mInstance;
        }

        public WebRtcDBHelper(Context context) {
            super(context, "webrtc1.db", (SQLiteDatabase.CursorFactory)null, 20);
        }

        public void onCreate(SQLiteDatabase sqliteDatabase) {
            // Every column is varchar with no primary key, so all values, including state, num and
            // hasRead, are compared as strings such as "0" and "1".
            sqliteDatabase.execSQL("create table if not exists webrtc_db1 ( selfId varchar, groupId varchar, groupName varchar, roomUri varchar,roomId varchar,discussionId varchar," +
                    "targetHead varchar,targetName varchar,state varchar,time varchar,num varchar,hasRead varchar,number varchar,isSelfCreated varchar) ");
        }

        /**
         * Empty, so a version change leaves the existing table and its rows untouched.
         */
        public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
        }
    }
}
