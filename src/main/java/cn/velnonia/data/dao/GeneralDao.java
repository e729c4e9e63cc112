/*
 * Keeps per-account (selfuin) records keyed by type and ledgeId in one SQLite table. It supports
 * insert-or-update saving, a fetch of the newest three records of a type that also prunes the
 * older ones, reading and writing the comment count, setting alreadyFlag, and deletion. Every data
 * method follows the same sequence under the shared _writeLock: open() assigns a new helper and
 * writable database to the instance fields, the work runs in one transaction, and the helper is
 * closed in finally. Because each open() reassigns those fields, the lock keeps one call from
 * closing the connection another call is still using.
 */
package cn.velnonia.data.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.velnonia.app.GpApplication;
import cn.velnonia.data.infos.GeneralInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class GeneralDao implements BaseDao{
	
    private static final String TAG = "Database";
    private Context context = null;
    private NewsLedDBHelper helper = null;
    private SQLiteDatabase sqlitedb = null;
    
    private static String tableName = "rtx_nowledge";
    private static GeneralDao instance;
	
    public GeneralDao(Context context) {
        this.context = context;
    }
    
    /**
     * Returns the cached instance; the context from the first call is kept until destroy() clears
     * the cache.
     */
    public static GeneralDao getDBProxy(Context context) {
        if (instance == null) {
            instance = new GeneralDao(context);
        }
        return instance;
    }
    
    private void open() {
		Context ctx = (context == null) ? GpApplication.getInstance().context : context;

		helper = new NewsLedDBHelper(ctx);
		sqlitedb = helper.getWritableDatabase();
	}
    
    private void close() {
    	helper.close();
    }

    /**
     * Only drops the cached reference; the next getDBProxy call builds a new instance with the
     * context it is then given.
     */
    public void destroy() {
        instance = null;
    }
    
    /**
     * 保存知识记录
     */
    public long save(GeneralInit info,String uin){
        // Checks for a row with the same (selfuin, ledgeId, type) to choose insert or update; the
        // update rewrites every column, setting the key columns to their existing values. Returns
        // 0, or -1 when a SQLException is caught and the transaction is rolled back.
        synchronized (_writeLock) {
        	open();
        	
        	int res = 0;
    		
    		try {
    			sqlitedb.beginTransaction(); // 手动设置开始事务
				Cursor cursor = sqlitedb.rawQuery("select * from " + tableName + " where selfuin = ? and ledgeId = ?  and type=?",
						new String[]{uin,info.getLedgeId(),info.getType()});
				boolean found;
				// The cursor is closed before any execSQL runs, whatever moveToFirst returns.
				try {
					found = cursor.moveToFirst();
				} finally {
					cursor.close();
				}
				if(!found){
					String sql = " insert into "
							+ tableName
							+ "(selfuin,type, ledgeId, mustFalg, alreadyFlag,ledgeContent,commentNum,title,time) "
							+ " values (?, ?, ?, ?,?,?,?,?,?)";
					sqlitedb.execSQL(sql, new Object[] { uin, info.getType(), info.getLedgeId(), info.getMustFalg(),info.getAlreadyFlag(), 
							info.getLedgeContent(),info.getCommentNum(),info.getTitle(),info.getTime()});
				}else{
					String sql = " update " + tableName
							+ " set selfuin = ?,type=?,ledgeId = ?,  mustFalg = ?, alreadyFlag = ?,  ledgeContent = ?,commentNum=?,title=?,time=? "
							+ "  where selfuin = ? and ledgeId = ? and type=?";
					sqlitedb.execSQL(sql, new Object[] {uin, info.getType(), info.getLedgeId(), info.getMustFalg(),info.getAlreadyFlag(), 
							info.getLedgeContent(),info.getCommentNum(),info.getTitle(),info.getTime(),uin,info.getLedgeId(),info.getType()});
				}
				
				sqlitedb.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (SQLException e) {
				res = -1;
			} finally {
				sqlitedb.endTransaction();
				close();
			}
        	
        	return res;
        	
        }
    }
	
	/**
	 * 根据类型查询有几条内容
	 * @param uin
	 * @param type
	 */
    public HashMap<Integer,GeneralInit> findLedgeListByType(String uin,String type) {
        // Returns up to three rows for uin and type, newest first, keyed by position. For example,
        // five stored rows give keys 0, 1 and 2 for the three newest. An empty map is returned
        // when nothing matches or any exception is caught.
        synchronized (_writeLock) {
        	open();
    		SQLiteDatabase sqliteDB = sqlitedb;
    		sqliteDB.beginTransaction();
    		
    		HashMap<Integer, GeneralInit> maps = new HashMap<Integer, GeneralInit>();
    		List<GeneralInit> ledgList = new ArrayList<GeneralInit>();
    		Cursor cursor = null;
    		
    		GeneralInit led = null;
			try {
				// The time column is declared varchar, which gives it text affinity, so this
				// ordering follows text comparison of the stored values.
				cursor = sqliteDB.rawQuery("select * from rtx_nowledge where selfuin = ? and type = ?  order by time desc limit 3",
						new String[]{uin,type});
				while (cursor.moveToNext()) {
					led = new GeneralInit();
					
					led.setLedgeId(cursor.getString(cursor.getColumnIndex("ledgeId")));
					led.setType(cursor.getString(cursor.getColumnIndex("type")));
					led.setMustFalg(cursor.getString(cursor.getColumnIndex("mustFalg")));
					led.setAlreadyFlag(cursor.getString(cursor.getColumnIndex("alreadyFlag")));
					led.setLedgeContent(cursor.getString(cursor.getColumnIndex("ledgeContent")));
					led.setCommentNum(cursor.getInt(cursor.getColumnIndex("commentNum")));
					led.setTitle(cursor.getString(cursor.getColumnIndex("title")));
					led.setTime(cursor.getInt(cursor.getColumnIndex("time")));
					
					ledgList.add(led);
				}
				
				// Keys are list positions, so ascending keys follow the query's newest-first
				// order.
				for (int i = 0; i < ledgList.size(); i++) {
					maps.put(i, ledgList.get(i));
				}
				
				// 只保留最新的三条
				sqliteDB.execSQL(" delete from rtx_nowledge where time not in(select time from rtx_nowledge where selfuin = ? and type = ?  order by time desc limit 3) and selfuin = ? and type = ? ", new Object[]{uin,type,uin,type});
				
				sqliteDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqliteDB.endTransaction();
				helper.close();
			}
			return maps;
        }
	}
	
	/**
	 * 获取评论数
	 * @param uin
	 * @param type
	 * @param ledgeId
	 */
    public int getCommNum(String uin,String type,String ledgeId) {
        // Returns 0 when no row matches or any exception is caught; when duplicate rows exist,
        // only the first row's count is used.
        synchronized (_writeLock) {
        	open();
        	
    		SQLiteDatabase sqliteDB = sqlitedb;
    		sqliteDB.beginTransaction();
    		Cursor cursor = null;
    		int commentNum = 0;
    		
			try {
				cursor = sqliteDB.rawQuery("select commentNum from  "+tableName+" where selfuin=? and type=? and ledgeId=?",new String[]{uin,type,ledgeId});
				// The break limits this loop to the first row, so it acts as an if.
				while (cursor.moveToFirst()) {
					commentNum = cursor.getInt(cursor.getColumnIndex("commentNum"));
					break;
				}
				
				sqliteDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				sqliteDB.endTransaction();
				helper.close();
			}
			return commentNum;
        }
	}
	
    /**
     * 更新评论数
     */
    public void updateCommNum(String uin,String type,String ledgeId,int commentNum) {
        synchronized (_writeLock) {
        	open();
        	
        	SQLiteDatabase sqliteDB = sqlitedb;
    		sqliteDB.beginTransaction();
    		try {
				// An update that matches no row is not an error; nothing changes and no exception
				// is raised.
				sqliteDB.execSQL(" update "+tableName+" set commentNum=? where selfuin=? and type=? and ledgeId=?", new Object[]{commentNum,uin,type,ledgeId});
				sqliteDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqliteDB.endTransaction();
				helper.close();
			}
        }
	}
    
    /**
     * 更新alreadyFlag标志
     */
    public void updateAlreadyFlag(String uin,String type,String ledgeId) {
        synchronized (_writeLock) {
        	open();
        	
        	SQLiteDatabase sqliteDB = sqlitedb;
    		sqliteDB.beginTransaction();
    		try {
				// Always writes the string "1"; no method in this class sets the flag to any other
				// value.
				sqliteDB.execSQL(" update "+tableName+" set alreadyFlag=? where selfuin=? and type=? and ledgeId=?", new Object[]{"1",uin,type,ledgeId});
				sqliteDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				sqliteDB.endTransaction();
				helper.close();
			}
        }
	}
    
    /**
     * 删除
     */
    public void delete(String uin,String type,String ledgeId) {
        synchronized (_writeLock) {
        	open();
        	
        	SQLiteDatabase sqliteDB = sqlitedb;
    		sqliteDB.beginTransaction();
    		
    		try {
    			// Removes every row matching all three keys, duplicates included.
    			sqliteDB.execSQL(" delete from "+tableName+"  where selfuin=? and type=? and ledgeId=?", new Object[]{uin,type,ledgeId});
    			sqliteDB.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
    		} catch (Exception e) {
    			e.printStackTrace();
    		} finally {
    			sqliteDB.endTransaction();
    			helper.close();
    		}
        }
    }
    
    class NewsLedDBHelper extends SQLiteOpenHelper {
    	
    	private final static String DBNAME = "nowledge.db";
    	private final static int VERSION = 3;
    	
		public NewsLedDBHelper(Context context) {
			// Opening a file stored under a different version number triggers onUpgrade, which
			// discards the table.
			super(context, DBNAME, null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every column is text except commentNum; time is also stored as text, even though
			// findLedgeListByType reads it with getInt.
			db.execSQL(" create table if not exists rtx_nowledge "
					+ " (  selfuin varchar,type varchar, ledgeId varchar, mustFalg varchar, alreadyFlag varchar,ledgeContent varchar "
					+ ",commentNum integer,title varchar,time varchar ) ");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A version change drops the table and recreates it empty, so every saved record is
			// lost.
			db.execSQL(" drop table rtx_nowledge ");
			onCreate(db);
		}
    	
    }
}
