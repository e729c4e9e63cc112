/*
 * Keeps task comment rows in their own SQLite file, saving them by user id, task id and type and
 * reading them back as Task_Comment objects, newest first by the time column. Every public call
 * follows one pattern: take the class lock, open a fresh helper and writable database, work inside
 * a transaction, and close in a finally block. queryTime finds the latest stored time for one
 * task, optionally below a given time. An upgrade of the schema drops the table and all comments
 * with it.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.Task_Comment;

import java.util.ArrayList;
import java.util.List;

public class Task_Comment_Dao {

	private static final String TAG = "Database";

	private static Task_Comment_Dao instance = null;

	/**
	 * Shared by all instances and taken by reads as well as writes. It is separate from the
	 * executor DAO's lock, so the two classes do not block each other.
	 */
	public static final byte[] _writeLock = new byte[0];

	private Context context = null;
	private TaskCommentDBHelper helper = null;
	private SQLiteDatabase sqlitedb = null;
	private static String tableName = "rtx_task_diss";

	public Task_Comment_Dao(Context ctx) {
		context = ctx;
	}

	/**
	 * Uses the application's context when none was given; each call builds a new helper that
	 * close() must release.
	 */
	private void open() {
		Context ctx = context;
		if (ctx == null) {
			ctx = GpApplication.getInstance().context;
		}
		helper = new TaskCommentDBHelper(ctx);
		sqlitedb = helper.getWritableDatabase();
	}

	private void close() {
		helper.close();
	}

	public void destroy() {
		instance = null;
	}

	/**
	 * Creates a new DAO every time and stores it in the static field.
	 */
	public static Task_Comment_Dao getDBProxy(Context context) {
		instance = new Task_Comment_Dao(context);
		return instance;
	}

	/**
	 * Upsert keyed on selfuin, id and type. Rows are matched only by that key, and an update
	 * rewrites dissId, the people fields, content and time. Returns 0, or -1 on SQLException.
	 */
	public long save(Task_Comment task, String selfUin) {
		synchronized (_writeLock) {
			open();
			int result = 0;
			SQLiteDatabase db = sqlitedb;
			try {
				db.beginTransaction();
				Cursor c = db.rawQuery("select * from " + tableName
								+" where selfuin = ? and id = ? and type = ? ",
						new String[] {
								selfUin,
								task.getId(),
								task.getType()
						});
				// Only whether a row exists matters, so the cursor is closed at once, before the
				// write.
				boolean exists = c.moveToFirst();
				c.close();
				if (!exists) {
						db.execSQL(" insert into rtx_task_diss(selfuin, id, type, dissId,people_Id,people_head,people_name,content,time)  values (?, ?, ?, ?, ?, ?, ?, ?, ?)",
								new Object[] {
										selfUin, task.getId(), task.getType(), task.getDissId(), task.getAdd_people_id(), task.getAdd_people_head(),task.getAdd_people_name(),task.getContent(),task.getTime(),
								});
				} else {
					// Setting the key columns to the values they were matched on leaves them
					// unchanged. If several rows share the key, all of them are rewritten.
					db.execSQL(" update " + tableName
									+ " set id = ?, selfuin = ?, type = ?, dissId = ?,  people_Id = ? , people_head = ?,people_name = ?,content = ?,time = ?  where selfuin = ? and id = ? and type = ? ",
							new Object[] { task.getId(),selfUin,
									task.getType(), task.getDissId(), task.getAdd_people_id(), task.getAdd_people_head(),task.getAdd_people_name(),task.getContent(),task.getTime(),
									selfUin, task.getId(), task.getType(),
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
	 * An empty time means no upper bound; otherwise rows with time up to and including it are
	 * returned. number is bound as text for limit, so "20" gives at most 20 rows. Because time is
	 * a varchar column, ordering and the <= test compare text: "9" sorts above "10".
	 */
	public List<Task_Comment> findTaskLists(String selfUin,String type,String number,String time) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor c = null;
			List<Task_Comment> lists = new ArrayList<Task_Comment>();
			try {
				if("".equals(time)){
					c = db.rawQuery("select * from rtx_task_diss where selfuin = ? and type =?  order by time desc limit ?", new String[] {selfUin,type,number});
				}else {
					c = db.rawQuery("select * from rtx_task_diss where selfuin = ? and time <= ? and type = ? order by time desc limit ?", new String[] {selfUin,time,type,number});
				}
				// Rows are mapped by column name; selfuin is not copied into the result objects.
				while(c.moveToNext()){
					Task_Comment task = new Task_Comment();
					task.setId(c.getString(c.getColumnIndex("id")));
					task.setDissId(c.getString(c.getColumnIndex("dissId")));
					task.setContent(c.getString(c.getColumnIndex("content")));
					task.setAdd_people_head(c.getString(c.getColumnIndex("people_head")));
					task.setAdd_people_id(c.getString(c.getColumnIndex("people_Id")));
					task.setAdd_people_name(c.getString(c.getColumnIndex("people_name")));
					task.setTime(c.getString(c.getColumnIndex("time")));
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

	/**
	 * Returns the largest stored time for one task, or the largest strictly below time when time
	 * is not empty. With no matching rows, max still yields one row holding NULL, so the method
	 * returns null instead of failing.
	 */
	public String queryTime(String selfUin,String time,String type,String id){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase db = sqlitedb;
			db.beginTransaction();
			Cursor c = null;
			String times = null;
			try {
				if("".equals(time)){
					c = db.rawQuery("select max(time) from rtx_task_diss where selfuin = ? and type = ? and  id = ?", new String[] {selfUin,type,id});
				}else {
					c = db.rawQuery("select max(time) from rtx_task_diss where selfuin = ? and type = ?  and  id = ? and  time <?", new String[] {selfUin,type,id,time});
				}
				if (c.moveToFirst()) {
					// The result column has no alias, so it is looked up by the literal expression
					// text "max(time)".
					times = c.getString(c.getColumnIndex("max(time)"));
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				if (c != null) {
					c.close();
				}
				close();
			}
			return times;
		}
	}
	class TaskCommentDBHelper extends SQLiteOpenHelper {

		private static final String DBNAME = "task_diss_list.db";
		private static final int VERSION = 3;

		public TaskCommentDBHelper(Context ctx) {
			// Schema version 28 (4 * 7); a file stored at a lower version goes through onUpgrade.
			super(ctx, DBNAME, null, 4 * 7);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(" create table if not exists rtx_task_diss (  selfuin varchar,type varchar, id varchar, dissId varchar,people_Id varchar,people_head varchar,people_name varchar,content varchar,time varchar ) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every stored comment is lost on upgrade, and the plain drop needs the table to
			// exist.
			db.execSQL(" drop table rtx_task_diss ");
			db.execSQL(" create table if not exists rtx_task_diss (  selfuin varchar,type varchar, id varchar, dissId varchar,people_Id varchar,people_head varchar,people_name varchar,content varchar,time varchar ) ");
		}
	}
}
