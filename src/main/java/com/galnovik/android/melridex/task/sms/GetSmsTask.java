package com.galnovik.android.melridex.task.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.util.DateUtils;
import com.galnovik.android.melridex.util.FileUtils;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * 备份短信数据，通过 Handler 传递进度，结果为是否备份成功
 */
public class GetSmsTask extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;
	private final static String SMS_BACK_UP = "sms_back_up.xml";

	public GetSmsTask(Context cxt, Handler handler) {
		this.cxt = cxt;
		mHandler = handler;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		Message msg = mHandler.obtainMessage(3, result);
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		// values[0] picks the handler message; codes 0 and 1 read values[1] and values[2], so each
		// call passes three values.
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
			Message msg3 = mHandler.obtainMessage(2, "正在备份，请稍后...");
			mHandler.sendMessage(msg3);
			break;
		default:
			break;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(0, 0, 0);
		ContentResolver cr = cxt.getContentResolver();
		Cursor cursor = cr.query(Uri.parse("content://sms"), null, null, null,
				null); // 取得全部系统的短信。
		int count = cursor.getCount();
		// Message 1 with 0 of count starts the progress; count covers every row in the SMS
		// provider.
		publishProgress(1, 0, count);
		int k = 0;
		String filePath = MelridexContext.mSystemInfo.getTmpFilePath();
		File f = new File(filePath);
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		// The file name is appended directly, so the temp path must end with a separator.
		filePath += SMS_BACK_UP;
		XmlSerializer xml = Xml.newSerializer();// 获取系统的 XML 序列化器
		try {
			File file = new File(filePath);
			// The file is only marked for removal when the VM exits; the upload below reads it
			// before then.
			file.deleteOnExit();
			FileUtils.writeToFile(filePath, "");
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}

			xml.setOutput(fileOutputStream, "UTF-8");
			xml.startDocument(null, true);
			xml.startTag(null, "SMSS");

			// 通过 Cursor 选择要保存的字段
			String[] columns = { "address", "body", "date",
					"type" };

			while (cursor.moveToNext()) {

				// 遍历 Cursor 将短信信息逐一保存到磁盘中
				xml.startTag(null, "sms");

				// Each sms element carries the row _id as attribute id and the column name itself
				// as name.
				int idColumn = cursor.getColumnIndex("_id");
				String value2 = cursor.getColumnName(idColumn);
				String value3 = cursor.getString(idColumn);
				xml.attribute(null, "id", value3);
				xml.attribute(null, "name", value2);

				for (int i = 0; i < columns.length; i++) {
					xml.startTag(null, columns[i]);

					String s1 = cursor.getString(cursor
							.getColumnIndex(columns[i]));
					MLog.i(GetSmsTask.class.getName(), k + " key: "
							+ columns[i] + " data: " + s1);
					// Null columns become empty text, so every sms element keeps all four child
					// tags.
					if (s1 == null) {
						s1 = "";
					}
					byte[] sb = s1.getBytes();
					s1 = new String(sb, Charset.forName("UTF-8"));

					// Text the serializer rejects is dropped, but its tag is still closed.
					try {
						xml.text(s1);
					} catch (Exception e) {

						xml.endTag(null, columns[i]);
						continue;
					}
					xml.endTag(null, columns[i]);
				}
				xml.endTag(null, "sms");
				k++;
				// k ends equal to the number of rows written and is also the count saved as backup
				// metadata.
				publishProgress(1, k, count);
			}
			xml.endTag(null, "SMSS");
			xml.endDocument();
			xml.flush();
			fileOutputStream.close();
			publishProgress(2, count, count);
			// The upload runs only after the stream is closed, so the whole file is read.
			boolean succFlag = doSendFile(filePath);
			// Count and time are saved, and message 6 sent, only after a successful upload;
			// message 3 with the result follows from onPostExecute.
			if (succFlag) {
				ActionDB.updateBackUpMeta(cxt,
						MelridexConst.BACKUP_SMS_COUNT, String.valueOf(k));
				ActionDB.updateBackUpMeta(cxt,
						MelridexConst.BACKUP_SMS_RECENT_TIME, DateUtils
								.formateDate(new Date().getTime(),
										"yyyy-MM-dd HH:mm:ss"));
				Message msg = mHandler.obtainMessage(6);
				mHandler.sendMessage(msg);
			}
			return succFlag;
		} catch (Exception e) {
			e.printStackTrace();
			StringBuilder sb = new StringBuilder();
			sb.append("封装xml失败：").append(e.toString());
		} finally {
			cursor.close();
		}
		return false;
	}

	/**
	 * Returns true only when smsBackup returns without throwing; every failure is logged and gives
	 * false.
	 */
	private boolean doSendFile(String filePath) {
		File mSmsFile = new File(filePath);
		try {
			FileInputStream fis = new FileInputStream(mSmsFile);

			MelridexContext.mApi.smsBackup(fis, mSmsFile.length());
			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (MelridexServerException e) {
			e.printStackTrace();
		} catch (MelridexIOException e) {
			e.printStackTrace();
		} catch (MelridexException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
