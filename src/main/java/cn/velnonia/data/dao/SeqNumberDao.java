/*
 * Keeps, per selfId and sessionId, a set of sequence-number ranges (minSeq to maxSeq) in the
 * rtx_seq_section table of session.db, and answers which range holds a given number or where the
 * ranges end. Every public method holds _writeLock and calls open() to build a fresh DataDBHelper
 * and writable database. It then works inside a transaction and closes the helper in finally, so
 * no connection outlives a call. Writers catch SQLException and print it, leaving the transaction
 * unmarked so endTransaction rolls it back; readers let exceptions propagate after cleanup. Each
 * reader returns 0 when no row matches, so a caller cannot tell an empty result from a stored 0.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;

public class SeqNumberDao implements BaseDao {

	/**
	 * May be null; open() then falls back to the application's context.
	 */
	private Context context = null;
	/**
	 * Both fields are replaced on every open(); each method copies sqlitedb into a local before
	 * use and closes dbHelper in finally.
	 */
	private SQLiteDatabase sqlitedb = null;
	private DataDBHelper dbHelper = null;
	private static SeqNumberDao instance ;
	private static String tableName = "rtx_seq_section";

	private SeqNumberDao(Context context) {
		this.context=context;
	}
	/**
	 * The first context passed is the one kept for the life of the singleton; contexts passed on
	 * later calls are ignored.
	 */
	public static SeqNumberDao getInstance(Context context) {
		if(instance==null){
			instance=new SeqNumberDao(context);
		}
		return instance;
	}
	class DataDBHelper extends SQLiteOpenHelper {
		public DataDBHelper(Context context) {
			// Schema version 28; opening a database stored under an older version runs onUpgrade,
			// which drops the table, so all stored ranges are lost.
			super(context, "session.db", null, 28);
		}
		@Override
		public void onCreate(SQLiteDatabase database) {
			database.execSQL("create table if not exists " + tableName
					+ "(selfId  varchar,sessionId varchar,minSeq INTEGER,maxSeq INTEGER) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
			database.execSQL("drop table  if exists " + tableName + " ");
			onCreate(database);
		}
	}
	public void save(String selfId, String sessionId,int minSeq,int maxSeq) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				// The exact range is looked up first and inserted only if absent, so save(a, b, 1,
				// 10) twice leaves one row, while an overlapping but different range such as 1..12
				// is still added.
				Cursor cursor = sqlitedb.rawQuery("select * from " + tableName
						+ " where  selfId=? and sessionId=?  and minSeq = "+minSeq +" and maxSeq = "+maxSeq,
						new String[]{selfId, sessionId});
				boolean exists = cursor.moveToNext();
				cursor.close();
				if (!exists) {
					sqlitedb.execSQL("insert into " + tableName
							+ "(selfId,sessionId,minSeq,maxSeq)  values (?, ?,?,?) ",
							new Object[]{selfId, sessionId,minSeq,maxSeq});
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				// setTransactionSuccessful was skipped, so endTransaction in finally rolls back
				// any partial write.
				e.printStackTrace();
			}finally{
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}
	/**
	 * Changes minSeq on every row of the pair whose current minSeq equals minSeq; for example, a
	 * row 5..10 with updateMin(a, b, 1, 5) becomes 1..10, and no match changes nothing without
	 * error.
	 */
	public void updateMin(String selfId, String sessionId,int newmin,int minSeq) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				sqlitedb.execSQL(" update " + tableName
								+ " set minSeq=?  where selfId=? and sessionId=? and minSeq = ?",
						new Object[]{newmin,selfId, sessionId,minSeq});
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}
	/**
	 * Changes maxSeq on every row of the pair whose current maxSeq equals maxSeq; for example, a
	 * row 1..10 with updateMax(a, b, 20, 10) becomes 1..20.
	 */
	public void updateMax(String selfId, String sessionId,int newmax,int maxSeq) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				sqlitedb.execSQL(" update " + tableName
								+ " set maxSeq=?  where selfId=? and sessionId=? and maxSeq =?",
						new Object[]{newmax,selfId, sessionId,maxSeq});
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}
	/**
	 * Only rows matching both ends exactly are removed; a stored range 1..10 survives delete(a, b,
	 * 1, 9).
	 */
	public void delete(String selfId, String sessionId,int minSeq,int maxSeq) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();

					sqlitedb.execSQL("delete from " + tableName
							+ "  where selfId=? and sessionId=? and minSeq=? and maxSeq=?",
							new Object[]{selfId, sessionId,minSeq,maxSeq});

				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}
	/**
	 * Removes every range stored for the pair, whatever its bounds.
	 */
	public void deleteById(String selfId, String sessionId) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				sqlitedb.execSQL("delete from " + tableName
								+ "  where selfId=? and sessionId=?",
						new Object[]{selfId, sessionId});

				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally{
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}
	public int selectMax(String selfId, String sessionId) {
		synchronized (_writeLock) {
			open();
			int max=0;
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				// Sorting by maxSeq descending with limit 0,1 yields at most one row, so the loop
				// runs once and gives the highest end for the pair, or 0 when the pair has no
				// rows.
				cursor = sqlitedb.rawQuery("select maxSeq from " + tableName
						+ " where  selfId=? and sessionId=?  order by maxSeq desc "+"limit 0,1 ",
						new String[] {selfId, sessionId});

				while (cursor.moveToNext()) {
					max=cursor.getInt(0);

				}
				// Reads run in a transaction too, marked successful only after the cursor is
				// drained; an exception skips the return and propagates after finally closes the
				// cursor and helper.
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return max;
		}
	}
	/**
	 * Rows are read in ascending maxSeq, so the loop keeps the largest maxSeq among those below
	 * seq, or 0 if there are none. For example, rows ending at 10 and 30 with seq 50 give 30.
	 */
	public int selSecMaxLessThanSeq(String selfId, String sessionId,int seq) {
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			int max=0;
			try {
				sqlitedb.beginTransaction();
				cursor = sqlitedb.rawQuery("select maxSeq from " + tableName
						+ " where  selfId=? and sessionId=?  and maxSeq<"+seq+" order by maxSeq asc",
						new String[] {selfId, sessionId});

				while (cursor.moveToNext()) {
					max=cursor.getInt(0);

				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return max;
		}
	}
	public int selSeccMin(String selfId, String sessionId,int seq) {
		synchronized (_writeLock) {
			open();
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			int min=0;
			try {
				sqlitedb.beginTransaction();
				// Ends are inclusive on both sides. The loop keeps the minSeq of the last row
				// returned, and with no ORDER BY that order is left to SQLite when ranges overlap.
				// Example: rows 1..10 and 20..30 with seq 25 give 20; seq 15 gives 0.
				cursor = sqlitedb.rawQuery("select minSeq from "+ tableName+" where selfId=? and sessionId=? and minSeq <="+seq
								+" and maxSeq>="+seq
						, new String[] { selfId, sessionId } );

				while (cursor.moveToNext()) {
					min=cursor.getInt(0);

				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return min;
		}
	}
	/**
	 * Returns the start of the range ending exactly at max; with a row 20..30, max 30 gives 20.
	 * Passing selectMax's result gives the start of the range with the highest end.
	 */
	public int selectmin(String selfId, String sessionId,int max) {
		synchronized (_writeLock) {
			open();
			int min=0;
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				cursor = sqlitedb.rawQuery("select minSeq from " + tableName
						+ " where  selfId=? and sessionId=?  and maxSeq ="+max,
						new String[] {selfId, sessionId});

				while (cursor.moveToNext()) {
					min=cursor.getInt(0);

				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return min;
		}
	}
	public int select(String selfId, String sessionId,int seq) {
		synchronized (_writeLock) {
			open();
			int max=0;
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				// Same filter as selSeccMin, but maxSeq is read by column name, giving the end of
				// the range containing seq: rows 20..30 and seq 25 give 30.
				cursor = sqlitedb.rawQuery("select * from " + tableName
						+ " where  selfId=? and sessionId=?  and minSeq <="+seq+" and maxSeq >="+seq,
						new String[] {selfId, sessionId});

				while (cursor.moveToNext()) {
					max=cursor.getInt(cursor.getColumnIndex("maxSeq"));

				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return max;
		}
	}
	public int select1(String selfId, String sessionId,int seq) {
		synchronized (_writeLock) {
			open();
			int min=0;
			Cursor cursor = null;
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				// Gives the same value selSeccMin gives for identical input, the start of the
				// range containing seq, read by column name from a select *.
				cursor = sqlitedb.rawQuery("select * from " + tableName
						+ " where  selfId=? and sessionId=?  and minSeq <="+seq+" and maxSeq >="+seq,
						new String[] {selfId, sessionId});

				while (cursor.moveToNext()) {
					min=cursor.getInt(cursor.getColumnIndex("minSeq"));

				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
			return min;
		}
	}

	/**
	 * A new helper and writable database are built on every call, so each caller must close
	 * dbHelper when done, as every method here does in finally.
	 */
	private void open() {
		Context context = this.context;

			if (context == null) {
				context = GpApplication.getInstance().context;

			}

		dbHelper = new DataDBHelper(context);
		sqlitedb = dbHelper.getWritableDatabase();
	}
}
