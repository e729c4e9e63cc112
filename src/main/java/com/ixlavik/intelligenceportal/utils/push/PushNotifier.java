/*
 * Turns push payloads into actions the user sees. buildMessageJson expands a compact payload with
 * short keys into the long-key JSON that the other two methods read. showNotification posts a
 * system notification whose tap opens a web-module screen for message type "3", or the push
 * message screen otherwise. dispatchPushMessage acts at once, routing to the main screen, a login
 * screen or the message screen. Its choice depends on the message type, the recipient check in
 * canOpenMessage and which activities are alive.
 */
package com.ixlavik.intelligenceportal.utils.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.activity.message.PushMsgActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;

import examples.MD5;

import java.util.List;

import org.json.JSONObject;

public final class PushNotifier {
	private static PushNotifier instance = null;
	/**
	 * Per-instance counter; it starts at 0, so the first notification gets id 1.
	 */
	private int notificationId;

	/**
	 * Lazily created shared instance; reusing it keeps notificationId increasing across calls.
	 */
	public static PushNotifier getInstance() {
		if (PushNotifier.instance == null) {
			PushNotifier.instance = new PushNotifier();
		}

		return PushNotifier.instance;
	}

	public final void showNotification(Context context, String message)
			throws Exception {
		// "notification" is the value of Context.NOTIFICATION_SERVICE.
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService("notification");
		String appName = context.getString(R.string.app_name);
		long when = System.currentTimeMillis();
		// App icon, with the app name as ticker text and the current time as timestamp.
		Notification notification = new Notification(R.drawable.icon,
				appName, when);
		// Incremented before use, so each notification and its PendingIntent request code differ
		// from the previous ones.
		this.notificationId = (1 + this.notificationId);
		JSONObject json = JSONObjectInstrumentation.init(message);
		String messageType = json.optString("messageType");
		String title = json.optString("title");
		String msg_content = json.optString("content");
		String module_id = json.optString("moduleId");
		json.optString("moduleName");
		json.optString("userId");
		String createtime = json.optString("createTime");
		json.optString("sendTime");
		json.optString("remindFlag");
		String html_title = json.optString("htmlTitle");
		String html_url = json.optString("htmlUrl");

		Intent mIntent = null;
		Context application = null;

		// Auto-cancel removes the entry from the tray once it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		if ("3".equals(messageType)) {
			// 3代表h5的消息
			application = context.getApplicationContext();
			// The html title and url are each put under two keys, html_title/title and
			// html_url/url, along with ismsg set to true.
			mIntent = new Intent(application, MoudleWebActivity.class);
			mIntent.putExtra("msg_type", messageType);
			mIntent.putExtra("module_id", module_id);
			mIntent.putExtra("msg_content", msg_content);
			mIntent.putExtra("html_title", html_title);
			mIntent.putExtra("html_url", html_url);
			
			mIntent.putExtra("title", html_title);
			mIntent.putExtra("url", html_url);
			mIntent.putExtra("ismsg", true);
		} else {
			application = context.getApplicationContext();
			// Any type other than "3" opens the plain message screen. That includes "" when
			// messageType is missing, since optString defaults to "".
			mIntent = new Intent(application, PushMsgActivity.class);
			mIntent.putExtra("msg_type", messageType);
			mIntent.putExtra("module_id", module_id);
			mIntent.putExtra("msg_content", msg_content);
			mIntent.putExtra("msg_title", title);
			mIntent.putExtra("msg_createtime", createtime);
		}

