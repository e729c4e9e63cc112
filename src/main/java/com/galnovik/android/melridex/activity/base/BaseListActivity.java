/*
 * List-screen base that registers each instance with IpApplication while it lives, secures and
 * styles the window, and works with the IntelligencePortal singleton across background and
 * foreground changes. onStop marks the portal "back" when the app process is no longer in the
 * foreground. On the next onResume, for smart servers, the stored isGrid preference decides
 * whether an external grid input activity is launched, and the flag is then cleared.
 */
package com.galnovik.android.melridex.activity.base;

import android.app.ActivityManager;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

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

public class BaseListActivity extends ListActivity {
	@Override
	protected void onResume() {
		super.onResume();

		gridInputActivity();
	}

	private void gridInputActivity() {

		// Only for smart servers. isBack is reset after the check, so the grid screen opens at
		// most once per return to the foreground.
		if (MelridexContext.mServerInfo.getIsSmart() == 1) {
			if (IntelligencePortal.getInstance().isBack()) {
				String isGrid = (String) SharedPreferUtil.getParam(
						getApplicationContext(), "String", "isGrid");
				MLog.i("Now, in the grid input method!>" + isGrid);
				if (isGrid.equals("1")) {
					MLog.i("Now, in the grid input method!");
					// Explicit component in another package. startActivity fails if that app is
					// not installed.
					Intent intent = new Intent();
					intent.setClassName("com.ixlavik.intelligenceportal",
							"com.ixlavik.intelligenceportal.utils.gird.GridInputActivity");
					intent.putExtra("isBack", "1");
					startActivity(intent);
				}

			}
			IntelligencePortal.getInstance().setIsBack(false);
		}
	}

	/**
	 * Looks for a running process named like this package with foreground importance. Returns
	 * false when the system gives no process list.
	 */
	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
				.getRunningAppProcesses();
		if (runningProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Checked after super.onStop, so isBack is set only when the whole app has left the
		// foreground, not on moves between its own screens.
		if (!isAppOnForeground()) {
			MLog.i("Now,stop the activity!");
			IntelligencePortal.getInstance().setIsBack(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so IpApplication tracks each list screen only
		// while it exists.
		IpApplication.getInstance().addActivity(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		StatusBarUtil.setRootViewFitsSystemWindows(this, true);
		// Fall back to a translucent dark status bar when dark text is not supported
		if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
			StatusBarUtil.setStatusBarColor(this, 0x55000000);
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
