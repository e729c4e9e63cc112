/*
 * Base for plain activities. It adds each instance to IpApplication's activity list on create and
 * removes it on destroy, sets FLAG_SECURE so the window cannot be captured, and styles the status
 * bar. It also tracks leaving the app: onStop sets IntelligencePortal's back flag once the process
 * is no longer in the foreground. On smart servers, onResume consumes that flag and opens the
 * grid-input screen when the "isGrid" preference is "1". Touch events go to Tracker before normal
 * dispatch.
 */
package com.galnovik.android.melridex.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.IpApplication;
import com.common.app.spport.intelligenceportal.IntelligencePortal;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.SharedPreferUtil;
import com.galnovik.android.melridex.util.StatusBarUtil;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;

import java.util.List;

public class BaseActivity extends Activity {

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Tracker.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	protected void onResume() {
		super.onResume();
		gridInputActivity();
    }

	// 从后台返回时跳转到网格输入界面
	private void gridInputActivity(){
		// Only when the server reports isSmart 1; the back flag is cleared afterwards whether or
		// not the grid screen opened, so the jump happens once per return.
		if(MelridexContext.mServerInfo.getIsSmart()==1){
			if(IntelligencePortal.getInstance().isBack()) {
				String isgrid = (String) SharedPreferUtil.getParam(getApplicationContext(), "String", "isGrid");
				MLog.i("Now, in the grid input method!>" + isgrid);
				if(isgrid.equals("1")){
					MLog.i("Now, in the grid input method!");
					Intent i = new Intent();
					// Started by explicit class name in another package; startActivity throws
					// ActivityNotFoundException if that package is not installed.
					i.setClassName("com.ixlavik.intelligenceportal", "com.ixlavik.intelligenceportal.utils.gird.GridInputActivity");
					i.putExtra("isBack","1");
					startActivity(i);
				}
			}
			IntelligencePortal.getInstance().setIsBack(false);
		}
	}


	/**
	 * Returns true only if a running process with this package's name has IMPORTANCE_FOREGROUND; a
	 * null process list counts as not foreground.
	 */
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String mPackageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> runningTaskInfos = mActivityManager.getRunningAppProcesses();
		if (runningTaskInfos == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningTaskInfos) {
			if (appProcessInfo.processName.equals(mPackageName) && appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When one of this app's activities replaces another, the process is still foreground, so
		// only a real move to the background sets the flag.
		if (!isAppOnForeground()) {
			MLog.i("Now,stop the activity!");
			IntelligencePortal.getInstance().setIsBack(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IpApplication.getInstance().addActivity(this);
		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_SECURE);

		StatusBarUtil.setRootViewFitsSystemWindows(this,true);
		//进行黑白字体的区分
		if(!StatusBarUtil.setStatusBarDarkTheme(this,true)){
			StatusBarUtil.setStatusBarColor(this,0x55000000);
		}
		Utils.setStatusBarColor(this, R.color.ls_lw_title_bg_color);
		Test.statusBarLightMode(this);
	}


	@Override
	protected void onDestroy() {
		IpApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
