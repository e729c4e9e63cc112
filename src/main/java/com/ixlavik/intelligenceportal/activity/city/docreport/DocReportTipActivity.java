/*
 * Shows the docreport layout as a tip screen: the title is set from a fixed string and the
 * download link is hidden. onResume reads isRemember and isNext on every return to the foreground,
 * storing "0" for missing values, so the checkboxes follow the current stored values. Unlike the
 * settings screen, back navigation saves nothing. States are written only when the detail path
 * passes the reader check or when the download prompt is cancelled. The detail button shows the
 * loading dialog for 1.5 seconds, then opens DocReportMainActivity if the reader package is
 * installed, or a download prompt if it is not.
 */
package com.ixlavik.intelligenceportal.activity.city.docreport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.PreferenceUtil;

public class DocReportTipActivity extends BaseActivity implements OnClickListener {
	private Context context;
	/**
	 * title
	 */
	private TextView titleName;
	private RelativeLayout btn_left;
	/**
	 * 启动本页面的intent
	 */
	private Intent intent;
	private RequestSender http;
	
	private CheckBox check_one, check_two;
	private Button check_detail;
	private TextView click_download;
	private RelativeLayout choose_check;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_docreport_tip);
		context = this;
		intent = getIntent();
		http = new RequestSender(this, this.mHandler, this);
		initView();
		setListener();
		updateStatusBar(findViewById(R.id.whole),
				getResources().getColor(R.color.titlebar_bgcolor), true);
	}
 
	private void initView() {
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		titleName = (TextView) findViewById(R.id.text_title);
		check_one = (CheckBox) findViewById(R.id.checkbox_one);
		check_two = (CheckBox) findViewById(R.id.checkbox_two);
		choose_check = (RelativeLayout) findViewById(R.id.choose_check);
		
		check_detail = (Button) findViewById(R.id.check_detail);
		click_download = (TextView) findViewById(R.id.click_download);
		titleName.setText("\u533b\u68c0\u62a5\u544a");
		// click_download is hidden, and setListener does not register it, so this screen has no
		// direct download link.
		click_download.setVisibility(View.GONE);
	}

	private void setListener() {
		btn_left.setOnClickListener(this);
		check_detail.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This check runs on each resume. No branch makes choose_check visible again, so once it
		// is hidden it stays hidden while the activity lives.
		if (!"0".equals(IpApplication.getInstance().getRealNameState())) {
			choose_check.setVisibility(View.GONE);
		}
		String is_remember = (String) PreferenceUtil.getValue(context,
				"String", "isRemember");
		String is_next = (String) PreferenceUtil.getValue(context, "String",
				"isNext");
		// This has the same rule as the settings screen: a null or empty value becomes unchecked
		// and stores "0". Any value other than "0" checks the box.
		if (TextUtils.isEmpty(is_remember)) {
			PreferenceUtil.putValue(context, "isRemember", "0");
			check_one.setChecked(false);
		} else if ("0".equals(is_remember)) {
			check_one.setChecked(false);
		} else {
			check_one.setChecked(true);
		}
		if (TextUtils.isEmpty(is_next)) {
			PreferenceUtil.putValue(context, "isNext", "0");
			check_two.setChecked(false);
		} else if ("0".equals(is_next)){
			check_two.setChecked(false);
		} else {
			check_two.setChecked(true);
		}
	}

	/**
	 * The override only delegates, so checkbox changes are lost when the user leaves with the back
	 * key.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		Tracker.onClick(v);
		switch (v.getId()) {
		// The title-bar back button also closes the screen without storing the checkboxes.
		case R.id.btn_left:
			finish();
			break;
		case R.id.check_detail:
			if (mPopupDialog != null && !mPopupDialog.isShowing()) {
				mPopupDialog.show();// 加载中。。。
			}
			// onTick is empty and onFinish runs after about 1500 ms. The loading dialog is
			// dismissed there if it is still showing.
			CountDownTimer timer = new CountDownTimer(1500, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
				}

				@Override
				public void onFinish() {
					if (mPopupDialog != null && mPopupDialog.isShowing()) {
						mPopupDialog.dismiss();// 隐藏加载中。。。
					}
					// A missing reader package stops the flow at the download prompt, without
					// saving or navigating.
					if (!isExistApk("com.founder.apabi.reader")) {
						makeDialogTips(); // 提示下载弹窗
						return;
					}

					// The states are stored before DocReportMainActivity starts, so they are
					// written as the user leaves this screen forward.
					if (check_one.isChecked()) {
						PreferenceUtil.putValue(context, "isRemember", "1");
					} else {
						PreferenceUtil.putValue(context, "isRemember", "0");
					}
					if (check_two.isChecked()) {
						PreferenceUtil.putValue(context, "isNext", "1");
					} else {
						PreferenceUtil.putValue(context, "isNext", "0");
					}
					Intent intent = new Intent(DocReportTipActivity.this, DocReportMainActivity.class);
					startActivity(intent);
				}
			};
			timer.start();
			break;
		default:
			break;
		}
	}
    
	/**
	 * The NameNotFoundException for an uninstalled package is caught and printed, giving false. A
	 * found package gives true.
	 */
	private boolean isExistApk(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			packageInfo = null;
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 创建下载提示弹窗
	 */
	private void makeDialogTips() {
		// Outside touches cannot close this dialog. OK closes it and opens the download address.
		// Cancel stores both checkbox states, opens DocReportMainActivity, then closes the dialog.
		final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setCanceledOnTouchOutside(false);
		//设置布局
		LayoutInflater inflater = LayoutInflater.from(context);
		View myView = inflater.inflate(R.layout.tip_download_dialog, null);
		dialog.setContentView(myView);
		//初始化控件事件
		Button btn_ok = (Button) myView.findViewById(R.id.ok);
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				dialog.dismiss();
				Uri uri = Uri.parse("https://gdown.baidu.com/data/wisegame/6e0101a39f0e1e0b/ApabiReader_36.apk");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		Button cancel = (Button) myView.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				if (check_one.isChecked()) {
					PreferenceUtil.putValue(context, "isRemember", "1");
				} else {
					PreferenceUtil.putValue(context, "isRemember", "0");
				}
				if (check_two.isChecked()) {
					PreferenceUtil.putValue(context, "isNext", "1");
				} else {
					PreferenceUtil.putValue(context, "isNext", "0");
				}
				Intent intent = new Intent(DocReportTipActivity.this, DocReportMainActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
