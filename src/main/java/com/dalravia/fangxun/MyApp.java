/*
 * Application subclass that initializes the Baidu map SDK in onCreate and keeps itself in static
 * fields, so getInstance, getAppContext and getAppResources can reach it from anywhere. The other
 * static fields hold process-wide values shared through the class.
 */
package com.dalravia.fangxun;

import com.dalravia.utils.THGlobal;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.widget.TabHost;

import com.baidu.mapapi.SDKInitializer;

public class MyApp extends Application{ 
 
	public static final String SLEEP_INTENT = "org.videolan.vlc.SleepIntent";

    /**
     * Copied from THGlobal.SERVER once, when the class is initialized.
     */
    public static String httpHeader = THGlobal.SERVER;

    public static String webAddr = "";

    public static String lastWebAddr = "";
    
    public static String playingVideoInfo = "";

    private static MyApp sApplication;
    private static MyApp instance;

    public static boolean cloudinfo = false;

    public static int UserId = 1;
    public static int isLogin = 0;
    public static int isPublic = 0;
    public static String pubhttpHeader = "";

    public static int camId = 1;

    public static int playingVideoId = 0;

    public static TabHost tabHost;

    public static final String TAG = "Myapp";

    public static int width = 0;
    public static int height = 0;

    public int batteryLevel = 0;

    @Override
    public void onCreate() {
        // The SDK gets the application context before the static references are set; until
        // onCreate runs, all three accessors return null.
        SDKInitializer.initialize(getApplicationContext());
        sApplication = this;
        instance = this;
    }

    public static MyApp getInstance() {
        return sApplication;
    }

    public static Context getAppContext() {
        return instance;
    }
  	
    public static Resources getAppResources() {
    	if (instance == null)
    		return null;
    	return instance.getResources();
    }
}
