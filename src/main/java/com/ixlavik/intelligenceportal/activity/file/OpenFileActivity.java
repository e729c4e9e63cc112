package com.ixlavik.intelligenceportal.activity.file;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;

import java.util.List;

public class OpenFileActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String activities = "";
		for (int i = 0; i < IpApplication.getInstance().getActivityList()
				.size(); i++) {
			activities += "|"
					+ IpApplication.getInstance().getActivityList().get(i)
							.getClass().getName();
		}
		System.out.print("------OpenFileActivity---onCreate---"
				+ this.getIntent().getData() + "||" + activities);

		init();

	}

	private void init() {
		Uri fileUri = this.getIntent().getData();
		if (fileUri == null) {
			String file = this.getIntent().getStringExtra("url");
			if (file != null && file.length() > 0) {
				fileUri = Uri.parse(file);
			}
		}
		if (fileUri != null) {

			Class<?> activity = getBaseActivity();
			if (activity != null) {

				if ("0".equals(IpApplication.getInstance().getRealNameState())) {

					GzqInterface.openFile(NewMainActivity.getInstance(),
							fileUri.toString());
					this.finish();
				} else {

					if (activity.equals(LoginActivity.class)) {
					} else if (activity.equals(NewMainActivity.class)) {
						this.startActivity(new Intent(this,
								NewMainActivity.class));
					}
					IpApplication.getInstance().setFileUri(fileUri);

					Toast.makeText(NewMainActivity.getInstance(), "用户未登录,请先登录",
							Toast.LENGTH_LONG).show();

					finish();
				}

			} else {

				IpApplication.getInstance().setFileUri(fileUri);
				Intent it = new Intent(this, LeaderLoginPreActivity.class);
				it.putExtra("url", fileUri.toString());
				startActivity(it);
				finish();
			}
		}
	}

	private Class<?> getBaseActivity() {

		Class<?> cl = null;
		for (int i = IpApplication.getInstance().getActivityList().size() - 1; i >= 0; i--) {
			Activity activity = IpApplication.getInstance().getActivityList().get(i);

			if (activity instanceof NewMainActivity && !activity.isFinishing()) {
				cl = activity.getClass();
				break;
			} else if (activity instanceof LoginActivity && !activity.isFinishing()) {
				cl = activity.getClass();
				break;
			}
		}

		ActivityManager activityManager = (ActivityManager) IpApplication
				.getInstance().getSystemService(
						Context.ACTIVITY_SERVICE);

		List<RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(Integer.MAX_VALUE);

		for (int i = 0; i < runningTaskInfos.size(); i++) {
			RunningTaskInfo taskClass = activityManager
					.getRunningTasks(Integer.MAX_VALUE).get(i);
			ComponentName cn = taskClass.topActivity;
			if (cn.getClassName().equals(LoginActivity.class.getName())) {
				cl = LoginActivity.class;
				break;
			} else if (cn.getClassName().equals(
					NewMainActivity.class.getName())) {
				cl = NewMainActivity.class;
				break;
			}
		}

		return cl;
	}
}
