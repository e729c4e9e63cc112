package com.ixlavik.intelligenceportal.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.ixlavik.intelligenceportal.R;

public final class ForegroundServiceHelper {

	public static void startForegroundNotification(Service service) {
		try {
			int currentapiVersion = Build.VERSION.SDK_INT; 
			if (currentapiVersion >= Build.VERSION_CODES.O){ 
				String CHANNEL_ONE_ID = "mynj_stepservice_new"; 
				String CHANNEL_ONE_NAME = "mynj_stepservice_new";
				NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
						CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
				notificationChannel.enableLights(true);
				notificationChannel.setLightColor(Color.RED);
				notificationChannel.setShowBadge(true); 
				notificationChannel.setSound(null, null);
				notificationChannel.enableVibration(false); 
				notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); NotificationManager
				notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE); 
				notificationManager.createNotificationChannel(notificationChannel); 
				Notification notification = new Notification.Builder(service,CHANNEL_ONE_ID)
						.setSmallIcon(R.drawable.icon)
						.setContentTitle("")
						.setContentText("计步服务正在运行")
						.build();
				notification.flags |= Notification.FLAG_NO_CLEAR; 
				service.startForeground(1, notification);
			}

			else {
				// 低版本直接使用空通知进入前台
				service.startForeground(1, new Notification());

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
