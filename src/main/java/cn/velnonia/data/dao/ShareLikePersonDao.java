/*
 * Stores and reads who liked a share in a local SQLite table, keyed by the owning user (selfuin),
 * the share id (sid) and the liker id (likeid). Each public method takes the shared _writeLock and
 * calls open() to build a fresh helper and writable database. It runs its statements inside a
 * transaction and closes the helper in finally, so calls run one at a time and no connection is
 * kept between calls. getDBProxy builds the instance callers use; the nested helper creates the
 * table and rebuilds it on a schema version change.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.SharesLike;

import java.util.ArrayList;
import java.util.List;

public class ShareLikePersonDao {

    private static ShareLikePersonDao instance;
    /**
     * Static lock shared by every instance, so at most one locked method body of this class runs
     * at a time; it also guards the helper and sqlitedb fields that open() overwrites.
     */
    public static final byte[] _writeLock = new byte[0];
    private Context context = null;
    private UserInfoDBHelper helper = null;
    /**
     * Set by open() and released by close(); only meaningful inside one of the locked methods.
     */
    private SQLiteDatabase sqlitedb = null;
    private static final String TAG = "Database";

    private ShareLikePersonDao(Context context){
        this.context = context;
    }

    private void close() {
        helper.close();
    }

    public void destroy() {
        this.instance = null;
    }

    /**
     * Upserts one like by looking for a row that matches selfuin, sid and likeid, updating it if
     * found and inserting otherwise. Returns 0 on success and -1 when the SQL throws; in that case
     * the transaction rolls back because it was never marked successful.
     */
    public long save(SharesLike person, String selfuin) {

        synchronized (_writeLock) {

            open();

            int result = 0;

            SQLiteDatabase db = sqlitedb;
            Cursor cursor = null;

            try {

                db.beginTransaction();
                cursor = db.rawQuery("select * from share_like where selfuin = ? and sid = ? and likeid = ?",
                        new String[]{selfuin, person.getSid(), person.getLikeid()});
                // No existing row means this triple is new, so it is inserted; the select and the
                // write share one transaction, so both see the same state.
                if(!cursor.moveToFirst()) {
                    db.execSQL(" insert into share_like(likeid, selfuin, sid, likename, likeheadid, liketime) " +
                            " values (?, ?, ?, ?, ?, ?)",
                            new Object[] {person.getLikeid(), selfuin, person.getSid(), person.getLikename(), person.getLikeHeadId(), person.getLikeTime()});
                } else {

                    // The where clause uses the same three keys as the lookup, so only the matched
                    // rows are rewritten, and the key columns are set to the values they already
                    // hold.
                    db.execSQL(" update share_like set likeid = ?, selfuin = ?, sid = ?, likename = ?, likeheadid = ?, liketime = ? " +
                            " where selfuin = ? and sid = ? and likeid = ?",
                            new Object[] {person.getLikeid(), selfuin, person.getSid(), person.getLikename(), person.getLikeHeadId(), person.getLikeTime(),
                                    selfuin, person.getSid(), person.getLikeid()});

                }
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                result = -1;
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran; the cursor and
                // helper are released here even when the SQL failed.
                db.endTransaction();
                if(cursor != null) {
                    cursor.close();
                }
                close();
            }
            return result;
        }
    }

    /**
     * Returns every like for one share of one user in the order SQLite yields them, or an empty
     * list when none match. SQL errors are not caught and reach the caller after cleanup.
     */
    public List<SharesLike> findShareLikeList(String selfuin, String sid) {

        synchronized (_writeLock) {

            open();

            SQLiteDatabase db = sqlitedb;

            db.beginTransaction();

            Cursor cursor = null;
            List<SharesLike> likeList = new ArrayList<SharesLike>();
            try {

                cursor = db.rawQuery("select * from share_like where selfuin = ? and sid = ?",
                        new String[]{selfuin, sid});
                while (cursor.moveToNext()) {

                    SharesLike like = new SharesLike();
                    // Columns are looked up by name, so the column order of select * does not
                    // matter.
                    like.setSid(cursor.getString(cursor.getColumnIndex("sid")));
                    like.setLikeid(cursor.getString(cursor.getColumnIndex("likeid")));
                    like.setLikeHeadId(cursor.getString(cursor.getColumnIndex("likeheadid")));
                    like.setLikename(cursor.getString(cursor.getColumnIndex("likename")));
                    like.setLikeTime(cursor.getString(cursor.getColumnIndex("liketime")));

                    likeList.add(like);

                }

                db.setTransactionSuccessful();

            } finally {

                db.endTransaction();
                if(cursor != null) {
                    cursor.close();
                }
                close();
            }

            return likeList;

        }

    }

    /**
     * Removes the row for share sid whose selfuin and likeid both equal the given selfuin. SQL
     * errors are caught and dropped, so the caller gets no signal.
     */
    public void delShareLike(String sid, String selfuin) {

        synchronized (_writeLock) {

            open();

            SQLiteDatabase db = sqlitedb;
            db.beginTransaction();
            Cursor cursor = null;
            try {

                cursor = db.rawQuery("select * from share_like where selfuin = ? and sid = ? and likeid = ?",
                        new String[] { selfuin, sid, selfuin});
                // The delete runs only after the select finds a matching row; with no match the
                // transaction commits with no change.
                if(cursor.moveToFirst()) {

                    db.execSQL("delete from share_like where selfuin = ? and sid = ? and likeid = ?", new String[] {selfuin, sid, selfuin});

                }

                db.setTransactionSuccessful();

            } catch (SQLException ex) {
            } finally {
                db.endTransaction();
                if(cursor != null) {
                    cursor.close();
                }
                close();
            }

        }

    }

    /**
     * Returns the greatest liketime stored for the user and share, or null when nothing matches.
     */
    public String queryLikeTime(String selfuin, String sid) {

        synchronized (_writeLock) {

            open();

            SQLiteDatabase db = sqlitedb;

            db.beginTransaction();

            String likeTime = null;
            Cursor cursor = null;

            try {

                // An aggregate with no group by always yields one row, so with no matches that row
                // holds SQL NULL and getString returns null.
                cursor = db.rawQuery("select max(liketime) from share_like where selfuin = ? and sid = ?", new String[]{selfuin, sid});

                if(cursor.moveToFirst()) {

                    // The result column is named after the expression text, so the lookup uses the
                    // literal name max(liketime).
                    likeTime = cursor.getString(cursor.getColumnIndex("max(liketime)"));

                }

                db.setTransactionSuccessful();

            } finally {

                db.endTransaction();
                if(cursor != null) {
                    cursor.close();
                }
                close();
            }

            return likeTime;
        }
    }

    /**
     * Creates and stores a new instance on every call instead of reusing the static one; if the
     * context is null, open() uses the application's.
     */
    public static ShareLikePersonDao getDBProxy(Context context){
        instance = new ShareLikePersonDao(context);
        return instance;
    }

    private void open() {
        // fall back to the application context when none was given
        Context localContext = (context==null)?(GpApplication.getInstance().context):(context);
        // A new helper is built on every open and closed after each operation, so nothing is
        // cached between calls.
        this.helper = new UserInfoDBHelper(localContext);
        this.sqlitedb = this.helper.getWritableDatabase();
    }

    /**
     * Helper for likeperson.db, opened at schema version 28.
     */
    class UserInfoDBHelper extends SQLiteOpenHelper {

        private static final String DBNAME = "likeperson.db";
        private static final int VERSION = 3;

        public UserInfoDBHelper(Context context) {
            super(context, DBNAME, null, 28);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // Every column is varchar with no key or unique constraint, so save's lookup is what
            // keeps one row per key triple.
            db.execSQL(" create table if not exists share_like ("
                    + "  likeid varchar, selfuin varchar, sid varchar, likename varchar, likeheadid varchar, liketime varchar"
                    + " ) ");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // An upgrade drops the table and recreates it empty, discarding all stored likes.
            db.execSQL(" drop table share_like ");

            db.execSQL(" create table if not exists share_like ("
                    + "  likeid varchar, selfuin varchar, sid varchar, likename varchar, likeheadid varchar, liketime varchar"
                    + " ) ");

        }

    }

}
