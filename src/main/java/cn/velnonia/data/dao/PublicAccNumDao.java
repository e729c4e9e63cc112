/*
 * Caches, per signed-in user (selfuin), the public accounts that user has, in a private SQLite
 * database with one row per (pubId, selfuin) pair. Each operation locks the class-wide _writeLock,
 * calls open() to create a fresh helper and writable database, works inside a transaction and
 * calls close() in finally. The sqlitedb and helper fields are therefore valid only while a lock
 * holder is between open and close. Reads map rows into PublicAccNum objects, storing the head ID
 * as text and parsing it back to an int.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.PublicAccNum;
import cn.velnonia.data.infos.UserInfo;

import java.util.ArrayList;

public class PublicAccNumDao implements BaseDao {

	private Context context = null;
	private static final String TAG = "Database";

	private static PublicAccNumDao instance;
	private PublicAccNumDBHelper helper = null;

	private SQLiteDatabase sqlitedb = null;
	/**
	 * A zero-length array used only as a monitor; being static, it serialises all instances,
	 * including ones replaced by getDBProxy.
	 */
	public static final byte[] _writeLock = new byte[0];

	private PublicAccNumDao(Context context) {
		this.context = context;
	}

	/**
	 * Closes the database opened by the latest open(); every locked method calls it in finally.
	 */
	private void close() {
		helper.close();
	}

	/**
	 * Only drops the static reference; it opens and closes nothing.
	 */
	public void destroy() {
		instance = null;
	}

	/**
	 * Builds a new instance on every call and stores it in the static field; earlier instances
	 * keep working because they share the static lock.
	 */
	public static PublicAccNumDao getDBProxy(Context context) {
		instance = new PublicAccNumDao(context);
		return instance;
	}

	/**
	 * A null context falls back to the application context; the helper is recreated on every call.
	 */
	private void open() {
		Context context = this.context == null ? GpApplication.getInstance().context
				: this.context;
		helper = new PublicAccNumDBHelper(context);
		sqlitedb = helper.getWritableDatabase();
	}

	/**
	 * Upserts keyed on (pubId, selfuin): the select decides between update and insert, so a second
	 * save of the same account refreshes its fields instead of adding a row.
	 */
	public long save(PublicAccNum obj, UserInfo self) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			Cursor cursor = null;
			sqlitedb.beginTransaction();
			try {

				cursor = sqlitedb.rawQuery(
						"select * from pubAcc where pubId = ? and selfuin=?",
						new String[] { obj.getId(), self.getId() });
				if (cursor.moveToFirst()) {
					sqlitedb.execSQL(
							"update pubAcc set pubName = ?, pubHeadID = ?, pubIntro = ?,isPubOwner=?  where pubId = ? and selfuin=?",
							new Object[] { obj.getName(),
									String.valueOf(obj.getHeadID()),
									obj.getPubIntro(), obj.getIsPubOwner(),
									obj.getId(), self.getId()});
				} else {
					// The head ID is written as text via String.valueOf, for example 12 becomes
					// "12".
					sqlitedb.execSQL(
							"insert into pubAcc(selfuin,pubId, pubName, pubHeadID, pubIntro,isPubOwner) values (?,?, ?, ?, ?,?)",
							new Object[] { self.getId(), obj.getId(),
									obj.getName(),
									String.valueOf(obj.getHeadID()),
									obj.getPubIntro(), obj.getIsPubOwner() });
				}
				sqlitedb.setTransactionSuccessful();
				// Returns 0 on success and -1 on SQLException, in which case the transaction is
				// rolled back.
				return 0;
			} catch (SQLException e) {
				return -1;
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}

				close();
			}
		}

	}

	/**
	 * Returns null when no row matches both pubId and uID.
	 */
	public PublicAccNum findPublicAccNum(String pubId, String uID) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			try {
				PublicAccNum pubAcc = null;
				cursor = sqlitedb
						.rawQuery(
								"select * from pubAcc where pubId = ? and selfuin=?",
								new String[] { pubId, uID });
				if (cursor.moveToFirst()) {
					pubAcc = new PublicAccNum();
					pubAcc.setId(cursor.getString(cursor
							.getColumnIndex("pubId")));
					pubAcc.setName(cursor.getString(cursor
							.getColumnIndex("pubName")));
					// Reverses the String.valueOf in save, so "12" reads back as 12.
					pubAcc.setHeadID(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("pubHeadID"))));
					pubAcc.setPubIntro(cursor.getString(cursor
							.getColumnIndex("pubIntro")));
					pubAcc.setIsPubOwner(cursor.getString(cursor
							.getColumnIndex("isPubOwner")));
				}
				sqlitedb.setTransactionSuccessful();
				return pubAcc;
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}

				close();
			}
		}
	}

	/**
	 * Returns every account of uID; the list is empty, never null, when there are none.
	 */
	public ArrayList<PublicAccNum> findPublicAccNums(String uID) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			ArrayList<PublicAccNum> result = new ArrayList<PublicAccNum>();
			Cursor cursor = null;
			try {

				cursor = sqlitedb.rawQuery(
						"select * from pubAcc where selfuin = ?",
						new String[] { uID });
				while (cursor.moveToNext()) {
					PublicAccNum num = new PublicAccNum();
					num.setId(cursor.getString(cursor.getColumnIndex("pubId")));
					num.setName(cursor.getString(cursor
							.getColumnIndex("pubName")));
					num.setHeadID(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("pubHeadID"))));
					num.setPubIntro(cursor.getString(cursor
							.getColumnIndex("pubIntro")));
					num.setIsPubOwner(cursor.getString(cursor
							.getColumnIndex("isPubOwner")));
					result.add(num);
				}
				sqlitedb.setTransactionSuccessful();
				return result;
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}

	/**
	 * 删除帐号是自身的订阅号
	 * 
	 * @param selfId
	 */
	public void delPubCounts(String selfId) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			try {

				// Deletes all rows for this selfuin, running the delete only after the select
				// finds at least one row.
				cursor = sqlitedb.rawQuery(
						"select * from pubAcc where selfuin = ?  ",
						new String[] { selfId });
				if (cursor.moveToFirst()) {
					sqlitedb.execSQL("delete from pubAcc where selfuin = ? ",
							new String[] { selfId });
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				// a failed delete is ignored; the transaction is rolled back
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}

	/**
	 * 退订信息从数据库中删除
	 * 
	 * @param pubId
	 */
	public void removePub(String pubId) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			try {

				// Matches on pubId alone, so the account is removed for every selfuin that has it,
				// not just the current user.
				cursor = sqlitedb.rawQuery(
						"select * from pubAcc where pubId = ?  ",
						new String[] { pubId });
				if (cursor.moveToFirst()) {
					sqlitedb.execSQL("delete from pubAcc where pubId = ? ",
							new String[] { pubId });
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				// a failed delete is ignored; the transaction is rolled back
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}

	class PublicAccNumDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "pubAcc.db";
		private static final int VERSION = 3;

		public PublicAccNumDBHelper(Context context) {
			// The open version is 28; raising it triggers onUpgrade.
			super(context, DBNAME, null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(" create table if not exists pubAcc ( selfuin varchar,pubId varchar, "
					+ "pubName varchar, pubHeadID varchar, pubIntro varchar,isPubOwner  varchar) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops the table with all cached rows and rebuilds it empty.
			db.execSQL(" drop table pubAcc ");
			db.execSQL(" create table if not exists pubAcc (  selfuin varchar,pubId varchar, "
					+ "pubName varchar, pubHeadID varchar, pubIntro varchar,isPubOwner  varchar ) ");

		}
	}
}
