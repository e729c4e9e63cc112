/*
 * Stores and reads share records in SQLite, in one of two tables of the same file, chosen when the
 * single kept instance is obtained through getDBProxy. Each data method takes the class-wide lock
 * and opens a new helper and writable database. It works inside one transaction, then in finally
 * ends the transaction, closes the cursor and closes the helper, so no connection stays open
 * between calls. Rows are matched by selfuin and sid: save inserts or overwrites by that pair,
 * findShareList pages by descending sharetime, and queryMostNewtime gives the newest sharetime,
 * optionally below a bound.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.SharesData;

import java.util.ArrayList;
import java.util.List;

/*
 * 用于操作数据库的类
 */
public class SharesDataDao {
	// 日志标记
	private static final String TAG = "Database";
	// 当前的DBProxy对象的引用
	private static SharesDataDao instance;
	// 回话数据表名
	private String tableName = "rtx_share";
	/**
	 * Static, so it serializes database work across every instance; helper and sqlitedb are
	 * replaced on each open, and the lock keeps one open/use/close sequence from overlapping
	 * another.
	 */
	public static final byte[] _writeLock = new byte[0];// 写数据库的锁

	private Context context = null;
	// SQL操作辅助对象
	private ShareDataDBHelper helper = null;

	// SQLiteDatabase对象
	private SQLiteDatabase sqlitedb = null;

	// 构造发使用的上下文
	private SharesDataDao(Context context, String tableMark) {
		// May be null; open then falls back to the application's context.
		this.context = context;
		// getDBProxy only passes "user_share" or "rtx_share", so the field's default is always
		// overwritten; every method except delShareData uses this table.
		this.tableName = tableMark;
	}

	// 打开数据库
	private void open() {
		Context context = this.context;
		if(this.context == null ){
			context = GpApplication.getInstance().context;
		}
		// A new helper on every open replaces the last one, and close() closes whichever was
		// stored last, so each open must be paired with its close under the lock.
		helper = new ShareDataDBHelper(context);
		// The onCreate call that follows uses create table if not exists, so running it on every
		// open is harmless and guarantees this instance's table exists.
		sqlitedb = helper.getWritableDatabase();
		// Both tables live in share.db, whose onCreate runs only for the first one opened.
		helper.onCreate(sqlitedb);
	}

	// 关闭数据库
	private void close() {
		// Closes the database opened by the latest open().
		helper.close();
	}

	// 销毁单例模式对象
	public void destroy() {

		// Only drops the static reference; this object still works, and the next getDBProxy builds
		// a new one.
		instance = null;
	}

	/**
	 * Builds the instance on the first call, and again when the kept one works on the other table;
	 * otherwise returns it unchanged and ignores the context.
	 */
	public static SharesDataDao getDBProxy(Context context, boolean isMysharetable) {

		// Example: a kept "rtx_share" instance makes the equals check false; a call with true then
		// rebuilds on "user_share", while a call with false returns it as is.
		if (instance == null || instance.tableName.equals("user_share") != isMysharetable) {
			if (isMysharetable) {
				instance = new SharesDataDao(context, "user_share");
			} else {
				instance = new SharesDataDao(context, "rtx_share");
			}
		}
		return instance;
	}

