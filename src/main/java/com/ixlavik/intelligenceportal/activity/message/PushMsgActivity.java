/*
 * Shows a pushed message in a full-screen translucent dialog. onNewIntent copies the extras
 * msg_content, msg_type, module_id, msg_createtime and msg_title into fields and builds the dialog
 * from them. Dismissing the dialog finishes the activity. The close button asks ModuleNavigator to
 * open module_id when msg_type is "0". If this is the only tracked activity left, the close button
 * also starts LoginActivity in a new task so the app does not close to nothing.
 */
package com.ixlavik.intelligenceportal.activity.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_extends.LeaderLoginPreActivity;

import java.io.PrintStream;

public class PushMsgActivity extends BaseActivity {
	/**
	 * These five fields are set from the current intent's extras in onNewIntent; any of them is
	 * null when its extra is absent.
	 */
	String moduleId;
	String msgContent;
	String msgTitle;
	String createTime;
	String msgType;

	/** 调用onCreate方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// 调用父类方法
		super.onCreate(savedInstanceState);

		// 载入主布局文件
		setContentView(R.layout.pushmsg);
		
		PrintStream out = System.out;

	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, the getIntent calls below would still return the first intent, and a
		// second push would show the old message.
		setIntent(intent);
		PrintStream out = System.out;
		for (Activity act : IpApplication.getInstance().getActivityList()) {
			if (act instanceof LeaderLoginPreActivity) {
				break;
			}
		}

		// BaseActivity.onCreate hands the launching intent here too, so a fresh launch and a new
		// intent both fill the fields and show the dialog.
		msgContent = getIntent().getStringExtra("msg_content");
		msgType = getIntent().getStringExtra("msg_type");
		moduleId = getIntent().getStringExtra("module_id");
		createTime = getIntent().getStringExtra("msg_createtime");
		msgTitle = getIntent().getStringExtra("msg_title");

		/** 调用弹出窗口 */
		showConfirmDialog(msgContent);
	}

	/** 弹出窗口 */
	private void showConfirmDialog(String msgContent) {
		// A new dialog is built for every intent, so each push gets its own window.
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);
		// 设置对话框的状态
		dialog.setCanceledOnTouchOutside(false);
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.pushmessagedialog, null);
		// Every way of dismissing the dialog, including the close button, finishes the activity,
		// so the two close together.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		// 标题
		TextView text_dialog_title = (TextView) dialogView
				.findViewById(R.id.dialog_title);
		// 时间
		TextView text_createtime = (TextView) dialogView
				.findViewById(R.id.dialog_time);
		// 标题
		TextView text_title = (TextView) dialogView
				.findViewById(R.id.text_title);
		text_title.setText("消息推送");
		RelativeLayout btn_right = (RelativeLayout) dialogView
				.findViewById(R.id.btn_right);
		// The right header button is hidden, leaving btn_left as the only control in the header.
		btn_right.setVisibility(View.INVISIBLE);
		// "" + null gives "null", so a missing title or time shows as that text.
		text_dialog_title.setText("" + msgTitle);
		text_createtime.setText("" + createTime);

		dialog.setContentView(dialogView);
		// 拿到对话框中的某个元素
		RelativeLayout goupon_dialog_dismiss = (RelativeLayout) dialogView
				.findViewById(R.id.btn_left);

		// 填充内容
		TextView content = (TextView) dialogView
				.findViewById(R.id.dialog_message);
		// String.valueOf turns a null content into the text "null" instead of failing.
		content.setText(String.valueOf(msgContent));

		// 设置监听器
		goupon_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				// Dismissing the dialog triggers finish through the listener, but finish only
				// schedules the close, so the checks below still run.
				dialog.dismiss();
				// Only type "0" has an action, opening the module named by module_id; types "1"
				// and "2" fall through without any effect here.
				if(msgType.equals("1")){
					
				}else if(msgType.equals("2")){
					
				}else if(msgType.equals("0")){
					 ModuleNavigator.getInstance().reportAndSwitchService(PushMsgActivity.this, moduleId);
				}
				
				for (Activity act : IpApplication.getInstance()
						.getActivityList()) {
					if (act instanceof LeaderLoginPreActivity
							|| act instanceof MainActivity || act instanceof LoginActivity) {
						break;
					}
				}
				// A size of 1 or less means no other tracked activity will remain once this one
				// closes. FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
				// application context rather than an activity.
				if(IpApplication.getInstance().getActivityList().size() <= 1 ){
					Intent intent = new Intent(getApplicationContext(),
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					PushMsgActivity.this.finish();
				}
			}
		});
		dialog.show();
	}
}
