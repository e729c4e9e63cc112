/*
 * Periodically uploads locally stored log records and deletes them once the server accepts them.
 * The constructor schedules mRunnable on MHandler, and each run calls sendLog. sendLog queries
 * RecordManager on a worker thread, sends the records as an encrypted request of type 2977 and
 * keeps them in recordList. The reply returns to MHandler, which calls onPostHandle to delete
 * those records on success or drop the reference on failure, then trims the store through
 * checkMax. recordList is the state shared between the worker thread and the handler.
 */
package com.ixlavik.intelligenceportal_extends.recorddb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadClientLog {
	/**
	 * Interval between upload attempts in milliseconds, 180000 by default. It is static, so a
	 * value set through loadDelayTimeStr applies to every instance from its next scheduling.
	 */
	private static int DelayTime = (3*60*1000);
	/**
	 * Starts at 0, so the first attempt always counts as overdue and sends even when there are no
	 * records.
	 */
	private long lastUploadTime;
	/**
	 * After 540000 ms since the last send, records go out whatever their count, and a pending
	 * upload is no longer waited for.
	 */
	private static final int MIN_WAITTIME = (9*60*1000);
	Context mContext;
	private volatile List<RecordEntity> recordList;
	
	public UploadClientLog(Context context){
		super();
		mContext = context;

		String temp = PreferenceStore.getInstance(context).getString("logUploadTime");
		
		loadDelayTimeStr(temp);
		
		// MHandler and mRunnable are field initializers, so they already exist here even though
		// they are declared below the constructor.
		MHandler.postDelayed(mRunnable, DelayTime);
		
	}
	
	/**
	 * Created without a Looper, so it delivers on the thread that constructs this object, and that
	 * thread must have one.
	 */
	private Handler MHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// error case
				if (msg.what < 0) {
					// With a negative request type, onPostHandle takes its default branch and
					// returns, so clearing recordList is the only lasting effect of this branch.
					recordList = null;
					if (msg.obj != null) {
						String errorMsg = "";
						onPostHandle(msg.what, msg.obj, true, 0, errorMsg);
					} else {
						onPostHandle(msg.what, msg.obj, false,
								-20001, "");
					}
				} else {
					switch (msg.what) {
					case 2977:
						BaseParseResponse parseResponse = new BaseParseResponse();
						try {
							LogUtil.debug("sdfsf", "mHandler msg.obj="+msg.obj);
							LogUtil.debug("requestType-BaseActivity", msg.what+"  "+ IpApplication.getInstance().getCurrentUserId());
							ParseResponse temp = parseResponse.parseResponse(msg.obj);
							int code = temp.getHeader().getRetStatus();
							String errorMsg = temp.getHeader().getRetMessage();
							// A header status of 0 means the request was accepted; any other value
							// is passed on as the error code.
							if (0 == code) {
								// request success
								onPostHandle(msg.what, temp.getBody(), true, 0, errorMsg);
							} else {
								// request fail
								onPostHandle(msg.what, temp.getBody(), false, code, errorMsg);
							}
						} catch (Exception e) {
							CrashLogger.saveExceptionToFile(e, BaseActivity.class,
									"parse erro in activity request:" + msg.what);
							onPostHandle(msg.what, "", false, -10001, "");			
							e.printStackTrace();
						}
						break;

					default:
						break;
					}
				}
			} catch (Exception e) {
				CrashLogger.logCrash(e, IpApplication.getInstance(),
						"BaseActivity Parse OBJ:" + msg.obj);
			}
		}
	};
	
	Runnable mRunnable = new Runnable() {
		public void run() {	
			sendLog();
			// Reposting from inside run keeps the cycle going and reads DelayTime afresh on each
			// pass.
			MHandler.postDelayed(this, DelayTime);
		}
	};
	
	public static void loadDelayTimeStr(String delayTimeStr){
		// 日志上传延迟时长，单位是秒
		try {
			// Converts seconds to milliseconds; for example, "120" gives 120000. A null or
			// non-numeric string leaves the previous value, and inputs above 2147483 wrap in int
			// arithmetic.
			DelayTime = Integer.parseInt(delayTimeStr)*1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendLog() {
		try {
			System.gc();
			new Thread(new Runnable() {
				public void run() {
					try {
						// onPostHandle deletes whatever the field holds when the reply arrives, so
						// no new upload starts while one is waiting for its reply, unless that reply
						// is overdue (a request held back during a token refresh is never answered here).
						if (recordList != null && (System.currentTimeMillis()-lastUploadTime) <= MIN_WAITTIME) {
							return;
						}
						List<RecordEntity> records = RecordManager.getInstance(mContext)
								.queryRecord();
						
						JSONArray jsonLogList = new JSONArray();
						
						for (int i = 0; i < records.size(); i++) {
							JSONObject object = new JSONObject();
							RecordEntity temp = records.get(i);
							object.put("logClass", temp.getLogClass());
							object.put("timeStamp", temp.getTimeStamp());
							object.put("longitude", temp.getLongitude());
							object.put("latitude", temp.getLatitude());
							object.put("moduleId", temp.getModuleId());
							object.put("moduleIdExt", temp.getModuleIdExt());
							object.put("operator", temp.getOperator());
							object.put("description",temp.getDescription());
							object.put("exceptionInfo", temp.getExceptionInfo());
							object.put("logNumber", temp.getLogNumber());
							
							// Each entry is the object's JSON text, so logList is an array of
							// strings rather than of nested objects.
							jsonLogList.put(object.toString());	
						}

						RequestSender sender = new RequestSender(mContext,MHandler);
						Map<String,Object> jsonMap = new HashMap<String, Object>();
						jsonMap.put("logList", jsonLogList);
						
						// 日志条数超过阈值，或距上次上传超过最短等待时间时上传
						if (records.size()>RecordManager.getSelectMinNum() || (System.currentTimeMillis()-lastUploadTime)>MIN_WAITTIME) {
							// Stored before sending, so the reply deletes exactly the records in
							// this request and not any written since.
							recordList = records;
							sender.sendEncryptedRequest(2977, jsonMap);
							lastUploadTime = System.currentTimeMillis();
						}
						
						
					} catch (Exception e) {
						recordList = null;
						e.printStackTrace();
					}
					
				}
			}).start();
		} catch (Exception e) {
			System.gc();
		}
	}
	
    private void onPostHandle(int requestType, Object responseData, boolean isSuccess,
            int errorCode, String errorMsg) {
    	// Only type 2977 reaches checkMax; every other type returns early.
    	if (isSuccess) {
    		switch (requestType) {
    		case 2977:
    			RecordManager.getInstance(mContext).deleteRecord(recordList);
    			recordList = null;
    			break;

    		default:
    			return;
    		}
    	}else{
    		switch (requestType) {
    		case 2977:
    			recordList = null;
    			break;
    		default:
    			return;
    		}
    	}
    	
    	RecordManager.getInstance(mContext).checkMax();
	}
	
}