	// 保存动态信息表
	public long save(SharesData data, String selfuin) {
		// 0 on success, -1 when an SQLException was caught; widened to long on return.
		int flag = 0;
		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				// The existence check and the write share one transaction under the lock, so
				// another save through this class cannot slip in between them.
				db.beginTransaction();
				cursor = db.rawQuery("select * from " + tableName + " where selfuin = ? and sid = ? ",
						new String[] { selfuin, data.getSid() });
				// No row for selfuin and sid means insert all ten columns; otherwise the update
				// rewrites them, setting sid and selfuin to the values it matched on.
				if (!cursor.moveToFirst()) {
					db.execSQL(
							" insert into " + tableName
									+ "(sid, selfuin, sharetext, sharename, sharetime, shareadress, "
									+ " shareother, personid, personhead, shareoriginal" + " ) "
									+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { data.getSid(), selfuin, data.getSharetext(), data.getSharename(),
									data.getSharetime(), data.getShareadress(), data.getShareother(), data.getPersonId(),
									data.getPersonHead(), data.getShareOriginal() });
				} else {
					db.execSQL(
							" update " + tableName + " set sid = ?, " + "selfuin = ?, " + "sharetext = ?, "
									+ "sharename = ?,  " + "sharetime = ?, " + "shareadress = ?, " + "shareother = ?, "
									+ "personid = ?, " + "personhead = ?, " + "shareoriginal = ?" + "  where "
									+ "selfuin = ? and sid = ? ", new Object[] { data.getSid(), selfuin,
											data.getSharetext(), data.getSharename(), data.getSharetime(),
											data.getShareadress(), data.getShareother(), data.getPersonId(),
											data.getPersonHead(), data.getShareOriginal(), selfuin, data.getSid() });
				}
				// Without this mark endTransaction rolls the writes back.
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				// Skipping setTransactionSuccessful makes endTransaction roll back; exceptions
				// other than SQLException still propagate after the finally block.
				flag = -1;
			} finally {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
		return flag;
	}

