/*
 * Stores SharesDisscuss records in the share_discuss table of sharediscuss.db, keyed by the owning
 * user (selfuin), the sid and the id. save inserts or overwrites one record, findShareLikeList
 * lists a sid's records by disstime, delShareDisscuss removes one and queryDisscussTime gives the
 * greatest disstime. Each call holds the static _writeLock, builds a fresh helper through open(),
 * runs in a transaction and closes the helper in finally. getDBProxy creates a new instance on
 * every call, while the lock stays shared by all of them.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.SharesDisscuss;

import java.util.ArrayList;
import java.util.List;

/**
 * 说说评论
 */
public class ShareDisscussDao {
	private static final String TAG = "Database";	
	
	/**
	 * May be null; open() then falls back to the application's context.
	 */
	private Context context = null;
	/**
	 * Replaced by each open(); close() closes whichever helper the latest open() created.
	 */
	private UserInfoDBHelper helper = null; 
	private SQLiteDatabase sqlitedb = null;
	
	private static ShareDisscussDao instance = null;
	
	/**
	 * 用来保护写操作，写数据库时加锁，设置事务成功后再释放锁。
	 */
	public final static byte[] _writeLock = new byte[0];
	
	private ShareDisscussDao(Context context){
		this.context = context;
	}
	
	private void close(){
		helper.close();
	}

	class UserInfoDBHelper extends SQLiteOpenHelper {
		private static final int VERSION = 3;
		private static final String DBNAME="sharediscuss.db";
		public UserInfoDBHelper(Context context) {
			// Passes 28 as the schema version, not VERSION; a database stored under an older
			// version triggers onUpgrade.
			super(context, DBNAME, null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {			
			db.execSQL(" create table if not exists share_discuss " +
					"(  disscussid varchar, " +
					"selfuin varchar, " +
					"sid varchar, " +
					"id varchar, " +
					
					"disscussname varchar, " +
					"disscusscontent varchar, " +
					
					"personid varchar, " +
					"personheadid varchar, " +
					"personname varchar," +
					
					"dissheadid varchar, " +
					"disstime varchar " +
			") ");			
		}
			
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {	
			// Drops and recreates the table with identical columns, so every stored row is
			// discarded on upgrade.
			db.execSQL(" drop table share_discuss ");
			db.execSQL(" create table if not exists share_discuss " +
					"(  disscussid varchar, " +
					"selfuin varchar, " +
					"sid varchar, " +
					"id varchar, " +
					
					"disscussname varchar, " +
					"disscusscontent varchar, " +
					
					"personid varchar, " +
					"personheadid varchar, " +
					"personname varchar," +
					
					"dissheadid varchar, " +
					"disstime varchar  " +				 
			") ");
		}
	}
	
	/**
	 * 保存说说评论
	 */
	public long save(SharesDisscuss shareDisscuss, String userId){
		// Stays 0 on success and becomes -1 when an SQLException aborts the write; the int widens
		// to the long return type.
		int success = 0;
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			Cursor cursor = null;
			try {
				sqlitedb.beginTransaction();
					
				cursor = sqlitedb.rawQuery("select * from share_discuss " +
						"where selfuin = ? " +
						"and sid = ? " +
						"and id = ?", 
						new String[]{userId, shareDisscuss.getSid(), shareDisscuss.getId()});
				// A row with the same selfuin, sid and id turns this into an update of every
				// column, so saving the same id twice with new content leaves one row holding the
				// newer content.
				if(!cursor.moveToFirst()){
					sqlitedb.execSQL(" insert into share_discuss( " +
							"disscussid, " +
							"selfuin, " +
							"sid, " +
							"id, " +
							
							
							"disscussname, " +
							"disscusscontent, " +
							
							"personid, " +
							"personheadid, " +
							"personname, " +
							
							"dissheadid, " +
							"disstime " +
							")  values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							new Object[]{
								shareDisscuss.getDisscussid(), userId, shareDisscuss.getSid(), 
								shareDisscuss.getId(), shareDisscuss.getDisscussname(), shareDisscuss.getDisscusscontent(),
								
								shareDisscuss.getPersonId(), shareDisscuss.getPersonHeadId(), shareDisscuss.getPersonName(),
								shareDisscuss.getDissHeadId(), shareDisscuss.getDissTime()
						});
				}else{
					sqlitedb.execSQL(" update share_discuss set " +
							"disscussid = ?, " +
							"selfuin = ?, " +
							"sid = ?, " +
							"id = ?, " +
							
							
							"disscussname = ?, " +
							"disscusscontent = ?, " +
							
							"personid = ?, " +
							"personheadid = ?, " +
							"personname = ?, " +
							
							"dissheadid = ?, " +
							"disstime = ? " +
							
							" where selfuin = ? " +
							"and sid = ? " +
							" and id = ?",
							new Object[]{
							shareDisscuss.getDisscussid(), userId, shareDisscuss.getSid(), 
							shareDisscuss.getId(), shareDisscuss.getDisscussname(), shareDisscuss.getDisscusscontent(),
							
							shareDisscuss.getPersonId(), shareDisscuss.getPersonHeadId(), shareDisscuss.getPersonName(),
							shareDisscuss.getDissHeadId(), shareDisscuss.getDissTime(),
							
							userId, shareDisscuss.getSid(), shareDisscuss.getId()
						});
				}
				sqlitedb.setTransactionSuccessful();
			} catch (SQLException e) {
				// setTransactionSuccessful was skipped, so endTransaction rolls the write back.
				success = -1;
			}finally{
				sqlitedb.endTransaction();
				if(cursor != null){
					cursor.close();
				}
				close();
			}
		}
		return success;
	}
	
