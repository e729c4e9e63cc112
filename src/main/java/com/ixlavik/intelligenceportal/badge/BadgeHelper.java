/*
 * Sets the number shown on the app's launcher icon by choosing one mechanism from the device
 * manufacturer string or from an installed launcher's version. The mechanisms are a
 * content-provider call, a provider row that is updated or inserted, a notification whose count is
 * set by reflection, or a broadcast. setBadgeCount is the entry point. isSupportedLauncher gates
 * the provider-row path, and getLauncherActivityName supplies the launcher activity class that
 * several mechanisms send with the package name. Five of the seven branches cap the count at
 * maxBadgeCount first, and an unmatched manufacturer does nothing; the method returns nothing, so
 * callers cannot tell whether a badge appeared.
 */
package com.ixlavik.intelligenceportal.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.ixlavik.intelligenceportal.R;

import java.util.List;

/**
 * 小红点帮助类
 */
public final class BadgeHelper {

	/**
	 * Upper bound applied to the count in the capped branches below, e.g. a count of 200000 is
	 * sent as 165535.
	 */
	private static int maxBadgeCount = 165535;

	public static String[] tencentLauncherPackages = {"com.tencent.qlauncher.lite", "com.tencent.qlauncher",
			"com.tencent.qqlauncher", "com.tencent.launcher"};

	/**
	 * Returns true only on API 15 or later when the package is installed and the first three
	 * characters of its versionName parse to at least 6.7. For example "6.7.2" gives 6.7 and
	 * passes, "6.6.1" gives 6.6 and fails, and "10.1" gives "10." and 10.0, which passes. A
	 * missing package, a versionName shorter than three characters or unparsable text throws, and
	 * the catch turns that into false.
	 */
	private static boolean isSupportedLauncher(Context context, String packageName) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		boolean flag = false;
		try {
			pi = pm.getPackageInfo(packageName, 0);
			if (Float.parseFloat(pi.versionName.substring(0, 3)) >= 6.7f) {
				flag = true;
			}
			return flag;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Scans every activity that answers MAIN with the LAUNCHER category and returns the fully
	 * qualified class name of the first one whose package equals this app's package, ignoring
	 * case. It returns null when none matches or when the query throws, and callers pass that null
	 * on as the class value.
	 */
	private static String getLauncherActivityName(Context p_context) {

		PackageManager packageManager = p_context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		String className = null;
		try {
			List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, 0);
			for (ResolveInfo ri : resolves) {
				if (ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase(p_context.getPackageName())) {
					className = ri.activityInfo.name;
					break;
				}
			}
		} catch (Exception e) {
			return null;
		}

		return className;
	}

	/**
	 * 设置应用图标右上角的数字。
	 * 
	 * @param context
	 *            应用上下文
	 * @param count
	 *            数字（部分机型超过支持的最大值时会显示最大值）
	 */
	public static void setBadgeCount(final Context context, int count) {
		// ZUK
		if (Build.MANUFACTURER.equalsIgnoreCase("ZUK")) {
			// This branch uses a provider call without capping the count and returns at once, so
			// matching devices never reach the launcher check or the manufacturer checks below.
			try {
				Bundle extras = new Bundle();
				extras.putStringArrayList("app_shortcut_custom_id", null);
				extras.putInt("app_badge_count", count);
				context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, extras);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return;
		}
		// 联想
		if (isSupportedLauncher(context, "com.lenovo.launcher")) {
			// Chosen whenever that launcher is installed at version 6.7 or later, whatever the
			// manufacturer, so it takes precedence over every manufacturer branch except the
			// early-returning one above. The row is keyed by package name.
			final ContentValues contentValues = new ContentValues();
			Cursor cursor = null;
			String className = getLauncherActivityName(context);
			try {
				contentValues.put("package", context.getPackageName());
				contentValues.put("class", className);
				contentValues.put("badgecount", count);
				contentValues.put("extraData", "");
				cursor = context.getContentResolver().query(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), new String[] {
					"package",
				"class",
				"badgecount",
				"extraData"
				}, "package=?", new String[] {context.getPackageName()}, null);
				// An existing row for this package is updated in place; a null cursor or zero rows
				// leads to an insert, so repeated calls keep one row per package.
				if (cursor != null && cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {
						context.getContentResolver().update(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), contentValues, "package=?", new String[] {context.getPackageName()});
					}
					cursor.close();
				} else {
					context.getContentResolver().insert(Uri.parse("content://com.lenovo.launcher.badge/lenovo_badges"), contentValues);
				}
			} catch (Throwable e) {
				// 联想桌面角标设置失败时忽略
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) { // 小米显示
			if (count > maxBadgeCount) {
				count = maxBadgeCount;
			}
			try {
				NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// android8.0版本
				int NOTIFY_PRIMARY = 0;
				// From API 26 a notification must name an existing channel. The channel's sound is
				// cleared so posting the count makes no sound.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

					String id = "mynj_xiaomibudge_new";
					NotificationChannel channel = new NotificationChannel(id, "mynj_xiaomibudge_new", NotificationManager.IMPORTANCE_DEFAULT);
					channel.setSound(null, null);
					nm.createNotificationChannel(channel);

					Notification.Builder builder;

					builder = new Notification.Builder(context, id);
					builder.setSmallIcon(R.drawable.app_icon).setContentTitle("我的南京").setContentText("共有" + count + "条未读消息");

					Notification notification = builder.build();

					// The count is set through reflection on a field and method that the standard
					// Notification class lacks. Where they are absent, the reflective lookup
					// throws and control moves to the broadcast fallback in the catch.
					Object miuiNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);

					miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, count);

