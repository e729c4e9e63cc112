/*
 * Installs a bundled SQLite file from the app's assets into the app's databases folder, and
 * deletes files from that folder. Both methods find the folder as "databases" beside the directory
 * returned by getFilesDir, e.g. ".../files" becomes ".../databases". copy_file returns early when
 * a non-empty copy already exists, so it can be called before every open of the database.
 */
package com.galtaria.webserver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReadDataBase {

	public SQLiteDatabase db = null;
	public static final String DBName = "location2.db";
	/**
	 * Fixed absolute path to the same file; the methods below work out the path from the context
	 * instead.
	 */
	public static final String DBPath = "/data/data/com.ixlavik.intelligenceportal/databases/location2.db";
	public Context ctx;

	public ReadDataBase(Context context) {
		this.ctx = context;
	}
	
	/**
	 * Deletes the named file in the databases folder if it exists; the result of delete() is
	 * ignored.
	 */
	public void delete_file(String filename){
      	File file = ctx.getApplicationContext().getFilesDir();
    	String fname = file.getAbsolutePath();
    	// Cuts off the last path segment ("/files") to reach the app's data directory.
    	StringBuilder parentPath = new StringBuilder(fname.substring(0, fname.lastIndexOf("/")));
    	parentPath.append("/databases");
    	parentPath.append("/"+filename);
		File dbFile = new File(parentPath.toString());
		if (dbFile.exists())
			dbFile.delete();
	}

	// 复制位于assets目录下的数据库
	public void copy_file() {
		String dbName = DBName;
      	File file = ctx.getApplicationContext().getFilesDir();
    	String fname = file.getAbsolutePath();
    	StringBuilder parentPath = new StringBuilder(fname.substring(0, fname.lastIndexOf("/")));
    	parentPath.append("/databases");
    	File parentFile = new File(parentPath.toString());
    	if (!parentFile.exists()) {
    		// mkdir creates only this last level, which requires the data directory to exist
    		// already.
    		parentFile.mkdir();
    	}
    	parentPath.append("/"+dbName);
		
		File dbFile = new File(parentPath.toString());
		// An existing zero-length file counts as not installed and is overwritten.
		if ((dbFile.exists()) && (dbFile.length() != 0)) {
			return;
		}
		
		InputStream in = null;
		FileOutputStream out = null;
		byte buf[] = new byte[8192];
		int len;
		try {
			in = ctx.getAssets().open(dbName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Copies in 8 KB chunks. If a write fails, the partial file is deleted so the next call
		// copies again.
		try {
			out = new FileOutputStream(parentPath.toString());
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			if (out != null) {
				try { out.close(); } catch (IOException e2) { }
			}
			dbFile.delete();
		} finally {
			if (in != null) {
				try { in.close(); } catch (IOException e2) { }
			}
		}
	}

}
