package com.ixlavik.zxing.client.android.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scan history database: table history (id, text, format, display, timestamp).
 */
public final class DBHelper extends SQLiteOpenHelper {
	public DBHelper(Context context) {
		super(context, "barcode_scanner_history.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, text TEXT, format TEXT,"
				+ " display TEXT, timestamp INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS history");
		onCreate(db);
	}
}
