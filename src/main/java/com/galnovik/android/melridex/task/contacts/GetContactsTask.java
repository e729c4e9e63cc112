/*
 * Syncs the device contacts in the background and, on failure, appends the stack trace to a log
 * file on external storage. doInBackground sets the sync progress type and the ContactStatus busy
 * flag. When started from a ContactsActivity, it reads the SIM option and checks the contacts
 * permission before running the sync. Each of the three return paths clears the busy flag. The
 * file helpers run in a fixed order: writeTxtToFile calls makeFilePath, which first creates the
 * directory through makeRootDirectory, so the file exists before it is opened for appending.
 */
package com.galnovik.android.melridex.task.contacts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.galnovik.android.melridex.Contact2.ContactSync2;
import com.galnovik.android.melridex.Contact2.progress.sync.ContactProgressManager;
import com.galnovik.android.melridex.activity.ContactsActivity;
import com.galnovik.android.melridex.operate.contact.ContactStatus;
import com.galnovik.android.melridex.util.GetSysPermission;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GetContactsTask extends AsyncTask<Void, Integer, Boolean> {

    Handler mHandler;
    Context cxt;

    public GetContactsTask(Context cxt, Handler mHandler) {
        this.cxt = cxt;
        this.mHandler = mHandler;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ContactProgressManager progressManager = ContactProgressManager.getInstance();
        progressManager.setProgressType(ContactProgressManager.SYNC_PROGRESS_TYPE);
    	ContactStatus.getInstance().setSyncContactIng(true);//标志正在进行操作
        ContactSync2 util = new ContactSync2();
        util.setmHandler(mHandler);
        // Defaults to false, so a context that is not a ContactsActivity syncs without the SIM
        // option and skips the permission check.
        boolean isSimcard=false;
        if(cxt instanceof ContactsActivity){
        	isSimcard = 
        			ContactsActivity.class.cast(cxt).getOption();
        	
			//需要判断系统权限
			if(!GetSysPermission.getInstance().checkContactsPermission((ContactsActivity)cxt)){
				// Without contact permission, the task sends message 102, finishes the activity
				// and returns false before any sync starts.
				Message msg = mHandler.obtainMessage(102);
				mHandler.sendMessage(msg);
				((ContactsActivity)cxt).finish();
				ContactStatus.getInstance().setSyncContactIng(false);//标志操作结束
				return false;
			}
        }
        try {
            util.SyncExecute(isSimcard);
        } catch (Exception e) {
        	// The full stack trace is rendered into a string so it can be written to the log file.
        	StringWriter sw = new StringWriter();
        	e.printStackTrace(new PrintWriter(sw, true));
        	String str = sw.toString();
        	
        	// The log sits at the root of external storage. writeTxtToFile swallows any write
        	// failure, so messages 98 and 102 are still sent afterwards.
        	String path = Environment.getExternalStorageDirectory().getPath() + "/";
        	// Each entry is a timestamp line followed by the trace, joined with CRLF;
        	// writeTxtToFile adds one more CRLF at the end.
        	writeTxtToFile("时间   : " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
        			+ "\r\n" + str + "\r\n",path,
        			"云箱通讯录错误日志.log");
        	
            Message msg = mHandler.obtainMessage(98);
            mHandler.sendMessage(msg);
            Message msgPermitFor = mHandler.obtainMessage(102);
			mHandler.sendMessage(msgPermitFor);
            ContactStatus.getInstance().setSyncContactIng(false);//标志操作结束
            return false;
        }
        ContactStatus.getInstance().setSyncContactIng(false);//标志操作结束
        return false;
    }
    
	/** 将报错信息写入txt文件 **/
	private void writeTxtToFile(String strcontent, String filePath,
			String fileName) {
		// 生成文件夹之后，再生成文件，不然会出错
		makeFilePath(filePath, fileName);

		// The name is appended directly, so filePath must end with a separator; the caller adds
		// the trailing slash.
		String strFilePath = filePath + fileName;
		// 每次写入时，都换行写
		String strContent = strcontent + "\r\n";

		try {
			File file = new File(strFilePath);
			// makeFilePath has normally created the file already. This branch covers a failed
			// creation and also creates any missing parent directories.
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Mode rwd writes content updates to the device synchronously. Seeking to the current
			// length turns each write into an append.
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			try {
				raf.seek(file.length());
				raf.write(strContent.getBytes());
			} finally {
				raf.close();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns the File object even when creation failed, because exceptions here are only printed.
	 */
	public File makeFilePath(String filePath, String fileName) {
		// 生成文件夹
		makeRootDirectory(filePath);
		File file = null;
		try {
			file = new File(filePath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public static void makeRootDirectory(String filePath) {
		File file = null;
		try {
			// Uses mkdir, not mkdirs, so only the last directory level is created; any failure is
			// silently ignored.
			file = new File(filePath);
			if (!file.exists()) {
				file.mkdir();
			}
		} catch (Exception e) {
		}
	}
	
}
