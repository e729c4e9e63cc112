/*
 * Stores a per-user tree of knowledge types in a private SQLite database, one row per (selfId,
 * typeId) pair, with an isClear flag of "0" or "1". Each public method takes the shared
 * _writeLock, calls open() to build a fresh helper and writable database, runs its work inside a
 * transaction and closes the helper in finally. Because of this, no connection outlives a call and
 * calls never interleave. Root types are rows whose typeId equals their parentTypeId; children
 * point at a root through parentTypeId. Calling update, then save for each current type, then
 * delete leaves only the types saved in between.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.KnowType;

import java.util.ArrayList;

public class KnowTypeDao implements BaseDao {
	/**
	 * May be null; open() then falls back to the application context.
	 */
	private Context context = null;
	private static KnowTypeDao instance;
	private static String tableName = "rtx_know_type";
	private SQLiteDatabase sqlitedb = null;
	private DataDBHelper dbHelper = null;

	private KnowTypeDao(Context context) {
		this.context = context;
	}

	/**
	 * Only the context passed on the first call is kept; later calls return the same instance and
	 * ignore their argument.
	 */
	public static KnowTypeDao getInstance(Context context) {
		if (null == instance) {
			instance = new KnowTypeDao(context);
		}
		return instance;
	}

	/**
	 * Upserts by (selfId, typeId): it looks the pair up first, then inserts or updates, so
	 * repeated saves never duplicate a row. Either branch resets isClear to "0".
	 */
	public long save(String selfId, KnowType type) {
		synchronized (_writeLock) {
			this.open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			Cursor cursor = null;
			String sql = "";
			try {
				sqlitedb.beginTransaction();
				cursor = sqlitedb
						.rawQuery(
								"select * from " + tableName
										+ " where selfId = ? and typeId=?",
								new String[] { selfId, type.getTypeId() });
				if (!cursor.moveToFirst()) {
					sql = " insert into "
							+ tableName
							+ "(selfId,typeId,parentTypeId,typeName,isClear)  values (?, ?,?,?,?)";
					sqlitedb.execSQL(sql, new Object[] { selfId, type.getTypeId(),
							type.getParentTypeId(), type.getTypeName(), "0" });

				} else {
					sql = " update "
							+ tableName
							+ " set selfId = ?, typeId = ?,parentTypeId=?,typeName=?,isClear=?  where selfId=? and typeId=?";
					sqlitedb.execSQL(sql, new Object[] { selfId, type.getTypeId(),
							type.getParentTypeId(), type.getTypeName(), "0", selfId,
							type.getTypeId() });
				}
				sqlitedb.setTransactionSuccessful();
				// Returns 0 on success and -1 on SQLException; on failure the transaction ends
				// without being marked successful and is rolled back.
				return 0;
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				// Closing the helper closes the database, so the next call must run open() again.
				dbHelper.close();
			}
		}
	}

	/**
	 * 清除知识item
	 * 
	 * @param userId
	 */
	public void update(String userId) {
		synchronized (_writeLock) {
			this.open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			String sql = "";
			try {
				sqlitedb.beginTransaction();
				// Flags every row of the user as cleared; the isClear!=? test skips rows already
				// flagged, so repeating the call changes nothing.
				sql = " update " + tableName
						+ " set isClear=?  where selfId=? and isClear!=?";
				sqlitedb.execSQL(sql, new Object[] { "1", userId, "1" });

				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * 删除知识item
	 * 
	 * @param userId
	 */
	public void delete(String userId) {
		synchronized (_writeLock) {
			this.open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			String sql = "";
			try {
				sqlitedb.beginTransaction();
				// Removes only rows still flagged "1", i.e. rows that update marked and no later
				// save reset to "0".
				sql = "delete from " + tableName
						+ "  where selfId=? and isClear=?";
				sqlitedb.execSQL(sql, new Object[] { userId, "1" });

				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}

	public ArrayList<KnowType> getRootKnowType(String selfId) {
		synchronized (_writeLock) {
			this.open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			ArrayList<KnowType> typeList = new ArrayList<KnowType>();
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
				// A root is self-referencing: for example, typeId "5" with parentTypeId "5"
				// matches, while typeId "7" with parentTypeId "5" does not.
				cursor = sqlitedb
						.rawQuery(
								"select * from rtx_know_type where typeId = parentTypeId and selfId = ? ",
								new String[] { selfId });

				while (cursor.moveToNext()) {

					KnowType _info = new KnowType();
					_info.setTypeId(cursor.getString(cursor
							.getColumnIndex("typeId")));
					_info.setParentTypeId(cursor.getString(cursor
							.getColumnIndex("parentTypeId")));
					_info.setTypeName(cursor.getString(cursor
							.getColumnIndex("typeName")));

					typeList.add(_info);
				}
				sqlitedb.setTransactionSuccessful();
				return typeList;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}

	public ArrayList<KnowType> getKnowTypeList(String parentType,
			String selfId) {
		synchronized (_writeLock) {
			this.open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			ArrayList<KnowType> typeList = new ArrayList<KnowType>();
			Cursor cursor = null;
			try {
				// Returns the children of parentType; the parentTypeId!=typeId test keeps the root
				// row itself (typeId "5", parentTypeId "5") out of its own child list.
				cursor = sqlitedb.rawQuery("select * from " + tableName
						+ "  where parentTypeId!=typeId and parentTypeId = ? and selfId = ? ",
						new String[] { parentType, selfId });
				while (cursor.moveToNext()) {

					KnowType _info = new KnowType();
					_info.setTypeId(cursor.getString(cursor
							.getColumnIndex("typeId")));
					_info.setParentTypeId(cursor.getString(cursor
							.getColumnIndex("parentTypeId")));
					_info.setTypeName(cursor.getString(cursor
							.getColumnIndex("typeName")));

					typeList.add(_info);
				}
				sqlitedb.setTransactionSuccessful();
				return typeList;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqlitedb.endTransaction();
				dbHelper.close();
			}
		}
	}

	/**
	 * Must run before every database access and be paired with dbHelper.close(); it replaces both
	 * fields on each call.
	 */
	private void open() {
		Context context = this.context == null ? GpApplication.getInstance().context
				: this.context;
		dbHelper = new DataDBHelper(context);
		sqlitedb = dbHelper.getWritableDatabase();
	}

	class DataDBHelper extends SQLiteOpenHelper {

		public DataDBHelper(Context context) {
			// Raising this version number makes SQLiteOpenHelper call onUpgrade on the next open.
			super(context, "knowtype.db", null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("create table if not exists "
					+ tableName
					+ "(selfId  varchar,typeId varchar,parentTypeId varchar,typeName varchar,isClear varchar) ");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards every stored row and recreates the empty table.
			db.execSQL("drop table  if exists " + tableName + " ");
			onCreate(db);

		}
	}
}
