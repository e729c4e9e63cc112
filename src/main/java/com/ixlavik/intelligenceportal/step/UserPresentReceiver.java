/*
 * On any broadcast, if configuration sets is_keepforeground to "0", this looks for a running task
 * whose top activity is NewMainActivity. If it finds one, it starts that activity again with
 * FLAG_ACTIVITY_BROUGHT_TO_FRONT and FLAG_ACTIVITY_NEW_TASK.
 */
package com.ixlavik.intelligenceportal.step;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;

import java.util.List;

public class UserPresentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (IpApplication.configMap.containsKey("is_keepforeground")
					&& "0".equals(IpApplication.configMap
							.get("is_keepforeground").getValue())) {
				NewMainActivity mainActivity = NewMainActivity.getInstance();

				ActivityManager activityManager = (ActivityManager) IpApplication
						.getInstance().getSystemService(
								Context.ACTIVITY_SERVICE);// 获得ActivityManager服务的对象
				List<ActivityManager.RunningTaskInfo> list = activityManager
						.getRunningTasks(Integer.MAX_VALUE);// 获得运行任务的信息，数量是运行任务的最大个数
				// The loop stops at the first matching task, so at most one start is issued per
				// broadcast.
				for (int i = 0; i < list.size(); i++) {
					ActivityManager.RunningTaskInfo info = activityManager.getRunningTasks(
							Integer.MAX_VALUE).get(i);
					if (info.topActivity.getClassName().equals(
							NewMainActivity.class.getName())) {
						Intent mainIntent = new Intent(mainActivity,
								NewMainActivity.class);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
						mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(mainIntent);
						break;
					}
				}

			}
		} catch (Exception e) {
			// Any failure, including a null configMap, is printed, and the broadcast is otherwise
			// ignored.
			e.printStackTrace();
		}

	}
}
