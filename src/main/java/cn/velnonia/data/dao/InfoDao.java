/*
 * Stores one text content value per (selfId, infoId) pair in a single-table SQLite database and
 * reads it back. The instance is a lazily created singleton. Each public call takes the
 * _writeLock, which is shared with JoinGroupDao through BaseDao. It then opens a fresh helper and
 * writable database through open(), does its work inside a transaction, and closes the helper in
 * its finally block, so no connection outlives a call.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;

public class InfoDao implements BaseDao {
	/**
	 * sqlitedb and dbHelper are replaced on every open() call and are only meaningful between that
	 * call and the close in the same locked method.
	 */
	private SQLiteDatabase sqlitedb = null;
	private Context context = null;
	private DataDBHelper dbHelper = null;
	private static String tableName = "rtx_info";
	private static InfoDao instance;

	private InfoDao(Context context) {
		this.context = context;
	}

	/**
	 * Only the context from the first call is kept; arguments passed to later calls are ignored.
	 */
	public static InfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new InfoDao(context);
		}
		return instance;
	}

	class DataDBHelper extends SQLiteOpenHelper {
		public DataDBHelper(Context context) {
			super(context, "info.db", null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append("create table if not exists ");
			sb.append(tableName);
			sb.append("(selfId  varchar,");
			sb.append("infoId" + " varchar,");
			sb.append("content" + " varchar) ");
			String sql = sb.toString();
			db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sb = new StringBuilder();
			sb.append("drop table  if exists ");
			sb.append(tableName);
			sb.append(" ");
			db.execSQL(sb.toString());
			onCreate(db);
		}
	}

	// 不存在的话新增，存在的话更新
	public long save(String selfId, String infoId, String content) {
		// Works as an upsert and returns 0 after an insert or update. It returns -1 on
		// SQLException; the finally block still runs and rolls back, because
		// setTransactionSuccessful was never reached. Example: with a row ("u1","i1","old")
		// present, save("u1","i1","new") takes the update branch; with no such row it inserts.
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
				StringBuilder sb = new StringBuilder("select * from ");
				sb.append(tableName);
				sb.append(" where selfId = ? and ");
				sb.append("infoId" + "=?");
				cursor = sqlitedb.rawQuery(sb.toString(), new String[] {
						selfId, infoId });
				//can not find the id of selfuin or infoId,then insert
				if (!cursor.moveToFirst()) { 
					sb.setLength(0);
					sb.append(" insert into ");
					sb.append(tableName);
					sb.append("(selfId,infoId,content) ");
					sb.append(" values (?, ?,?)");
					String sql = sb.toString();
					sqlitedb.execSQL(sql, new Object[] { selfId, infoId,
							content });
				} else {
					sb.setLength(0);
					sb.append(" update ");
					sb.append(tableName);
					sb.append(" set selfId = ?, ");
					sb.append("infoId" + " = ?,");
					sb.append("content" + "=? ");
					sb.append(" where selfId=? and infoId=?");
					String sql = sb.toString();
					sqlitedb.execSQL(sql, new Object[] { selfId, infoId,
							content, selfId, infoId });
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; the cursor
				// and helper are closed afterwards in every case.
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return 0;
		}
	}

	/**
	 * Returns the stored content. It returns "" when no row matches or the query throws
	 * SQLException. If several rows share the pair, the first row the cursor returns wins.
	 */
	public String getContent(String selfId, String infoId) {
		String content = "";
		StringBuilder sb = new StringBuilder("select * from ");
		synchronized(_writeLock) {
			open();
			sb.append(tableName);
			sb.append(" where selfId = ? and ");
			sb.append("infoId" + "=?");
			SQLiteDatabase sqlitedb = this.sqlitedb;
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
				cursor = sqlitedb.rawQuery(sb.toString(), new String[] {
						selfId, infoId });
				if (cursor.moveToFirst()) {
					content = cursor.getString(cursor.getColumnIndex("content"));
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
			return content;
		}
	}

	/**
	 * Falls back to the application's context when none was given. Every call builds a new helper,
	 * so each caller must close it, which the public methods do in finally.
	 */
	private void open() {
		Context context = this.context == null ? GpApplication.getInstance().context : this.context;
		this.dbHelper = new DataDBHelper(context);
		this.sqlitedb = this.dbHelper.getWritableDatabase();
	}
}