		// FLAG_UPDATE_CURRENT rewrites the extras of an existing PendingIntent with the same
		// request code. The unique id above keeps one notification's extras from overwriting
		// another's.
		PendingIntent pendingIntent = PendingIntent.getActivity(
				context.getApplicationContext(), this.notificationId,
				mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Sets the title and body shown in the tray and the intent fired on tap.
		notification.setLatestEventInfo(context.getApplicationContext(),
				title, msg_content, pendingIntent);
		// 获取到声音振动设置
		PreferenceUtil.getValue(context.getApplicationContext(), "String",
				"isvibrate");
		PreferenceUtil.getValue(context.getApplicationContext(), "String",
				"is_ring");

		// 震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 声音
		notification.defaults |= Notification.DEFAULT_SOUND;
		// Posting with a fresh id adds a new tray entry instead of replacing an earlier one.
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * Example: {"a":"3","b":"Hi","f":"m1"} with content "" gives messageType "3", title "Hi" and
	 * moduleId "m1". Content comes from the payload's own "content" key, or is "" when that is
	 * absent. Every other missing key becomes "".
	 */
	public static JSONObject buildMessageJson(String message, String content) {
		JSONObject json = new JSONObject();

		try {
			JSONObject obj = JSONObjectInstrumentation.init(message);
			json.put("messageType", obj.optString("a"));
			json.put("title", obj.optString("b"));
			json.put("createTime", obj.optString("c"));
			json.put("htmlTitle", obj.optString("d"));
			json.put("htmlUrl", obj.optString("e"));
			json.put("moduleId", obj.optString("f"));
			json.put("tabId", obj.optString("g"));
			json.put("userId", obj.optString("u"));
			json.put("msgId", obj.optString("msgId"));
			json.put("msgUserType", obj.optString("t"));
			json.put("msgOpenType", obj.optString("s"));

			// Only the empty string is tested, so a null content also takes this branch.
			// org.json's put with null removes the key, and readers then get "" from optString.
			if (!"".equals(content)) {
				json.put("content", content);
			} else {
				json.put("content", obj.optString("content"));
			}
		} catch (Exception e) {
		}

		// If parsing throws, the error is swallowed and the object holds only the keys put before
		// the failure, possibly none.
		return json;
	}

	/**
	 * Types "3" and "0" first check the recipient, then route by which screens are alive. Every
	 * other type opens the plain message screen. The badge is refreshed at the end unless the
	 * method returns early or throws.
	 */
	public static void dispatchPushMessage(Context context, String message)
			throws Exception {
		JSONObject json = JSONObjectInstrumentation.init(message);
		String messageType = json.optString("messageType");
		String title = json.optString("title");
		String msg_content = json.optString("content");
		String module_id = json.optString("moduleId");
		json.optString("moduleName");
		String msg_user = json.optString("userId");
		String createtime = json.optString("createTime");
		json.optString("sendTime");
		json.optString("remindFlag");
		json.optString("htmlTitle");
		json.optString("htmlUrl");
		String tabId = json.optString("tabId");
		json.optString("msgId");
		String msg_userType = json.optString("msgUserType");
		String msg_openType = json.optString("msgOpenType");
		System.out.println("------>>>---------" + message);
		if ("3".equals(messageType)) {
			// A message not meant for the current user is dropped, with no screen opened and no
			// badge refresh.
			if (!canOpenMessage(msg_userType, msg_user)) {
				return;
			}

			// 3代表h5的消息
			boolean flag = false;// 记录当前是否已在主界面
			Activity mContext = null;
			// Scans from the most recently added activity. The first live main or login activity
			// found wins, so a newer login screen hides an older main screen.
			for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
				Activity base = IpApplication.getInstance()
						.getActivityList().get(i);
				if (base instanceof NewMainActivity && !base.isFinishing()) {
					mContext = base;
					flag = true;
					break;
				}

				if (base instanceof LoginActivity && !base.isFinishing()) {
					mContext = base;
					flag = false;
					break;
				}
			}

			ActivityManager am = (ActivityManager) IpApplication.getInstance().getSystemService(
					Context.ACTIVITY_SERVICE);
			// get the info from the currently running task
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(Integer.MAX_VALUE);
			// Second check on the system task list. A task topped by the login screen stops the
			// scan and leaves flag as it was. One topped by the main screen sets flag, even if the
			// activity scan found none, so mContext may then be null or a login activity.
			for (int i = 0; i < taskInfo.size(); i++) {
				// get the info from the currently running task
				List<ActivityManager.RunningTaskInfo> taskInfo1 = am
						.getRunningTasks(Integer.MAX_VALUE);
				ComponentName componentInfo = taskInfo1.get(i).topActivity;
				System.out.println("---cn----" + componentInfo.getClassName());
				if (componentInfo.getClassName().equals(
						LoginActivity.class.getName())) {
					break;
				}

				if (componentInfo.getClassName().equals(
						NewMainActivity.class.getName())) {
					flag = true;
					break;
				}
			}

			// Brings the main screen to the front on the requested tab, then opens the message
			// content above it.
			if (flag) {
				Intent intent = new Intent(context, NewMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("tabid", tabId);
				context.startActivity(intent);
				try {
					// For open types that isOpenH5Message accepts, the module with id cs_xxzx is
					// opened through ModuleLauncher, with mContext cast to BaseActivity.
					if (IpApplication.getInstance().isOpenH5Message(msg_openType)) {
						ModuleLauncher.getInstance().openModuleIfExists(
								(BaseActivity) mContext, "cs_xxzx");
					}else{
						JSONObject jsonObject = JSONObjectInstrumentation.init(message);
						String title_j = jsonObject.optString("htmlTitle");
						String url_j = jsonObject.optString("htmlUrl");
						String key = jsonObject.optString("moduleId");

						Context application = context.getApplicationContext();
						Intent mIntent = new Intent(application,
								MoudleWebActivity.class);
						mIntent.putExtra("title", title_j);
						mIntent.putExtra("url", url_j);
						mIntent.putExtra("key", key);
						mIntent.putExtra("ismsg", true);
						// With a live activity the web screen starts from it. The application
						// context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
						if (mContext != null) {
							mContext.startActivity(mIntent);
						} else {
							mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(mIntent);
						}
						}
				} catch (Exception e) {
					// Failures in this block are only printed, and the method goes on to the badge
					// update.
					e.printStackTrace();
				}
			} else {
				// Here flag is false, so mContext is either null or a live login activity.
				if (mContext != null) {
					// 跳转到LoginActivity
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					context.startActivity(intent);
					IpApplication.getInstance().killOtherActivities(
							LoginActivity.getInstance());
				} else {
					// activity= null,跳转到LeaderLoginPreActivity
					Context application = context.getApplicationContext();
					// With no live main or login activity, the pre-login screen is started and
					// given a module id under module_id.
					Intent mIntent = new Intent(application,
							LeaderLoginPreActivity.class);
					if (IpApplication.getInstance().isOpenH5Message(msg_openType)) {
						mIntent.putExtra("module_id", "cs_xxzx");
					}else{
						mIntent.putExtra("module_id", module_id);
					}
					
					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Only this type "3" path stores the raw message under "html_msg", after the
					// start request.
					context.startActivity(mIntent);
					// 保存html消息
					PreferenceStore.getInstance(context).putString("html_msg",
							message);
				}
			}
		} else if ("0".equals(messageType)) {
			// 消息
			if (!canOpenMessage(msg_userType, msg_user)) {
				return;
			}

			boolean flag = false;// 记录当前是否已在主界面
			Activity mContext = null;
			for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
				Activity base = IpApplication.getInstance()
						.getActivityList().get(i);
				if (base instanceof NewMainActivity && !base.isFinishing()) {
					mContext = base;
					flag = true;
					break;
				}

				if (base instanceof LoginActivity && !base.isFinishing()) {
					mContext = base;
					flag = false;
					break;
				}
			}

			ActivityManager am = (ActivityManager) IpApplication.getInstance().getSystemService(
					Context.ACTIVITY_SERVICE);
			// get the info from the currently running task
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(Integer.MAX_VALUE);
			for (int i = 0; i < taskInfo.size(); i++) {
				// get the info from the currently running task
				List<ActivityManager.RunningTaskInfo> taskInfo1 = am
						.getRunningTasks(Integer.MAX_VALUE);
				ComponentName componentInfo = taskInfo1.get(i).topActivity;
				System.out.println("---cn----" + componentInfo.getClassName());
				if (componentInfo.getClassName().equals(
						LoginActivity.class.getName())) {
					break;
				}

				if (componentInfo.getClassName().equals(
						NewMainActivity.class.getName())) {
					flag = true;
					break;
				}
			}

			// Unlike type "3", this also needs a live activity because openModuleIfExists receives
			// mContext. A flag set only by the task scan with no activity falls through to the
			// pre-login branch.
			if (flag && mContext != null) {
				Intent intent = new Intent(context, NewMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intent.putExtra("tabid", tabId);
				context.startActivity(intent);
				// No try/catch here, so a failure while opening the module propagates out of
				// dispatchPushMessage and skips the badge update.
				if (IpApplication.getInstance().isOpenH5Message(msg_openType)) {
					ModuleLauncher.getInstance().openModuleIfExists(
							(BaseActivity) mContext, "cs_xxzx");

				} else {
					ModuleLauncher.getInstance().openModuleIfExists(
							(BaseActivity) mContext, module_id);
				}
			} else {
				if (mContext != null) {
					// 跳转到LoginActivity
					Intent intent = new Intent(context, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					context.startActivity(intent);
					IpApplication.getInstance().killOtherActivities(
							LoginActivity.getInstance());
				} else {
					// activity= null,跳转到LeaderLoginPreActivity
					Context application = context.getApplicationContext();
					Intent mIntent = new Intent(application,
							LeaderLoginPreActivity.class);
					if (IpApplication.getInstance().isOpenH5Message(msg_openType)) {
						mIntent.putExtra("module_id", "cs_xxzx");
					}else{
						mIntent.putExtra("module_id", module_id);
					}

					mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					// Unlike the type "3" path, the raw message is not saved before leaving.
					context.startActivity(mIntent);
				}
			}
		} else {
			// Any other messageType, empty included. NEW_TASK is added because the caller's
			// context may not be an activity.
			Context context1 = context.getApplicationContext();
			Intent intent1 = new Intent(context1, PushMsgActivity.class);
			intent1.putExtra("msg_type", messageType);
			intent1.putExtra("module_id", module_id);
			intent1.putExtra("msg_content", msg_content);
			intent1.putExtra("msg_title", title);
			intent1.putExtra("msg_createtime", createtime);
			intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent1);
		}

		// Reached by every path that neither returned early nor threw.
		IpApplication.getInstance().updateBadge();
	}

	// 判断这条消息&自己文本信息 , 是否可以打开
	private static boolean canOpenMessage(String msgUserType, String msgUser) {
		// Starts as allowed, so any user type other than "0" and "1", including "2" or empty, lets
		// the message open. Type "0" opens only when the real-name state is "2". Type "1" needs
		// state "0" and the MD5 of getUserId_2 equal to msgUser, so state "0" with a different
		// hash gives false.
		boolean haveOpened = true;
		if ("0".equals(msgUserType)) {
			if (!"2".equals(IpApplication.getInstance().getRealNameState()))
				haveOpened = false;
		} else if ("1".equals(msgUserType)) {
			if ("0".equals(IpApplication.getInstance().getRealNameState())) {
				// 判断用户Id是否一致
				if (!MD5.getMD5(IpApplication.getInstance().getUserId_2()).equals(
						msgUser))
					haveOpened = false;
			} else {
				haveOpened = false;
			}
		} else if ("2".equals(msgUserType)) {
			haveOpened = true;
		}

		return haveOpened;
	}
}
