package com.galnovik.android.melridex.common.sms;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galnovik.android.melridex.bean.SmsBean;

import java.util.Iterator;
import java.util.List;

public class AddShortMessage {
	public String[] smRemarkInfo;
	public static Uri mSmsUri = Uri.parse("content://sms/inbox");
	public final String ADDRESS = "address";
	public final String DATE = "date";
	public final String READ = "read";
	public final String STATUS = "status";
	public final String TYPE = "type";
	public final String BODY = "body";
	public String MESSAGE_TYPE_INBOX = "1";
	public String MESSAGE_TYPE_SENT = "2";
	public ContentValues values;
	
	public AddShortMessage(List<SmsBean> list, Context context){
		values = new ContentValues();
		Iterator iterator = list.iterator();
		while(iterator.hasNext()){
			SmsBean smsBean = (SmsBean)iterator.next();
			Cursor cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, "_id = "+smsBean.getId(), null, null);
			int countInt = cursor.getCount();
			if(countInt <= 0){
				values.clear();
				values.put(ADDRESS, smsBean.getAddress());
				values.put(BODY, smsBean.getBody());
				values.put(DATE, smsBean.getDate());
				values.put(READ, smsBean.getRead());
				values.put(STATUS, -1);
				values.put("service_center", smsBean.getServiceCenter());
				if(smsBean.getType().equals(MESSAGE_TYPE_INBOX)){
					mSmsUri = Uri.parse("content://sms/inbox");
					values.put(TYPE, MESSAGE_TYPE_INBOX);
				}
				if(smsBean.getType().equals(MESSAGE_TYPE_SENT)){
					mSmsUri = Uri.parse("content://sms/sent");
					values.put(TYPE, MESSAGE_TYPE_SENT);
				}
				context.getContentResolver().insert(mSmsUri, values);
			}
		}
	}
}
