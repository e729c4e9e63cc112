/*
 * Runs SQLite work for plugin callers: it creates versioned databases, executes single statements
 * and inserts many rows in one transaction. Open handles are cached by name in dbs. openDatabase
 * and createOrOpenDB fill that cache, and executeSql and batchInsert reuse it, so a database set
 * up through createDatabase keeps the handle from its SQLiteOpenHelper. onDestroy closes every
 * cached handle and empties the cache.
 */
package com.galtaria.webserver.plugin;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理数据库操作
 */
public class Storage extends Plugin {

	static final String TAG = "Storage";

    private static final String DROP = "drop";
    private static final String CREATE = "create";
    private static final String TRUNCATE = "truncate";
    private static final String ALTER = "alter";

	String path=null;
    /**
     * Keyed by the database name the caller passed; entries stay until onDestroy.
     */
    HashMap<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();

	@Override
	public PluginResult exec(String action, JSONObject args) throws ActionNotFoundException {
		if ("exeSQL".equals(action)) {
			return exeSql(args);
		} else if ("createDatabase".equals(action)) {
			return createDatabase(args);
		}else if("batchInsert".equals(action)){
			return batchInsert(args);
		}
		throw new ActionNotFoundException("Storage", action);
	}
	private PluginResult batchInsert(JSONObject json){
		try {
			String dbName = json.getString("dbName");
			String tableName = json.getString("tableName");
			String columns = json.getString("columns");
			JSONArray data = json.getJSONArray("data");
			SQLiteDatabase db = openDatabase(dbName);

			db.beginTransaction();
			try {
				for (int i = 0; i < data.length(); i++) {
					JSONObject jo = data.getJSONObject(i);
					// Names are split on commas without trimming, so "a, b" looks up the key " b";
					// every row must hold each listed column or getString throws.
					String[] colums = columns.split(",");
					ContentValues cv = new ContentValues();
					for (int j = 0; j < colums.length; j++) {
						cv.put(colums[j], jo.getString(colums[j]));
					}
					// Any failure skips setTransactionSuccessful, so endTransaction rolls back the
					// whole batch and the error message is returned.
					db.insertOrThrow(tableName, null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				return new PluginResult(e.getMessage(), PluginResult.Status.ERROR);
			} finally {
				db.endTransaction();
			}
			return new PluginResult("ok");
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(e.getMessage(), PluginResult.Status.ERROR);
		}
	}
	private PluginResult createDatabase(JSONObject json){
		try {
			String dbName = json.getString("dbName");
			String createSQL = json.getString("createSQL");
			// All three strings and version are required; SQLiteOpenHelper also rejects a version
			// below 1.
			String upgradSQL = json.getString("upgradSQL");
			int version = json.getInt("version");
			createOrOpenDB(dbName, createSQL, upgradSQL, version);
			return new PluginResult("ok");
		} catch (Exception e) {
			e.printStackTrace();
			return new PluginResult(e.getMessage(),
					PluginResult.Status.ERROR);
		}
	}
	private PluginResult exeSql(JSONObject json){
		return executeSql(json);
	}
	public SQLiteDatabase openDatabase(String dbName){
		if(dbs.containsKey(dbName)){
			return dbs.get(dbName);
		}
		// A name not yet cached is opened or created at the app's standard database path and kept
		// for later calls.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(dbName), null);
		dbs.put(dbName, db);
		return db;
	}
	public void setStorage(String name){
		path="/data/data/"+name+"/databases/";
		
	}
	
    private void createOrOpenDB(String dbName,String createSQL,String upgradSQL,int version){  
    	SQLiteOpenHelper helper = new SQLiteOpenHelper(context, dbName, null, version) {

			@Override
			public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
				//update
				arg0.execSQL(upgradSQL);
			}

			@Override
			public void onCreate(SQLiteDatabase arg0) {
				// Runs only when the database file is first created.
				arg0.execSQL(createSQL);
			}
		};
		// getWritableDatabase triggers onCreate or onUpgrade as needed; the resulting handle
		// replaces any cached one under the same name.
		dbs.put(dbName, helper.getWritableDatabase());

    }  
	
	
	public PluginResult executeSql(JSONObject json) {
		SQLiteDatabase db=null;
		try {
			String sql = json.getString("sql");
			db = openDatabase(json.getString("dbName"));
            
            // DDL runs without params and returns before params are read.
            if (isDDL(sql)) {
            	db.execSQL(sql);
            	return new PluginResult("exc sql ok");
            }
			String[] sqlParams = null;
			if(json.has("params") && json.get("params") instanceof JSONArray){
				JSONArray jsonArray = json.getJSONArray("params");
				int length = jsonArray.length();
				sqlParams = new String[length];
				for (int i = 0; i < length; i++) {
					sqlParams[i] = jsonArray.getString(i);
				}
			}
			// Only statements that start with select after trimming and lowercasing return rows;
			// everything else goes through execSQL and replies "ok".
			if (sql.trim().toLowerCase().startsWith("select")) {
                Cursor cur = db.rawQuery(sql, sqlParams);            	
            	PluginResult pr;
            	try {
            		pr = processResults(cur);
            	} finally {
            		// Closing in finally releases the cursor even if building the JSON throws.
            		cur.close();
            	}
            	return pr;
			} else {
				if (sqlParams != null) {
					db.execSQL(sql, sqlParams);
				} else {
					db.execSQL(sql);
				}
				return new PluginResult("ok");
			}
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			return new PluginResult(ex.getMessage(), PluginResult.Status.ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(e.getMessage(), PluginResult.Status.ERROR);
		}
	}
	private boolean isDDL(String chkSql) {
        // Matches the lowercased text without trimming, so leading whitespace before CREATE makes
        // this false and the statement takes the non-select execSQL path.
        String regEx = chkSql.toLowerCase();
        if (regEx.startsWith(DROP) || regEx.startsWith(CREATE) || regEx.startsWith(ALTER) || regEx.startsWith(TRUNCATE)) {
            return true;
        }
		return false;
	}
	public PluginResult processResults(Cursor cur) {
		// An empty cursor leaves this as "[]".
		String result = "[]";
		if (cur.moveToFirst()) {
			JSONArray fullres = new JSONArray();
			int numcols = cur.getColumnCount();
			do {
				JSONObject row = new JSONObject();
				try {
					for (int i = 0; i < numcols; ++i) {
						// Every column is read as a string; a NULL column is left out of the row
						// because put with a null value removes the key.
						row.put(cur.getColumnName(i), cur.getString(i));
					}
					fullres.put(row);
				} catch (JSONException e) {
					// A row whose JSON building fails is dropped and the remaining rows continue.
					e.printStackTrace();
				}

			} while (cur.moveToNext());
			result = fullres.toString();
		}
		return new PluginResult(result);
	}
	@Override
	public void onDestroy() {
		context=null;
		HashMap<String, SQLiteDatabase> _dbs=dbs;

		Iterator<SQLiteDatabase> iter= _dbs.values().iterator();  
		while (iter.hasNext()) {  
			SQLiteDatabase i=iter.next();
			i.close();
			new StringBuilder("db close :").append(i.toString());
		}

		_dbs.clear();
	}
}
