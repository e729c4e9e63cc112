/*
 * Process-wide holder for one TTSItem, which is picked by the speechType field, created by
 * reflection in the constructor and initialized with the first context given. playVoice, writeLog
 * and setExtra forward to the item and do nothing when it is null. payVoiceContinual starts a
 * background loop that posts an elapsed-time announcement to mHandler every 8 seconds. close stops
 * that loop, closes the item and clears the singleton, so the next getInstance builds a new one.
 */
package com.ixlavik.intelligenceportal.utils.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class TTSManager {
	public static int SPEECHTYPE_SYSTEM = 0;
	public static int SPEECHTYPE_IFLYTECH = 1;
	public static int SPEECHTYPE_BAIDU = 3;
	public static int SPEECHTYPE_LINYUN = 4;
	public static TTSManager s_TTSManager;
	private TTSItem mTTSItem = null;
	private Context mContext;
	private int speechType = SPEECHTYPE_BAIDU;
	private String classXf = "com.ixlavik.intelligenceportal.utils.tts.XfTTSItem";
	private String classBaidu = "com.ixlavik.intelligenceportal.utils.tts.BaiduTTSItem";
	private String classSystem = "com.ixlavik.intelligenceportal.utils.tts.SystemTTSItem";
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	public TTSManager(Context context) {
		mContext = context;
		mTTSItem = newItem(context, speechType);
		init(context);
		time = System.currentTimeMillis();
	}

	public static TTSManager getInstance(Context context) {
		// Only the first call builds the manager and initializes the item with its context; later
		// calls just replace mContext.
		if (s_TTSManager == null) {
			s_TTSManager = new TTSManager(context);
		}
		s_TTSManager.setmContext(context);
		return s_TTSManager;
	}
	
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}
	
	private TTSItem newItem(Context context, int index) {
		TTSItem cur = null;
		try {
			// An unmatched type such as SPEECHTYPE_LINYUN, or a failed class load, leaves cur
			// null, and the manager then skips every forwarded call.
			if(speechType == SPEECHTYPE_SYSTEM)
				cur = (TTSItem) Class.forName(classSystem).newInstance();
			else if(speechType == SPEECHTYPE_IFLYTECH)
				cur = (TTSItem) Class.forName(classXf).newInstance();
			else if(speechType == SPEECHTYPE_BAIDU)
				cur = (TTSItem) Class.forName(classBaidu).newInstance();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cur;
	}
	
	public void debugLog(String TAG, String text) {
		writeLog(TAG, text);
	}
	
	public void writeLog(String TAG, String text){
		if(mTTSItem != null){
			mTTSItem.writeLog(TAG, text);
		}
	}
	
	private void init(Context context) {
		if( mTTSItem != null ) {
			mTTSItem.init(context);
		}
	}
	
	public void playVoice(Context context, String text) {
		if( mTTSItem != null ) {
			mTTSItem.playVoice(context, text);
		}
	}
	
	private volatile boolean running = false;
	long time;
	public void payVoiceContinual() {
		time = System.currentTimeMillis();
		
		// The running flag stops a second call from starting another loop while one is active.
		if(!running){
			running = true;
			new Thread(new Runnable() {
	
				@Override
				public void run() {
				
					while(running) {
						// Posting runs playVoice on mHandler's thread. mTTSItem is read at each
						// tick, so a tick that runs after close finds it null and speaks nothing.
						mHandler.post(new Runnable() {
	
							@Override
							public void run() {
								TTSItem item = mTTSItem;
								if (item != null) {
									playVoice(mContext, item.getTimeString());
								}
							}
						});
						try {
							Thread.sleep(8*1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				}).start();
			}
		}
	public void setExtra(String text) {
		if( mTTSItem != null ) {
			mTTSItem.setExtra(text);
		}
	}
	public void close() {
		// The loop checks running only after each 8-second sleep, so its thread can outlive close
		// by up to 8 seconds but posts nothing more.
		running = false;
		if(mTTSItem != null){
			mTTSItem.close();
			mTTSItem = null;
		}
		s_TTSManager = null;
	}
}
