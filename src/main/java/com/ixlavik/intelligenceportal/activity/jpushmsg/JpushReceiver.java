package com.ixlavik.intelligenceportal.activity.jpushmsg;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.message.PushMsgActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.NotificationHelper;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.push.PushNotifier;
import com.ixlavik.intelligenceportal.utils.push.PushRouter;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.tts.TTSManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		printBundle(bundle);

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
			
			DataSyncManager.getInstance().uploadUserInfo("jpush", String.valueOf(regId));
		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent
				.getAction())) {
			processCustomMessage(context, bundle);

			try {
				if (bundle.getString("cn.jpush.android.TITLE") != null
						&& bundle.getString("cn.jpush.android.TITLE").equals(
								"-101")) {
					PluginManager2.openWorkgroupMessage(context, bundle);
				} else if (bundle
						.getString("cn.jpush.android.MESSAGE") != null
						&& bundle.getString("cn.jpush.android.MESSAGE")
								.contains("您的注册码为")) {
					String extras = bundle
							.getString("cn.jpush.android.MESSAGE");

					DataSyncManager manager = DataSyncManager.getInstance();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("registerCode", String.valueOf(extras));
					manager.requestSender.sendRequest(2344, map);

				} else {
					try {
						JSONObject data = PushNotifier.buildMessageJson(
								bundle.getString("cn.jpush.android.MESSAGE"),
								"");
						PushRouter router = PushRouter.getInstance();
						String payload = data.toString();
						context.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification notification = new Notification(
								R.drawable.icon,
								context.getString(R.string.app_name),
								System.currentTimeMillis());
						router.notifyId++;
						JSONObject msgObj = new JSONObject(payload);
						String msgType = msgObj.optString("messageType");
						String msgTitle = msgObj.optString("title");
						String msgContent = msgObj.optString("content");
						String moduleId = msgObj.optString("moduleId");
						msgObj.optString("moduleName");
						msgObj.optString("userId");
						String createTime = msgObj.optString("createTime");
						msgObj.optString("sendTime");
						msgObj.optString("remindFlag");
						String htmlTitle = msgObj.optString("htmlTitle");
						String htmlUrl = msgObj.optString("htmlUrl");
						notification.flags = Notification.FLAG_AUTO_CANCEL;
						Intent msgIntent;
						// type "3" opens a web page, the rest the message page
						if ("3".equals(msgType)) {
							msgIntent = new Intent(
									context.getApplicationContext(),
									MoudleWebActivity.class);
							msgIntent.putExtra("msg_type", msgType);
							msgIntent.putExtra("module_id", moduleId);
							msgIntent.putExtra("msg_content", msgContent);
							msgIntent.putExtra("html_title", htmlTitle);
							msgIntent.putExtra("html_url", htmlUrl);
							msgIntent.putExtra("title", htmlTitle);
							msgIntent.putExtra("url", htmlUrl);
							msgIntent.putExtra("ismsg", true);
						} else {
							msgIntent = new Intent(
									context.getApplicationContext(),
									PushMsgActivity.class);
							msgIntent.putExtra("msg_type", msgType);
							msgIntent.putExtra("module_id", moduleId);
							msgIntent.putExtra("msg_content", msgContent);
							msgIntent.putExtra("msg_title", msgTitle);
							msgIntent.putExtra("msg_createtime", createTime);
						}
						PendingIntent pendingIntent = PendingIntent.getActivity(
								context.getApplicationContext(),
								router.notifyId, msgIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationHelper.showNotification(context,
								NotificationHelper.channelId,
								NotificationHelper.channelName, msgTitle,
								msgContent, pendingIntent,
								System.currentTimeMillis(), router.notifyId);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent
				.getAction())) {
			int notifactionId = bundle
					.getInt("cn.jpush.android.NOTIFICATION_ID");
			try {
				String msg = bundle.getString("cn.jpush.android.EXTRA");
				if (msg != null) {
					JSONObject msgObj = new JSONObject(msg);
					String msgJson = msgObj.optString("m");
					msgObj = new JSONObject(msgJson);
					String moduleName = msgObj.optString("f");

					try {
						String v = msgObj.optString("v");
						if ("1".equals(v)) {
							String alert = bundle.getString(
									"cn.jpush.android.ALERT", "");
							if (alert != null && !alert.equals("")) {
								TTSManager.getInstance(
										IpApplication.getInstance()).playVoice(
										IpApplication.getInstance(), alert);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (moduleName != null && !moduleName.equals("")) {

						CityModuleEntity module = IpApplication.getInstance()
								.getModule(moduleName);
						if (module != null
								&& module.getCLASSID().equals(
										"城市")) {
							IpApplication.getInstance().setUnreadCount(
									moduleName,
									(IpApplication.getInstance()
											.getUnReadCount(moduleName) + 1)
											+ "");
							IpApplication.getInstance().setUnreadCount(
									"city",
									(IpApplication.getInstance().getUnReadCount(
											"city") + 1)
											+ "");
							IpApplication.getInstance().setUnreadCount(
									"more",
									(IpApplication.getInstance().getUnReadCount(
											"more") + 1)
											+ "");
						} else if ("cs_gzq"
								.equals(moduleName)) {
							IpApplication.getInstance().setUnreadCount(
									moduleName,
									(IpApplication.getInstance()
											.getUnReadCount(moduleName) + 1)
											+ "");
						} else {
							// 创科模块处理
							String chuangkeKey = "";
							if (!IpApplication.getInstance().configMap
									.containsKey("chuangke_key")
									|| IpApplication.getInstance().configMap
											.get("chuangke_key") == null) {
								chuangkeKey = "";
							} else {
								chuangkeKey = IpApplication.getInstance().configMap
										.get("chuangke_key")
										.getValue();
							}

							if (chuangkeKey != null
									&& !"".equals(chuangkeKey)
									&& moduleName.equals(chuangkeKey)) {
								IpApplication.getInstance().setUnreadCount(
										chuangkeKey,
										(IpApplication.getInstance()
												.getUnReadCount(chuangkeKey) + 1)
												+ "");
							} else {
								IpApplication.getInstance().setUnreadCount(
										moduleName,
										(IpApplication.getInstance()
												.getUnReadCount(moduleName) + 1)
												+ "");
								IpApplication.getInstance().setUnreadCount(
										"home",
										(IpApplication.getInstance()
												.getUnReadCount("home") + 1)
												+ "");
							}

						}
						IpApplication.getInstance().updateModule();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent
				.getAction())) {

			String msg = bundle.getString("cn.jpush.android.EXTRA");
			String msgJson = "";
			if (msg != null) {
				try {
					JSONObject msgObj = new JSONObject(msg);
					msgJson = msgObj.optString("m");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				JSONObject data = PushNotifier.buildMessageJson(msgJson,
						bundle.getString("cn.jpush.android.ALERT", ""));
				PushNotifier.dispatchPushMessage(context, data.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent
				.getAction())) {

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					"cn.jpush.android.CONNECTION_CHANGE", false);
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getInt(key));
			} else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:"
						+ bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}
}
