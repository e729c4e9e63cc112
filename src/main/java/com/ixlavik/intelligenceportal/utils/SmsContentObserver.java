package com.ixlavik.intelligenceportal.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.R;

/**
 * @description 监听短信数据库
 */
public final class SmsContentObserver extends ContentObserver {
	private Cursor cursor = null; // 光标
	private final Handler handler;
	private final Activity activity;

	public SmsContentObserver(Activity a, Handler handler) {
		super(handler);
		this.handler = handler;
		this.activity = a;
	}

	@Override
	public void onChange(boolean selfChange) {// 观察者在短信变化时候,接受到来短信
		super.onChange(selfChange);
		readSmsBody(activity.getResources().getString(R.string.smsphonenumber));
		readSmsBody(activity.getResources().getString(R.string.smsphonenumber_yidong));
	}

	// 从短信数据库中读取短信内容
	private void readSmsBody(String databaseNumber) {
		try {
			cursor = activity.getBaseContext().getContentResolver().query(
					Uri.parse("content://sms/inbox"),
					new String[] { "_id", "address", "read", "body" },
					" address=? and read=?", new String[] {databaseNumber, "0" }, // 1号码固话，2号码移动
					"date desc");

			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				String body = cursor.getString( // 读取光标第一行短信内容
						cursor.getColumnIndex("body"));

				Message message = new Message();
				message.obj = body;
				message.what = 1;
				handler.sendMessage(message);
				cursor.close(); // 关闭光标
			}
		} catch (Exception e) {
		}
	}
	
}
