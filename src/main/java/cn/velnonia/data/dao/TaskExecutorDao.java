/*
 * Stores task executor rows in a local SQLite table keyed by the current user's id, task id and
 * type, and reads them back as TaskExecutor objects. Each public data call takes the class-wide
 * lock, opens a fresh TaskDBHelper and writable database through open(), works inside a
 * transaction, and closes the helper in a finally block, so no connection stays open between
 * calls. The inner helper creates the table and, on upgrade, drops and recreates it.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class TaskExecutorDao {

	private static final String TAG = "Database";

	private static TaskExecutorDao instance = null;

	/**
	 * Shared by every instance of this class and taken by reads as well as writes, so only one
	 * open/close cycle runs at a time; it does not cover the comment DAO, which has its own lock.
	 */
	public static final byte[] _writeLock = new byte[0];

	private Context context = null;
	private TaskDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;
	private static String tableName = "rtx_task_executor";

	public TaskExecutorDao(Context ctx) {
		context = ctx;
	}

	/**
	 * Falls back to the application's context when none was given. A new helper is built on each
	 * call, so every open() must be paired with close().
	 */
	private void open() {
		Context ctx = context;
		if (ctx == null) {
			ctx = GpApplication.getInstance().context;
		}
		helper = new TaskDBHelper(ctx);
		sqlitedb = helper.getWritableDatabase();
	}
	private void close() {
		helper.close();
	}

	public void destroy() {
		instance = null;
	}

	/**
	 * Builds a new DAO on each call and records it in the static field instead of reusing an
	 * earlier one.
	 */
	public static TaskExecutorDao getDBProxy(Context context) {
		instance = new TaskExecutorDao(context);
		return instance;
	}

	/**
	 * Returns 0 when the transaction commits and -1 when an SQLException is caught; then
	 * setTransactionSuccessful is skipped, so endTransaction rolls the write back. Other
	 * exceptions still pass through the finally block and escape.
	 */
	public long save(TaskExecutor executor, String selfUin) {
		synchronized (_writeLock) {
			open();
			int result = 0;
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				Cursor c = db.rawQuery("select * from " + tableName
								+" where selfuin = ? and taskId = ? and type = ? and  completion_status = ? ",
						new String[] {
								selfUin,
								executor.getTaskId(),
								executor.getType(),
								executor.getStatus()
						});
				// The check also matches on status, so a row with the same user, task and type but
				// another status leads to an insert, not an update.
				boolean found = c.moveToFirst();
				c.close();
				if (!found) {
						db.execSQL(" insert into rtx_task_executor(selfuin, taskId, type, completion_status,executor_Id,executor_head,executor_name)  values (?, ?, ?, ?, ?, ?, ?)",
								new Object[] {
										selfUin, executor.getTaskId(), executor.getType(), executor.getStatus(), executor.getExecutor_Id(), executor.getExecutor_head(),executor.getExecutor_name(),
								});
				} else {
					// Matches by user, task id and type only, so it rewrites every such row
					// whatever its status and leaves completion_status as it was.
					db.execSQL(" update " + tableName
									+ " set taskId = ?, selfuin = ?, type = ?,  executor_Id = ?,executor_head = ?,executor_name = ? where selfuin = ? and taskId = ? and type = ? ",
							new Object[] { executor.getTaskId(),selfUin,
									executor.getType(), executor.getExecutor_Id(), executor.getExecutor_head(),executor.getExecutor_name(),
									selfUin, executor.getTaskId(), executor.getType(),
							});
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				result = -1;
			} finally {
				db.endTransaction();
				close();
			}
			return result;
		}
	}

	/**
	 * Returns an empty list when nothing matches. The read runs in a transaction under the same
	 * lock, so it follows the same open, commit and close order as save.
	 */
	public List<TaskExecutor> findExecutors(String selfUin,String type,String taskId) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor c = null;
			List<TaskExecutor> lists = new ArrayList<TaskExecutor>();
			try {
				c = db.rawQuery("select * from rtx_task_executor where selfuin = ?  and type = ?  and taskId = ?", new String[] {selfUin,type,taskId});
				while(c.moveToNext()){
					TaskExecutor task = new TaskExecutor();
					task.setTaskId(c.getString(c.getColumnIndex("taskId")));
					task.setStatus(c.getString(c.getColumnIndex("completion_status")));
					task.setExecutor_head(c.getString(c.getColumnIndex("executor_head")));
					task.setExecutor_Id(c.getString(c.getColumnIndex("executor_Id")));
					task.setExecutor_name(c.getString(c.getColumnIndex("executor_name")));
					task.setType(c.getString(c.getColumnIndex("type")));
					lists.add(task);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (c != null) {
					c.close();
				}
				close();
			}
			return lists;
		}
	}

	class TaskDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "task_executor_list.db";
		private static final int VERSION = 3;

		public TaskDBHelper(Context ctx) {
			// Opens the file at schema version 28 (4 * 7); a file stored at a lower version goes
			// through onUpgrade.
			super(ctx, DBNAME, null, 4 * 7);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(" create table if not exists rtx_task_executor (  selfuin varchar,type varchar, completion_status varchar, taskId varchar ,executor_Id varchar,executor_head varchar,executor_name varchar) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Upgrading discards every stored executor row. The drop has no "if exists", so it
			// needs the table to be present.
			db.execSQL(" drop table rtx_task_executor ");
			db.execSQL(" create table if not exists rtx_task_executor (  selfuin varchar,type varchar, completion_status varchar, taskId varchar ,executor_Id varchar,executor_head varchar,executor_name varchar) ");
		}
	}
}
