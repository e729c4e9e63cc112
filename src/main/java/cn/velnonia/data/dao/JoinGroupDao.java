/*
 * Persists join-group notices per local user (selfuin) in the joingp_notice table of its own
 * SQLite database. Notices can be inserted, moved from an expected old joinType to a new one,
 * listed or fetched, and deleted per user. Every operation holds the _writeLock from BaseDao,
 * opens a fresh helper via open(), runs in a transaction, and closes the helper in finally. Rows
 * are read back by column name into JoinNotic setters, so the table's column names and that
 * mapping must change together.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.JoinNotic;

import java.util.ArrayList;
import java.util.List;

public class JoinGroupDao implements BaseDao {
	private static final String TAG = "Database";
	private static JoinGroupDao instance;
	/**
	 * helper and sqlitedb are reassigned by each open() and closed at the end of the same locked
	 * method.
	 */
	private JoinDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;
	private Context context = null;

	private JoinGroupDao(Context context) {
		this.context = context;
	}

	/**
	 * Requires a prior open(); before that, helper is still null.
	 */
	private void close() {
		this.helper.close();
	}

	public void destroy() {
		instance = null;
	}

	/**
	 * Builds a new JoinGroupDao on every call and overwrites the static instance, so no state is
	 * shared between proxies except the database file. destroy() only clears that static
	 * reference.
	 */
	public static JoinGroupDao getDBProxy(Context context) {
		instance = new JoinGroupDao(context);
		return instance;
	}

	private void open() {

		// Caches the application context in the field so later open() calls reuse it.
		if (this.context == null) {
			this.context = GpApplication.getInstance().context;
		}
		this.helper = new JoinDBHelper(context);
		this.sqlitedb = this.helper.getWritableDatabase();
	}

	class JoinDBHelper extends SQLiteOpenHelper {
		private static final String DBNAME = "joingroup.db";
		private static final int VERSION = 3;

		public JoinDBHelper(Context context) {
			super(context, DBNAME, null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			StringBuilder sb = new StringBuilder();
			sb.append(" create table if not exists joingp_notice (  ");
			sb.append("selfuin varchar, adminId varchar, joinType varchar, adminName varchar, ");
			sb.append("groupId varchar,  groupHead varchar, groupName varchar,  ");
			sb.append("groupNotic varchar, groupType varchar, inviteCode varchar,reason varchar) ");
			db.execSQL(sb.toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sb = new StringBuilder();
			sb.append(" drop table joingp_notice ");
			db.execSQL(sb.toString());
			StringBuilder sb2 = new StringBuilder();
			sb2.append(" create table if not exists joingp_notice ( ");
			sb2.append("selfuin varchar, adminId varchar, joinType varchar, adminName varchar,  ");
			sb2.append("groupId varchar, groupHead varchar, groupName varchar,  ");
			sb2.append("groupNotic varchar, groupType varchar, inviteCode varchar,reason varchar) ");
			db.execSQL(sb2.toString());
		}
	}

	/**
	 * 保存加群通知
	 * 
	 * @param joinNotic
	 * @param selfUin
	 */
	public long saveGroupNotice(JoinNotic joinNotic, String selfUin) {
		// Inserts one row for selfUin holding all JoinNotic fields. There is no duplicate check,
		// so saving the same notice twice stores two rows. Returns 0 on success, or -1 on any
		// exception after the finally block has rolled back and closed.
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				StringBuilder sb = new StringBuilder();
				sb.append(" insert into joingp_notice");
				sb.append("(selfuin, adminId, joinType, adminName, groupId, groupHead, groupName, groupNotic, "
						+ "groupType,inviteCode,reason) ");
				// The eleven placeholders bind in the order of the column list above, so the
				// argument array must keep that order.
				sb.append(" values (?, ?, ?, ?, ?, ?, ?, ?,?, ?,?) ");
				sqlitedb.execSQL(sb.toString(),
						new Object[] { selfUin, joinNotic.getAdminid(),
								joinNotic.getJoinType(),
								joinNotic.getAdminName(),
								joinNotic.getGroupId(),
								joinNotic.getGroupHead(),
								joinNotic.getGroupName(),
								joinNotic.getGroupNotic(),
								joinNotic.getGropType(),
								joinNotic.getInviteCode(),
								joinNotic.getReason() });
				sqlitedb.setTransactionSuccessful();
			} catch (Exception e) {
				return -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
			return 0;
		}
	}

	// 更新同意拒绝状态
	/**
	 * 保存答复状态
	 * 
	 * @param groupId
	 * @param selfUin
	 * @param newJoinType
	 * @param oldJoinType
	 */

	public long updateGroup(String groupId, String selfUin, String newJoinType,
			String oldJoinType) {
		// Changes joinType only for rows still holding oldJoinType, acting as a conditional state
		// transition. Example: called with old "0" and new "1", rows at "0" become "1" while rows
		// at any other value stay unchanged. Returns 0 even when no row matched, since execSQL
		// reports no row count.
		synchronized(_writeLock) {	
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			// beginTransaction sits outside the try here, so a failure to begin propagates rather
			// than returning -1.
			sqlitedb.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(" update joingp_notice set joinType = ? where selfuin = ? "
						+ "and groupId = ? and joinType = ?");
				sqlitedb.execSQL(sb.toString(), new Object[] { newJoinType,
						selfUin, groupId, oldJoinType });
				sqlitedb.setTransactionSuccessful();
			} catch (Exception e) {
				return -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
			return 0;
		}
	}

	/**
	 * 保存答复状态(按adminId区分每人的状态)
	 * 
	 * @param groupId
	 * @param selfUin
	 * @param newJoinType
	 * @param oldJoinType
	 * @param adminid
	 */

	public long updateGroup2(String groupId, String selfUin,
			String newJoinType, String oldJoinType, String adminid) {
		// Same conditional transition as updateGroup, but narrowed to one adminId, so each admin's
		// notice for a group keeps its own joinType.
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(" update joingp_notice set joinType = ? where selfuin = ? "
						+ "and groupId = ? and joinType = ? and adminId= ?");
				sqlitedb.execSQL(sb.toString(), new Object[] { newJoinType,
						selfUin, groupId, oldJoinType, adminid });
				sqlitedb.setTransactionSuccessful();
			} catch (Exception e) {
				return -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
			return 0;
		}
	}

	/**
	 * 查询自己所有加群通知
	 * 
	 * @param selfUin
	 */
	public List<JoinNotic> findGroupNoticeList(String selfUin) {
		// Returns every notice of selfUin in cursor order, or an empty list when none exist. A
		// SQLException is swallowed, and the list then holds only the rows read before it was
		// thrown.
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			List<JoinNotic> joinNotics = new ArrayList<JoinNotic>();
			StringBuilder sb = new StringBuilder();
			JoinNotic joinNotic = null;
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
				sb.append("select * from joingp_notice where selfuin " + "= ?");
				cursor = sqlitedb.rawQuery(sb.toString(),
						new String[] { selfUin });
				// moveToNext starts from before the first row, so a cursor with no rows skips the
				// loop entirely.
				while (cursor.moveToNext()) {
					joinNotic = new JoinNotic();
					joinNotic.setAdminid(cursor.getString(cursor
							.getColumnIndex("adminId")));
					joinNotic.setJoinType(cursor.getString(cursor
							.getColumnIndex("joinType")));
					joinNotic.setAdminName(cursor.getString(cursor
							.getColumnIndex("adminName")));
					joinNotic.setGroupId(cursor.getString(cursor
							.getColumnIndex("groupId")));
					joinNotic.setGroupHead(cursor.getString(cursor
							.getColumnIndex("groupHead")));
					joinNotic.setGroupName(cursor.getString(cursor
							.getColumnIndex("groupName")));
					joinNotic.setGroupNotic(cursor.getString(cursor
							.getColumnIndex("groupNotic")));
					// The groupType column maps to setGropType, mirroring getGropType used when
					// saving.
					joinNotic.setGropType(cursor.getString(cursor
							.getColumnIndex("groupType")));
					joinNotic.setReason(cursor.getString(cursor.getColumnIndex("reason")));
					joinNotic.setInviteCode(cursor.getString(cursor
							.getColumnIndex("inviteCode")));
					joinNotics.add(joinNotic);
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return joinNotics;
		}
	}

	/**
	 * Deletes all of selfUin's notices. Unlike the other methods, a SQLException is rethrown,
	 * after endTransaction rolls back the delete and the helper is closed.
	 */
	public void delAllNotic(String selfUin) {
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			try {
				sqlitedb.beginTransaction();
				sqlitedb.execSQL("delete from " + "joingp_notice"
						+ " where selfuin = ?", new String[] { selfUin });
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				throw e;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
		}
	}

	/**
	 * 查询自己的groupId的加群通知
	 * 
	 * @param groupId
	 * @param selfUin
	 */

	public JoinNotic findJoinNotic(String groupId, String selfUin) {
		// Returns a notice for selfUin and groupId, or null when none match or a SQLException is
		// swallowed. Because the loop overwrites joinNotic, the last matching row wins when
		// several exist, for example notices from two admins for one group.
		synchronized(_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			JoinNotic joinNotic = null;
			StringBuilder sb = new StringBuilder();
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
				sb.append("select * from joingp_notice "
						+ "where selfuin = ? and groupId " + "= ?");
				cursor = sqlitedb.rawQuery(sb.toString(), new String[] {
						selfUin, groupId });
				while (cursor.moveToNext()) {
					joinNotic = new JoinNotic();
					joinNotic.setAdminid(cursor.getString(cursor
							.getColumnIndex("adminId")));
					joinNotic.setJoinType(cursor.getString(cursor
							.getColumnIndex("joinType")));
					joinNotic.setAdminName(cursor.getString(cursor
							.getColumnIndex("adminName")));
					joinNotic.setGroupId(cursor.getString(cursor
							.getColumnIndex("groupId")));
					joinNotic.setGroupHead(cursor.getString(cursor
							.getColumnIndex("groupHead")));
					joinNotic.setGroupName(cursor.getString(cursor
							.getColumnIndex("groupName")));
					joinNotic.setGroupNotic(cursor.getString(cursor
							.getColumnIndex("groupNotic")));
					joinNotic.setGropType(cursor.getString(cursor
							.getColumnIndex("groupType")));
					joinNotic.setReason(cursor.getString(cursor.getColumnIndex("reason")));
					joinNotic.setInviteCode(cursor.getString(cursor
							.getColumnIndex("inviteCode")));
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				close();
			}
			return joinNotic;
		}
	}
}