					// Id 0 is reused on every call, so each new count replaces the previous
					// notification instead of adding another.
					nm.notify(NOTIFY_PRIMARY, notification);

				} else {
					// The path before API 26 posts without a channel and uses a different small
					// icon, but sets the count the same way.
					Notification nt = new Notification.Builder(context).setContentTitle("我的南京").setContentText("共有" + count + "条未读消息").setSmallIcon(R.drawable.ic_launcher).build();
					Object miuiNotification = nt.getClass().getDeclaredField("extraNotification").get(nt);
					miuiNotification.getClass().getDeclaredMethod("setMessageCount", int.class).invoke(miuiNotification, count);
					nm.notify(NOTIFY_PRIMARY, nt);

				}
			} catch (Exception e) {
				try {
					// 反射方式失败时改用广播设置角标
					Intent intent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
					// The component is sent as package name, a slash, then the launcher activity
					// class name.
					intent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + getLauncherActivityName(context));
					intent.putExtra("android.intent.extra.update_application_message_text", String.valueOf(count));
					context.sendBroadcast(intent);
					e.printStackTrace();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
			if (count > maxBadgeCount) {
				count = maxBadgeCount;
			}
			Uri uri = Uri.parse("content://com.sec.badge/apps");
			ContentResolver resolver = context.getContentResolver();
			// The broadcast is sent only if querying this provider returns a cursor; without the
			// provider the query gives null and no badge is set.
			Cursor cursor = resolver.query(uri, null, null, null, null);
			boolean hasBadgeProvider = cursor != null;
			if (hasBadgeProvider) {
				Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
				String cn = getLauncherActivityName(context);
				intent.putExtra("badge_count", count);
				intent.putExtra("badge_count_package_name", context.getPackageName());
				intent.putExtra("badge_count_class_name", cn);
				context.sendBroadcast(intent);
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("huawei")) {
			// Sends package, launcher class and capped count in one provider call; any failure is
			// swallowed.
			try {
				int badgeCount = count;
				if (badgeCount > maxBadgeCount) {
					badgeCount = maxBadgeCount;
				}
				String cn = getLauncherActivityName(context);

				Bundle bundle = new Bundle();
				bundle.putString("package", context.getPackageName());
				bundle.putString("class", cn);
				bundle.putInt("badgenumber", badgeCount);
				context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
			} catch (Throwable e) {
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("OPPO")) {
			int badgeCount = count;
			if (badgeCount > maxBadgeCount) {
				badgeCount = maxBadgeCount;
			}
			try {
				Bundle bundle = new Bundle();
				bundle.putInt("app_badge_count", badgeCount);
				// Same URI and method as the first branch, but with the capped count and no
				// shortcut-id list.
				context.getContentResolver().call(Uri.parse("content://com.android.badge/badge"), "setAppBadgeCount", null, bundle);
			} catch (Throwable e) {
			}
		} else if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
			int badgeCount = count;
			if (badgeCount > maxBadgeCount) {
				badgeCount = maxBadgeCount;
			}
			String cn = getLauncherActivityName(context);
			// Broadcasts package, class and capped count; unlike the other branches it is not
			// wrapped in a try.
			Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
			intent.putExtra("packageName", context.getPackageName());
			intent.putExtra("className", cn);
			intent.putExtra("notificationNum", badgeCount);
			context.sendBroadcast(intent);
		}
	}
}