	/**
	 * 查询说说下评论
	 */
	public List<SharesDisscuss> findShareLikeList(String userId, String sid){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			// Returned empty, not null, when no rows match.
			List<SharesDisscuss> shareDisscussList = new ArrayList<SharesDisscuss>();
			try{
				// disstime is a varchar column, so rows sort as text: '9' comes after '10'.
				cursor = sqlitedb.rawQuery("select * from share_discuss " +
						"where selfuin = ? " +
						"and sid = ? " +
						"order by disstime asc",
						new String[]{ userId, sid });
				while(cursor.moveToNext()){
					SharesDisscuss shareDisscuss = new SharesDisscuss();
					
					shareDisscuss.setSid(cursor.getString(cursor.getColumnIndex("sid")));
					shareDisscuss.setId(cursor.getString(cursor.getColumnIndex("id")));
					shareDisscuss.setDisscussid(cursor.getString(cursor.getColumnIndex("disscussid")));
					shareDisscuss.setDisscussname(cursor.getString(cursor.getColumnIndex("disscussname")));
					shareDisscuss.setDisscusscontent(cursor.getString(cursor.getColumnIndex("disscusscontent")));
					
					shareDisscuss.setPersonId(cursor.getString(cursor.getColumnIndex("personid")));
					shareDisscuss.setPersonHeadId(cursor.getString(cursor.getColumnIndex("personheadid")));
					shareDisscuss.setPersonName(cursor.getString(cursor.getColumnIndex("personname")));
					
					shareDisscuss.setDissHeadId(cursor.getString(cursor.getColumnIndex("dissheadid")));
					shareDisscuss.setDissTime(cursor.getString(cursor.getColumnIndex("disstime")));
					
					shareDisscussList.add(shareDisscuss);
				}
				sqlitedb.setTransactionSuccessful();
			}finally{
				sqlitedb.endTransaction();
				if(cursor != null){
					cursor.close();
				}
				close();
			}
			return shareDisscussList;
		}
	}
	
	/**
	 * 删除说说评论
	 */
	public void delShareDisscuss(String sid, String selfUserId, String id){
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			try{
				cursor = sqlitedb.rawQuery("select * from share_discuss " +
						"where selfuin = ? " +
						"and sid = ? " +
						"and id = ?", 
						new String[]{ selfUserId, sid,  id});
				// Existence is checked first; deleting an absent record does nothing and still
				// commits.
				if(cursor.moveToFirst()){
					sqlitedb.execSQL("delete from share_discuss " +
							"where selfuin = ? " +
							"and sid = ? " +
							"and id = ?",
						new String[]{ selfUserId, sid, id });
				}
				// Any SQLException skips this line, so the delete is rolled back and the caller
				// gets no signal.
				sqlitedb.setTransactionSuccessful();
			}catch(SQLException e){
				// 删除失败时忽略，事务不会提交
			}finally{
				sqlitedb.endTransaction();
				if(cursor != null){
					cursor.close();
				}
				close();
			}
			return ;
		}
	}
	
	/** 获取说说最大评论时间*/
	public String queryDisscussTime(String selfUserId, String sid) {
		synchronized (_writeLock) {
			open();
			SQLiteDatabase sqlitedb = this.sqlitedb;
			String curTime = null;
			sqlitedb.beginTransaction();
			Cursor cursor = null;
			try {
				// MAX over no rows still yields one row holding NULL, so curTime is null when the
				// pair has nothing stored; otherwise it is the textually greatest disstime.
				cursor = sqlitedb.rawQuery("select max(disstime) from share_discuss where selfuin = ? and sid = ?",
						new String[] { selfUserId, sid });

				if (cursor.moveToFirst()) {
					curTime = cursor.getString(cursor.getColumnIndex("max(disstime)"));
				}
				sqlitedb.setTransactionSuccessful();
			} finally {
				sqlitedb.endTransaction();
				
				if(cursor != null)
					cursor.close();
				close();
			}
			return curTime;
		}
	}
	
	/**
	 * Clears only the static reference; the shared lock and any instance already handed out keep
	 * working.
	 */
	public void destroy(){
		instance = null;
	}
	
	/***
	 * 获取说说评论数据库的操作对象。
	 */
	public static ShareDisscussDao getDBProxy(Context context){
		// Every call builds a new instance and replaces the static one, so earlier instances keep
		// their own context and remain usable.
		instance = new ShareDisscussDao(context);
		return instance;
	}
	

	/**
	 * 打开数据库。
	 */
	private void open() {
		Context context = this.context;
		if (this.context == null) {
			context = GpApplication.getInstance().context;
		}

		// New helper per call; the calling method closes it through close() in finally.
		helper = new UserInfoDBHelper(context);
		sqlitedb = helper.getWritableDatabase();
	}

}
