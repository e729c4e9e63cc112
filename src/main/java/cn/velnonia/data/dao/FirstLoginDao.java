/*
 * Stores one flag string per account in a single-table SQLite database and reads it back, with "1"
 * returned for accounts that have no row. A lazily created singleton keeps the context. Each
 * public call takes the shared _writeLock, calls open() to build a new helper and database handle,
 * works inside one transaction, and closes the helper in finally. No connection stays open between
 * calls.
 */
package cn.velnonia.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;

public class FirstLoginDao implements BaseDao{
	
    private Context context = null;
    private SQLiteDatabase sqlitedb = null;
    private DataDBHelper dbHelper = null;
    private static String tableName = "rtx_first_login";
    private static FirstLoginDao instance;
    
    private FirstLoginDao(Context context) {
        this.context = context;
    }
    
    /**
     * The context given on the first call is kept for all later calls; contexts passed afterwards
     * are ignored.
     */
    public static FirstLoginDao getInstance(Context context){
    	if(instance == null){
    		instance = new FirstLoginDao(context);
    	}
    	return instance;
    }
    
    /**
     * 保存首次登录标志
     */
    public long save(String account, String firstFlag){
        // Inserts a row when the account has none, otherwise overwrites its flag. Returns 0 on
        // success, or -1 when a SQLException is caught, in which case endTransaction rolls the
        // change back.
        synchronized (_writeLock) {
        	open();
        	
        	int result = 0;
        	
    		Cursor cursor = null;
    		
    		try {
    			sqlitedb.beginTransaction(); // 手动设置开始事务
				cursor = sqlitedb.rawQuery("select * from " + tableName + " where account = ?",
						new String[]{account});
				
				String sql = null;
				// moveToFirst returns false on an empty result, which selects the insert branch.
				if(!cursor.moveToFirst()){
					sql = " insert into "
							+ tableName
							+ "(account,firstFlag) "
							+ " values (?, ?)";
					sqlitedb.execSQL(sql, new Object[]{account, firstFlag});
				}else{
					sql = " update " + tableName
							+ " set account = ?, firstFlag = ? "
							+ " where account=?";
					sqlitedb.execSQL(sql, new Object[]{account, firstFlag, account});
				}
				
				sqlitedb.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (SQLException e) {
				e.printStackTrace();
				result = -1;
			} finally {
				// endTransaction commits only if setTransactionSuccessful was reached; closing the
				// helper also closes sqlitedb, so open() must run again before the next use.
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
    		
        	
        	return result;
        }
    }
    /**
     * 获取首次登录标志
     */
    public String getFirstFlag(String account) {
        synchronized (_writeLock) {
        	// Returned unchanged when no row matches or a SQLException is caught.
        	String firstFlag = "1";
        	
        	open();
        	
        	//初始化
    		SQLiteDatabase sqlitedb = dbHelper.getReadableDatabase();

    		Cursor cursor = null;
    		
    		try {
    			sqlitedb.beginTransaction(); // 手动设置开始事务
				cursor = sqlitedb.rawQuery("select * from " + tableName + " where account = ?",
						new String[]{account});
				
				// The break makes this loop run at most once, so it acts as an if on the first
				// row.
				while (cursor.moveToFirst()) {
					firstFlag = cursor.getString(cursor.getColumnIndex("firstFlag"));
					break;
				}
				
				sqlitedb.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				sqlitedb.endTransaction();
				if (cursor != null) {
					cursor.close();
				}
				dbHelper.close();
			}
    		
        	return firstFlag;
        }
    }
    
    
    /**
     * 打开数据库
     */
    private void open() {
		// Falls back to the application-wide context when the singleton was built with a null
		// context.
		Context ctx = (context == null) ? GpApplication.getInstance().context : context;

		dbHelper = new DataDBHelper(ctx);
		sqlitedb = dbHelper.getWritableDatabase();
	}

    class DataDBHelper extends SQLiteOpenHelper {
        public DataDBHelper(Context context) {
            super(context, "first_login.db", null, 3);
        }
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table if not exists " + tableName + "" +
            		"(account  varchar,firstFlag varchar) ");
        }
        /**
         * Any version change drops the table and recreates it empty, so every stored flag is lost.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("drop table  if exists " + tableName + " ");
            onCreate(db);
        }
    }
}
