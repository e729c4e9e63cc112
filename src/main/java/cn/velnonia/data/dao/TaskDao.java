/*
 * Stores tasks and their executors in one SQLite table, rtx_task in task_list.db, and reads them
 * back. getDBProxy builds a new instance on every call; each data method takes the static lock and
 * opens a new helper and writable database. It works inside one transaction, and in finally ends
 * it, closes the cursor and closes the helper. Task and executor records share the key of selfuin,
 * taskId and type: save fills the promoter and status columns and saveMember the executor columns
 * of the row with that key. findTaskLists, findTaskExecutors and queryTime read by that key.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Task;
import cn.velnonia.data.infos.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

/*
 * 用于操作数据库的类
 */
public class TaskDao {
	// 日志标记
	private static final String TAG = "Database";
	// 当前的DBProxy对象的引用
	private static TaskDao instance;
	// 任务数据表名
	private static String tableName = "rtx_task";
	/**
	 * Static, so it serializes work across the fresh instances getDBProxy hands out, each of which
	 * replaces its own helper and database on every open.
	 */
	public static final byte[] _writeLock = new byte[0];// 写数据库的锁

	private Context context = null;
	// SQL操作辅助对象
	private TaskDBHelper helper = null;

	// SQLiteDatabase对象
	private SQLiteDatabase sqlitedb = null;

	// 构造发使用的上下文
	public TaskDao(Context context) {
		// May be null; open then falls back to the application's context.
		this.context = context;
	}

	// 打开数据库
	private void open() {
		Context context = this.context;
		if(this.context == null ){
			context = GpApplication.getInstance().context;
		}
		// The table is made only by the helper's onCreate, which runs when getWritableDatabase
		// creates the file.
		helper = new TaskDBHelper(context);
		sqlitedb = helper.getWritableDatabase();
	}

	// 关闭数据库
	private void close() {
		helper.close();
	}

	// 销毁单例模式对象
	public void destroy() {

		// Clears only the static reference; getDBProxy overwrites it on its next call anyway.
		instance = null;
	}

	public static TaskDao getDBProxy(Context context) {

		// A new object on every call; instances hold no open database between calls, so several
		// can exist at once.
		instance = new TaskDao(context);
		return instance;
	}