	// 根据传来的时间节点和查询数量来查询回话信息表
	public List<SharesData> findShareList(String selfuin, String number, String timemark, String personid) {

		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			List<SharesData> list = new ArrayList<SharesData>();
			try {
				// Only the empty string means no bound; empty timemark gives the newest rows,
				// empty personid takes every person, and number is bound as the limit.
				if ("".equals(timemark)) {
					if ("".equals(personid)) {

						cursor = db.rawQuery(
								"select * from " + tableName + " where selfuin = ? order by sharetime desc limit ?",
								new String[] { selfuin, number });
					} else {
						cursor = db.rawQuery("select * from " + tableName
								+ " where selfuin = ? and " + "personid = ? order by sharetime desc limit ?",
								new String[] { selfuin, personid, number });
					}

				} else {
					if ("".equals(personid)) {
						// The bound is inclusive, so passing the sharetime of a previous page's
						// last row returns rows with that same time again.
						cursor = db.rawQuery("select * from " + tableName
								+ " where selfuin = ? and sharetime <= ? order by sharetime desc limit ?",
								new String[] { selfuin, timemark, number });

					} else {
						cursor = db.rawQuery("select * from " + tableName
								+ " where selfuin = ? and sharetime <= ? and personid = ? order by sharetime desc limit ?",
								new String[] { selfuin, timemark, personid, number });
					}

				}

				// Columns are read by name; selfuin is not copied into the result objects.
				while (cursor.moveToNext()) {

					SharesData sharedata = new SharesData();
					sharedata.setSid(cursor.getString(cursor.getColumnIndex("sid")));
					sharedata.setSharetext(cursor.getString(cursor.getColumnIndex("sharetext")));
					sharedata.setSharename(cursor.getString(cursor.getColumnIndex("sharename")));
					sharedata.setSharetime(cursor.getString(cursor.getColumnIndex("sharetime")));
					sharedata.setShareadress(cursor.getString(cursor.getColumnIndex("shareadress")));
					sharedata.setShareother(cursor.getString(cursor.getColumnIndex("shareother")));
					sharedata.setPersonId(cursor.getString(cursor.getColumnIndex("personid")));
					sharedata.setPersonHead(cursor.getString(cursor.getColumnIndex("personhead")));
					sharedata.setShareOriginal(cursor.getString(cursor.getColumnIndex("shareoriginal")));
					list.add(sharedata);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return list;
		}
	}

	// 根据sid删除回话数据
	public void delShareData(String sharedata_id, String selfuin, String personid, String tabname) {

		// Works on the caller's tabname, not this instance's table, so it can delete from either
		// table whichever one open() created.
		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			try {
				if ("".equals(personid)) {
					cursor = db.rawQuery(
							"select * from " + tabname + " where " + "selfuin = ? and sid = ? ",
							new String[] { selfuin, sharedata_id });
				} else {
					cursor = db.rawQuery("select * from " + tabname + " where "
							+ "selfuin = ? and sid = ? and personid = ? ",
							new String[] { selfuin, sharedata_id, personid });
				}

				// The delete runs only when the select found a match, and repeats the same
				// conditions.
				if (cursor.moveToFirst()) {
					if ("".equals(personid)) {
						db.execSQL("delete from " + tabname + " where " + "selfuin = ? and sid = ? ",
								new String[] { selfuin, sharedata_id });
					} else {
						db.execSQL("delete from " + tabname + " where "
								+ "selfuin = ? and sid = ? and personid = ? ",
								new String[] { selfuin, sharedata_id, personid });
					}

				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
			} finally {
				// An SQLException is dropped here, the transaction stays unmarked and rolls back,
				// and the caller gets no result either way.
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
		}
	}

	// 查询动态中最上面最新的一条时间
	public String queryMostNewtime(String selfuin, String start, String personid) {

		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			String stimtime = null;
			try {
				// Unlike findShareList, the bound here is strict: with start "20" a row whose
				// sharetime is "20" is not counted.
				if ("".equals(personid)) {
					if ("".equals(start)) {
						cursor = db.rawQuery("select max(sharetime) from " + tableName + " where selfuin = ?",
								new String[] { selfuin });
					} else {
						cursor = db.rawQuery(
								"select max(sharetime) from " + tableName + " where selfuin = ? and sharetime < ? ",
								new String[] { selfuin, start });
					}
				} else {
					if ("".equals(start)) {
						cursor = db.rawQuery(
								"select max(sharetime) from " + tableName + " where selfuin = ? and personid = ? ",
								new String[] { selfuin, personid });
					} else {
						cursor = db.rawQuery("select max(sharetime) from " + tableName
								+ " where selfuin = ? and sharetime < ? and personid = ? ",
								new String[] { selfuin, start, personid });
					}
				}

				if (cursor.moveToFirst()) {
					// max over no matching rows still yields one row holding null, so the method
					// returns null when nothing matches; the unaliased expression is also its
					// column name.
					stimtime = cursor.getString(cursor.getColumnIndex("max(sharetime)"));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return stimtime;
		}
	}

	// 创建回话记录表语句的辅助类
	class ShareDataDBHelper extends SQLiteOpenHelper {
		private static final int VERSION = 3;
		private static final String DBNAME = "share.db";

		public ShareDataDBHelper(Context context) {
			super(context, DBNAME, null, 28);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is varchar, so sharetime ordering, max and the bounds compare text.
			db.execSQL(" " + "create table if not exists " + tableName + "" + " (  sid varchar, "
					+ "selfuin varchar, " + "sharetext varchar, " + "sharename varchar, "
					+ " sharetime varchar, " + "shareadress varchar,"
					+ "shareother varchar, " + "personid varchar, " + "personhead varchar,"
					+ "shareoriginal varchar" + " ) ");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 数据库版本号更新，导致重建
			db.execSQL(" " + "drop table " + tableName + " " + "");
			// Only the owning instance's table is rebuilt, dropping its rows; the rebuilt table
			// has a shareid column that onCreate does not create.
			db.execSQL(" " + "create table if not exists " + tableName + " (  sid varchar, "
					+ "selfuin varchar, " + "sharetext varchar, " + "shareid varchar,"
					+ "sharename varchar, " + " sharetime varchar, "
					+ "shareadress varchar,"
					+ "shareother varchar, " + "personid varchar, " + "personhead varchar,"
					+ "shareoriginal varchar" + "  ) ");

		}
	}
}
