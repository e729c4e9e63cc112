/*
 * Copies a bundled SQLite file from a supplied stream into the app's databases directory when it
 * is not already there, then opens it. Open handles are kept in the static DBMap keyed by database
 * name, so later calls with the same name reuse one SQLiteDatabase. The two-argument getDatabase
 * never copies; it only opens a file that already exists. closeDatabase and closeAllDatabase close
 * handles and remove them from the map, so the next getDatabase call opens the file again.
 */
package com.dalravia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath") 
/**
 * 导入数据库拷贝工具类
 * */
public class DBCopyManager {
	private static final String TAG = "DBCopyManager";
	// 数据库的存放路径, 必须匹配指定包名
	private static String databasepath = "/data/data/%s/databases";  
	/**
	 * Shared by all callers and not synchronized; every open goes in here under its dbname, so two
	 * names pointing to one file would give two handles.
	 */
	public static Map<String, SQLiteDatabase> DBMap = new HashMap<String, SQLiteDatabase>();
	
	/**
	 * 获取对应数据库的数据库对象SQLiteDatabase
	 * 
	 * @param context
	 * @param dbname 数据库名
	 * @param is Inputstream
	 * @return SQLiteDatabase
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbname, InputStream is) {
		// On a cache hit the handle is returned without an isOpen check, and the stream is neither
		// read nor closed.
		if(DBMap.get(dbname) != null) {
			TuLogUtils.d(TAG, "getDatabase方法--->" + String.format("从Map中获取 %s的SQLiteDatabase对象", dbname));
			return DBMap.get(dbname);
		} else {
			String dbpath = getDBPath(context);
			String dbfile = getDBFilePath(context, dbname);
			
			// An existing file is never overwritten, so changed contents in the stream have no
			// effect once a copy exists.
			if (!(new File(dbfile).exists())) {
				TuLogUtils.d(TAG, "getDatabase方法--->" + String.format("%s文件不存在", dbname));
				
				// 判断文件夹是否存在，如果没有，就创建
				File fp = new File(dbpath);
				if (!fp.exists()) {
					fp.mkdirs();
				}
				// 判断导入数据库是否成功
				if (!dbCopy(is, dbname, dbfile)) {
					return null;
				}
			} else {
				TuLogUtils.d(TAG, "getDatabase方法--->" + String.format("%s文件已存在", dbname));
			}
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			if(db != null) {
				DBMap.put(dbname, db);
			}
			return db;
		}
	}
	
	/**
	 * 获取对应数据库的数据库对象SQLiteDatabase
	 * 
	 * @param dbname
	 * @return SQLiteDatabase
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbname) {
		// A cached handle that has since been closed is skipped and the file is reopened,
		// replacing the old map entry.
		SQLiteDatabase cached = DBMap.get(dbname);
		if (cached != null && cached.isOpen()) {
			return cached;
		}
		String dbfile = getDBFilePath(context, dbname);
		
		if (new File(dbfile).exists()) {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			if(db != null) {
				DBMap.put(dbname, db);
				return db;
			}
		}
		// Returned when the file is absent; this overload cannot create the database.
		return null;
	}
	
	// 获取db存放的路径
	private static String getDBPath(Context context) {
		// For a package named "com.example.app" this gives "/data/data/com.example.app/databases".
		return String.format(databasepath,context.getPackageName());
	}
	
	// 获取db文件的完整路径
	private static String getDBFilePath(Context context, String dbname) {
		return getDBPath(context) + "/" + dbname;
	}
	
	/**
	 * 导入数据库
	 * 
	 * @param is Inputstream
	 * @param dbname 数据库名
	 * @param dbfile 目标文件路径
	 * @return boolean
	 */
	private static boolean dbCopy(InputStream is, String dbname, String dbfile) {
		OutputStream output = null;
		try {
			output = new FileOutputStream(dbfile);
			byte[] buff = new byte[1024];
			int len;
			// Stops when read returns 0 or -1 and writes exactly len bytes each pass.
			while((len = is.read(buff)) > 0) {
				output.write(buff,0,len);
			}
			// The caller's stream is closed here on success and in the catch block on failure, so
			// it cannot be reused afterwards.
			is.close();
			output.close();
			TuLogUtils.d(TAG, "dbCopy方法--->" + String.format("Copy %s to %s success!", dbname, dbfile));
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try { if (output != null) output.close(); } catch (Exception ignored) {}
			try { if (is != null) is.close(); } catch (Exception ignored) {}
			// Deletes the partial file so that the next getDatabase call sees no file and retries
			// the copy, instead of opening a truncated database.
			new File(dbfile).delete();
			TuLogUtils.d(TAG, "dbCopy方法--->" + String.format("Copy %s to %s fail!", dbname, dbfile));
			return false;
		}
	}
	
	/**
	 * 关闭某个数据库
	 * 
	 * @param dbname 数据库名
	 */
	public static boolean closeDatabase(String dbname) {
		if(DBMap.get(dbname) != null) {
			// Closing before remove makes the next getDatabase for this name open a fresh handle.
			DBMap.get(dbname).close();
			DBMap.remove(dbname);
			return true;
		} else {
			return false;
		}
		
	}
	
	// 关闭所有数据库
	public static void closeAllDatabase() {
		for(SQLiteDatabase db : DBMap.values()) {
			if(db != null) {
				db.close();
			}
		}
		// Clearing after the loop empties the map of the handles that were just closed, and of any
		// null values the loop skipped.
		DBMap.clear();
	}
}
