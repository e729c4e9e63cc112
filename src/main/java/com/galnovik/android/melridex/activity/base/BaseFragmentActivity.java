/*
 * The same base setup as BaseActivity for FragmentActivity: it registers with IpApplication, sets
 * FLAG_SECURE, styles the status bar and handles the return-from-background jump to the grid-input
 * screen. It adds a special flag that stops the next onStop from marking the app as left; each
 * onResume clears the flag. It has no Tracker touch hook.
 */
package com.galnovik.android.melridex.activity.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.common.app.IpApplication;
import com.common.app.spport.intelligenceportal.IntelligencePortal;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.SharedPreferUtil;
import com.galnovik.android.melridex.util.StatusBarUtil;
import com.galnovik.android.melridex.util.Test;
import com.galnovik.android.melridex.util.Utils;

import java.util.List;

public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * Set true by a caller before opening something that stops this activity without leaving the
	 * app; e.g. after setSpecial(true), onStop leaves the back flag alone, and the next onResume
	 * sets it false again.
	 */
	private boolean special=false;

	public void setSpecial(boolean special) {
		this.special = special;
	}

	@Override
	public void onResume() {
		super.onResume();
		gridInputActivity();
		// Reset after the grid check, so one setSpecial(true) covers only one stop.
		setSpecial(false);
	}

	// 从后台返回时跳转到网格输入界面
	private void gridInputActivity() {
		// Only on smart servers; the back flag is cleared afterwards whether or not the grid
		// screen opened.
		if (MelridexContext.mServerInfo.getIsSmart() == 1){
			if (IntelligencePortal.getInstance().isBack()) {
				String isgrid = (String) SharedPreferUtil.getParam(getApplicationContext(), "String", "isGrid");
				if(isgrid.equals("1")) {
					Intent i = new Intent();
					i.setClassName("com.ixlavik.intelligenceportal", "com.ixlavik.intelligenceportal.utils.gird.GridInputActivity");
					i.putExtra("isBack", "1");
					startActivity(i);
				}
			}
			IntelligencePortal.getInstance().setIsBack(false);
		}
	}


	/**
	 * True only when a process with this package's name is at IMPORTANCE_FOREGROUND; a null list
	 * gives false.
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
	public void onStop() {
		super.onStop();
		// Marks the app as left only on a real move to the background that the special flag did
		// not cover.
		if (!isAppOnForeground() && special == false) {
			IntelligencePortal.getInstance().setIsBack(true);
		}
	}

	@SuppressLint("ResourceAsColor") 
	@Override
	public void onCreate(Bundle savedInstanceState) {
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
	public void onDestroy() {
		IpApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

}
