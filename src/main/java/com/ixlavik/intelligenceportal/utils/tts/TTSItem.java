/*
 * Base class whose init, playVoice, writeLog and close do nothing; subclasses override them and
 * call up. The constructor records the creation time that getTimeString measures from.
 */
package com.ixlavik.intelligenceportal.utils.tts;

import android.content.Context;

public class TTSItem {
	private String extra = "";
	public static final boolean ENABLE_DEBUGLOG = false;
	long  time;
	public static final String TAG = "mynjtts";
	public void init(Context context) {
	}
	
	public void playVoice(Context context, String text) {
		
	}

	public TTSItem() {
		time = System.currentTimeMillis();
	}
	
	public String getTimeString() {
		String tmp = "";
		Long beginTime = time;
    	Long endTime = System.currentTimeMillis();
    	
    	// Elapsed whole seconds are split below: 3725 gives 1 hour, leaving 125, then 2 minutes
    	// and 5 seconds, so the result is 后台语音已使用1小时2分5秒. When hours or minutes are zero, the 0小时
    	// and 0分 defaults are kept.
    	Long curTime = (endTime-beginTime)/1000;
    	String curHour = "0小时";
    	String curMinute = "0分";
    	String curSec = "";
    	
    	long hours = curTime/3600;
    	curTime -= hours*3600;
    	if(hours>0)
    	{
    		curHour = hours + "小时";
    	}
    	long minutes = curTime/60;
    	if(minutes>0)
    	{
    		curMinute = minutes + "分";
    	}
    	long seconds = curTime - minutes*60;
    	curSec = seconds + "秒";
    	tmp = "后台语音已使用" + curHour + curMinute + curSec;
		return tmp;
	}
	 
	static long count = 0;
	static long timeStep = 0;
	public void writeLog(String TAG, String text){
	}
	
	//关闭
	public void close() {
		
	}
	
	public void setExtra(String cur) {
		extra = cur;
	}
	public String getExtra() {
		return extra;
	}
}
