/*
 * Reports whether this app may post notifications, falling back to true whenever it cannot find
 * out. On API 24 and later it calls NotificationManager.areNotificationsEnabled through
 * reflection. On API 19 to 23 it reads AppOpsManager's OP_POST_NOTIFICATION constant by reflection
 * and asks checkOpNoThrow whether this app's uid and package are MODE_ALLOWED. Below API 19 it
 * returns true.
 */
package com.ixlavik.intelligenceportal.utils;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class NotificationPermissionChecker {

	/**
	 * 获取通知栏权限是否开启状态
	 * @param context
	 * @return
	 */
	public static boolean isNotificationsEnabled(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24

				NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				notificationManager.getClass().getMethods();

				Boolean returnValue = (Boolean) notificationManager.getClass().getMethod("areNotificationsEnabled").invoke(notificationManager);
				return returnValue;

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {	// 19

				String CHECK_OP_NO_THROW = "checkOpNoThrow";
				String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

				AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;

				Class appOpsClass = null;
				try {
					appOpsClass = Class.forName(AppOpsManager.class.getName());
					Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
					Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

					// The field is static, so the object passed to get is ignored and only the
					// constant's value is read.
					int value = (Integer) opPostNotificationValue.get(Integer.class);
					return ((Integer) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when an exception was printed in either catch block, so any reflection failure
		// counts as enabled.
		return true;
	}
}
