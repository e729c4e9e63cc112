package com.ixlavik.zxing.client.android.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.zxing.client.android.CaptureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The codes scanned before (CaptureActivity writes and trims them); the history dialog shows them
 * newest first, and a pick shows that code again.
 */
public final class HistoryManager {
	public static final String[] COLUMNS = { "id", "text", "format", "display", "timestamp" };

	public final Activity activity;

	public HistoryManager(Activity activity) {
		this.activity = activity;
	}

	public AlertDialog buildHistoryDialog() {
		final List<Result> items = new ArrayList<Result>();
		List<String> labels = new ArrayList<String>();
		SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
		Cursor cursor = db.query("history", COLUMNS, null, null, null, null, "timestamp DESC");
		try {
			while (cursor.moveToNext()) {
				items.add(new Result(cursor.getString(1), null, null,
						BarcodeFormat.valueOf(cursor.getString(2)), cursor.getLong(4)));
				labels.add(cursor.getString(3));
			}
		} finally {
			cursor.close();
			db.close();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.zxing_history_title);
		builder.setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				((CaptureActivity) activity).handleDecode(items.get(which), null);
			}
		});
		return builder.create();
	}
}
