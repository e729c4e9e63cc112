/*
 * Runs simple inserts, deletes and queries on the IpDatabaseHelper database through one shared
 * instance. The helper and database handle are static, and each public method first calls
 * initialize, which closes any open handle and opens a new readable or writable one.
 * deleteAllLocalUser, clearAllLocation and addLocation close it again in finally. The other
 * methods leave it open until the next call replaces it.
 */
package com.ixlavik.intelligenceportal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixlavik.intelligenceportal.model.LocationInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class SQLiteUtils {
	private static IpDatabaseHelper mDbHelper;
	private static SQLiteDatabase mDatabase;
	private SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static SQLiteUtils instance = null;

	public static SQLiteUtils GetInstance() {
		if (instance == null) {
			instance = new SQLiteUtils();
		}
		return instance;
	}

	/**
	 * Closing first means only one connection is held at a time; ifwrite chooses
	 * getWritableDatabase over getReadableDatabase.
	 */
	public void initialize(Context context, boolean ifwrite) {
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
		if (ifwrite) {
			mDbHelper = new IpDatabaseHelper(context);
			mDatabase = mDbHelper.getWritableDatabase();
		} else {
			mDbHelper = new IpDatabaseHelper(context);
			mDatabase = mDbHelper.getReadableDatabase();
		}

	}

	private void close() {
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				mDatabase.close();
			}
			mDatabase = null;
		}
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	public synchronized boolean deleteAllLocalUser(Context context) {
		boolean ifSuccess = true;
		try {
			initialize(context,true);
			// A null where clause deletes every row; any exception turns into a false return.
			mDatabase.delete("mycontactslocal", null, null);
		} catch (Exception e) {
			ifSuccess = false;
		} finally {
			close();
		}
		return ifSuccess;
	}
	
	public synchronized boolean insertUserInfo(Context context, String userId,
			String passWord, boolean remember, boolean autoLogin) {
		initialize(context,true);
		return true;
	}

	public long insertURL(Context context, String url, String path,
			int category) {

		initialize(context,true);
		ContentValues values = new ContentValues();

		values.put("url", url);
		values.put("path", path);
		values.put("category", category);

		// insert returns the new row id, or -1 when the insert fails.
		long rowId = mDatabase.insert("cache_image", null, values);
		return rowId;
	}

	public Cursor getAllTitles(Context context) {
		initialize(context,false);
		// The cursor reads the shared static handle, so it stays usable only until another method
		// here calls initialize or close; the caller must close the cursor.
		return mDatabase.query("cache_image", null, null, null, null, null, null	);
		
	}

	public boolean addLocation(Context context, String latitute,
			String longitude, String userid, String moudlekey, String uploadType) {

		boolean ifSuccess = true;

		try {
			// Strings in yyyy-MM-dd HH:mm:ss form sort in time order, and the createtime DESC
			// ordering in queryAllLocation depends on that.
			String timeStamp = dateformat.format(Calendar.getInstance()
					.getTime());
			// Each row gets a fresh random UUID.
			UUID uuid = UUID.randomUUID();
			initialize(context,true);
			ContentValues values = new ContentValues();
			values.put("uuid", uuid.toString());
			values.put("latitute", latitute);
			values.put("longitude", longitude);
			values.put("userid", userid);
			values.put("createtime", timeStamp);
			values.put("moudlekey", moudlekey);
			values.put("uploadtype", uploadType);
			mDatabase.insert("location_info", null, values);

		} catch (Exception e) {
			ifSuccess = false;
		} finally {
			close();
		}
		return ifSuccess;

	}

	public boolean clearAllLocation(Context context) {
		boolean ifSuccess = true;
		try {
			initialize(context,true);
			mDatabase.delete("location_info", null, null);

		} catch (Exception e) {
			ifSuccess = false;
		} finally {
			close();
		}
		return ifSuccess;
	}

	public List<LocationInfo> queryAllLocation(Context context) {
		List<LocationInfo> list = new ArrayList<LocationInfo>();
		initialize(context,false);
		// query appends the orderBy text after ORDER BY, so the trailing LIMIT 10 caps the
		// results; with 25 stored rows, only the 10 newest come back.
		Cursor cursor = mDatabase.query("location_info", null, null, null,
				null, null, "createtime" + " " + "DESC"+" "+"LIMIT 10");

		while (cursor.moveToNext()) {
			// Columns are looked up by name, so the column order in the schema does not matter.
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
			String latitute = cursor.getString(cursor
					.getColumnIndex("latitute"));
			String longitude = cursor.getString(cursor
					.getColumnIndex("longitude"));
			String userid = cursor.getString(cursor.getColumnIndex("userid"));
			String createTime = cursor.getString(cursor
					.getColumnIndex("createtime"));
			String moudlekey = cursor.getString(cursor
					.getColumnIndex("moudlekey"));
			String uploaType = cursor.getString(cursor
					.getColumnIndex("uploadtype"));

			LocationInfo info = new LocationInfo();
			info.set_id(_id);
			info.setUuid(uuid);
			info.setLatitude(latitute);
			info.setLongitude(longitude);
			info.setUserid(userid);
			info.setCreateTime(createTime);
			info.setMoudlekey(moudlekey);
			info.setUploadType(uploaType);
			list.add(info);
		}

		cursor.close();

		return list;
	}

}