	// 保存任务信息表
	public long save(Task  data, String selfuin) {
		// 0 on success, -1 when an SQLException was caught and the transaction rolled back.
		int flag = 0;
		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				db.beginTransaction();
				cursor = db.rawQuery("select * from " + tableName + " where selfuin = ? and taskId = ? and type = ? ",
						new String[] { selfuin, data.getTaskId(), data.getType() });
				// Matched by selfuin, taskId and type; the update leaves the executor columns as
				// they are.
				if (!cursor.moveToFirst()) {
					db.execSQL(
							" insert into " + tableName
									+ "(selfuin, taskId, type, completion_status,"
									+ "promoters_Id,promoters_head,promoters_name,content,task_status,time,finish_time) "
									+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[] { selfuin, data.getTaskId(), data.getType(), data.getCompletion_status(),
									data.getPromoters_Id(), data.getPromoters_head(), data.getPromoters_name(),
									 data.getContent(), data.getTask_status(), data.getTime(), data.getFinish_time() });
				} else {
					db.execSQL(
							" update " + tableName + " set " + "taskId = ?, " + "selfuin = ?, " + "type = ?, "
									+ "completion_status = ?,  " + "promoters_Id = ? , "
									+ "promoters_head = ?,"+ "promoters_name = ?,"+ "content = ?,"
									+ "task_status = ?," + "time = ?," + "finish_time = ?" + " where "
									+ "selfuin = ? and taskId = ? and type = ? ", new Object[] { data.getTaskId(), selfuin,
											data.getType(), data.getCompletion_status(),   data.getPromoters_Id(), data.getPromoters_head(), data.getPromoters_name(),
											data.getContent(), data.getTask_status(), data.getTime(), data.getFinish_time(), selfuin, data.getTaskId(), data.getType() });
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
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

	// 保存任务执行人信息
	public long saveMember(TaskExecutor data, String selfuin) {
		// Same 0 or -1 result as save.
		int flag = 0;
		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			Cursor cursor = null;
			try {
				db.beginTransaction();
				cursor = db.rawQuery("select * from " + tableName + " where selfuin = ? and taskId = ? and type = ? ",
						new String[] { selfuin, data.getTaskId(), data.getType() });
				// A new row gets only the executor columns, leaving promoter and status columns
				// null; the update leaves those untouched. Example: saveMember then save with one
				// key gives a single row holding both.
				if (!cursor.moveToFirst()) {
					db.execSQL(
							" insert into " + tableName
									+ "(selfuin, taskId,executor_Id,executor_head,executor_name,type) "
									+ " values (?, ?, ?, ?, ?,?)",
							new Object[] { selfuin, data.getTaskId(), data.getExecutor_Id(), data.getExecutor_head(), data.getExecutor_name(), data.getType() });
				} else {
					db.execSQL(
							" update " + tableName + " set " + "taskId = ?, " + "selfuin = ?, " + "type = ?,  "
									+ "executor_Id = ?,"+ "executor_head = ?,"+ "executor_name = ?" + " where "
									+ "selfuin = ? and taskId = ? and type = ? ",
							new Object[] { data.getTaskId(), selfuin, data.getType(), data.getExecutor_Id(), data.getExecutor_head(), data.getExecutor_name(), selfuin, data.getTaskId(), data.getType() });
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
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
	
	
	
/**按照时间降序查询任务列表，查询用户类型对应的所有任务
 */
public List<Task> findTaskLists(String selfuin,String common, String number, String timemark) {

	synchronized (_writeLock) {

		open();
		SQLiteDatabase db = sqlitedb;
		db.beginTransaction();
		Cursor cursor = null;
		List<Task> list = new ArrayList<Task>();
		try {

				if ("".equals(timemark)) {
					// common is bound to type and number to the limit; empty timemark gives the
					// newest rows, otherwise time <= timemark includes the row at the mark.
					cursor = db.rawQuery("select * from " + tableName + " where " + "selfuin = ? and " + "type =? "
							+ " order by time desc limit ?", new String[] { selfuin,  common, number });

				} else {
					cursor = db.rawQuery("select * from " + tableName + " where " + "selfuin = ? and time <= ? and type = ? "
							+ "order by time desc limit ?", new String[] { selfuin, timemark,  common, number });
				}

				// Executor columns are mapped too, so a row also written by saveMember fills those
				// fields.
				while (cursor.moveToNext()) {
					Task task = new Task();
					task.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
					task.setTask_status(cursor.getString(cursor.getColumnIndex("task_status")));
					task.setCompletion_status(cursor.getString(cursor.getColumnIndex("completion_status")));
					task.setContent(cursor.getString(cursor.getColumnIndex("content")));
					task.setExecutor_head(cursor.getString(cursor.getColumnIndex("executor_head")));
					task.setExecutor_Id(cursor.getString(cursor.getColumnIndex("executor_Id")));
					task.setExecutor_name(cursor.getString(cursor.getColumnIndex("executor_name")));
					task.setPromoters_Id(cursor.getString(cursor.getColumnIndex("promoters_Id")));
					task.setPromoters_head(cursor.getString(cursor.getColumnIndex("promoters_head")));
					task.setPromoters_name(cursor.getString(cursor.getColumnIndex("promoters_name")));
					task.setFinish_time(cursor.getString(cursor.getColumnIndex("finish_time")));
					task.setTime(cursor.getString(cursor.getColumnIndex("time")));
					task.setType(cursor.getString(cursor.getColumnIndex("type")));
					list.add(task);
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

	//查询指定的任务的执行人列表
	public List<TaskExecutor> findTaskExecutors(String selfuin,String taskId, String type) {

		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			List<TaskExecutor> list = new ArrayList<TaskExecutor>();
			try {

				// Arguments follow the placeholder order, type before taskId.
				cursor = db.rawQuery("select * from " + tableName + " where " + "selfuin = ? and " + "type =? "
						+ " and taskId = ?", new String[] { selfuin,  type, taskId });
			
				while (cursor.moveToNext()) {
					TaskExecutor task = new TaskExecutor();
					task.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
					task.setExecutor_head(cursor.getString(cursor.getColumnIndex("executor_head")));
					task.setExecutor_Id(cursor.getString(cursor.getColumnIndex("executor_Id")));
					task.setExecutor_name(cursor.getString(cursor.getColumnIndex("executor_name")));
					task.setType(cursor.getString(cursor.getColumnIndex("type")));
					list.add(task);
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
	//查询任务创建时间最新时间或者最后面的时间
	public String queryTime(String selfuin, String start, String type, String status) {

		synchronized (_writeLock) {

			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor cursor = null;
			String stimtime = null;
			try {
					// Filters on completion_status as well; a non-empty start gives a strict
					// bound, and with no match max yields null, which is returned.
					if ("".equals(start)) {
						cursor = db.rawQuery("select max(time) from " + tableName + " where selfuin = ? and type = ? and  completion_status = ?",
								new String[] { selfuin, type, status });
					} else {
						cursor = db.rawQuery(
								"select max(time) from " + tableName + " where selfuin = ? and type = ?  and  completion_status = ? and  time <?",
								new String[] { selfuin, type, status, start });
					}

				if (cursor.moveToFirst()) {
					// The unaliased expression is the column name.
					stimtime = cursor.getString(cursor.getColumnIndex("max(time)"));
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
	
	// 创建任务表语句的辅助类
	class TaskDBHelper extends SQLiteOpenHelper {
		private static final int VERSION = 3;
		private static final String DBNAME = "task_list.db";

		public TaskDBHelper(Context context) {
			super(context, DBNAME, null, 28);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All columns are varchar, so time ordering and max compare text: "9" sorts above
			// "10".
			db.execSQL(" " + "create table if not exists " + tableName + " (  selfuin varchar,type varchar, completion_status varchar, "
					+ "taskId varchar, " 
					+ "promoters_Id varchar,"
					+ "promoters_head varchar,"
					+ "promoters_name varchar,"
					+ "content varchar," 
					
					+ "executor_Id varchar,executor_head varchar,executor_name varchar,"
					+ "task_status varchar," + "time varchar ," + "finish_time varchar" + ") ");

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// 数据库版本号更新，导致重建
			db.execSQL(" " + "drop table " + tableName + " " + "");
			// Drops the table with its rows and recreates the same columns.
			db.execSQL(" " + "create table if not exists " + tableName + " (  selfuin varchar,type varchar, completion_status varchar, "
					+ "taskId varchar, " 
					+ "promoters_Id varchar,"
					+ "promoters_head varchar,"
					+ "promoters_name varchar," 
					+ "content varchar," 
					+ "executor_Id varchar," 
					+ "executor_head varchar," 
					+ "executor_name varchar,"
					+ "task_status varchar," 
					+"time varchar," 
					+ "finish_time varchar" + " ) ");

		}
	}
}
