package com.galnovik.android.melridex.task.sms;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.activity.SmsSyncActivity;
import com.galnovik.android.melridex.bean.SmsBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.PullParseService;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class SetSmsTask extends AsyncTask<Void, Integer, Boolean> {
	private SmsSyncActivity smsSyncActivity;
	Handler mHandler;
	/**
	 * False means the server had no backup; message 7 has then been sent and onPostExecute skips
	 * message 5.
	 */
	boolean isSendEnd = true;
	/**
	 * Counts inserts that threw.
	 */
	int err_num = 0;
	public SetSmsTask(SmsSyncActivity smsSyncActivity, Handler handler) {
		this.smsSyncActivity = smsSyncActivity;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if(isSendEnd){
			Message msg = mHandler.obtainMessage(5, result);
			mHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// This task publishes codes 0 (start), 2 (busy text), 4 (restore progress, index of total)
		// and 5 (empty backup, sent as message 7).
		switch (values[0]) {
		case 0:
			Message msg = mHandler.obtainMessage(0, new Integer[] { values[1],
					values[2] });
			mHandler.sendMessage(msg);
			break;
		case 1:// 更新进度
			Message msg2 = mHandler.obtainMessage(1, new Integer[] { values[1],
					values[2] });
			mHandler.sendMessage(msg2);
			break;
		case 2:
			Message msg3 = mHandler.obtainMessage(2, "正在恢复，请稍候...");
			mHandler.sendMessage(msg3);
			break;
		case 4:
			Message msg4 = mHandler.obtainMessage(4, new Integer[] { values[1],
					values[2] });
			mHandler.sendMessage(msg4);
			break;
		case 5:
			Message msg5 = mHandler.obtainMessage(7);
			mHandler.sendMessage(msg5);
			break;
		default:
			break;
		}
	}
	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(0, 0, 0);
		publishProgress(2, 0, 0);
		MelridexAPI.MelridexInputStream mIS = null;
		try {
			mIS = MelridexContext.mApi.getSmsStream();
		} catch (MelridexServerException e) {
			e.printStackTrace();
			return false;
		} catch (MelridexIOException e) {
			e.printStackTrace();
			return false;
		} catch (MelridexException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A content length of zero or less means there is nothing to restore, and the task still
		// reports success.
		if(mIS.getFileInfo().getContentLength() <= 0){
			try {
				mIS.close();
			} catch (IOException e) {}
			publishProgress(5);
			isSendEnd = false;
			return true;
		}
		List<SmsBean> smsBeanList = null;
		try {
			// A parse failure leaves the list null, which ends the task with false; the stream is
			// closed either way.
			smsBeanList = PullParseService.getSmsBeans(mIS);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(mIS != null){
				try {
					mIS.close();
				} catch (IOException e) {}
			}
		}
		if(smsBeanList == null){
			return false;
		}
		int index = 0;
		
		for (SmsBean smsBean : smsBeanList) {
			ContentResolver contentResolver = smsSyncActivity
					.getContentResolver();
			
			index++;
			// Progress is published before each row, so index runs from 1 to the list size.
			publishProgress(4, index, smsBeanList.size());
			
			Uri uri = null;
			// Types 1 to 6 pick the provider folder; any other type falls back to draft, used for
			// the lookup only.
			if (smsBean.getType().equals("1")) {// 接受的短信
				uri = Uri.parse("content://sms/inbox");
			} else if (smsBean.getType().equals("2")) {// 发送的短信
				uri = Uri.parse("content://sms/sent");
			} else if (smsBean.getType().equals("3")) {// 草稿
				uri = Uri.parse("content://sms/draft");
			} else if (smsBean.getType().equals("4")) {// 发件箱
				uri = Uri.parse("content://sms/outbox");
			} else if (smsBean.getType().equals("5")) {// 发送失败
				uri = Uri.parse("content://sms/failed");
			} else if (smsBean.getType().equals("6")) {// 待发送列表
				uri = Uri.parse("content://sms/queued");
			}
			// 对比手机中是否已存在该短信
			Cursor cursor = null;
			try {
				if(uri == null){
					uri = Uri.parse("content://sms/draft");
				}
				// The lookup matches the backed-up _id in that folder; a row is written only when
				// none is found, so a repeated restore skips messages already there.
				cursor = contentResolver.query(uri, null,
						"_id = ?", new String[] { String.valueOf(smsBean.getId()) }, null);
			} catch (Exception e) {
			}
			if (cursor != null) {
				try {
					if (cursor.getCount() <= 0) {
						writeToDataBase(smsBean);
					}
				} catch (Exception e) {
					if(e.getMessage() != null){
						String msg = e.getMessage();
					}
				}finally{
					cursor.close();
				}
			}
		}
		// Returns true even when some inserts failed.
		return true;
	}
	
	@SuppressLint("SdCardPath")
	private void writeToDataBase(SmsBean smsBean) {
		ContentValues values = new ContentValues();
		values.put("_id", smsBean.getId());
		values.put("address", smsBean.getAddress());
		values.put("body", smsBean.getBody());
		values.put("date", smsBean.getDate());
		// A null type is stored as 1, and every restored message is marked read.
		values.put("type", smsBean.getType() == null?"1":smsBean.getType());
		values.put("read", "1");
		try {
			// 获取信息的 uri
			String smsUrl = "content://sms";
			Uri uri = Uri.parse(smsUrl);
			ContentResolver contentResolver = smsSyncActivity
					.getContentResolver();
			contentResolver.insert(uri, values);
		} catch (Exception e) {
			this.err_num++;
			if(e.getMessage() != null){
				String msg = e.getMessage();
			}
		}

	}
}
