/*
 * Shows the main entry screen with backup counts, cloud storage usage and tool buttons, and sends
 * taps on to the feature activities. onCreate sets visibility from the user type and server flags,
 * wires click listeners and queues camera and storage permission requests. onResume shows the
 * cached Count or a wait dialog, then reloads remote data. A type 18 reply ends configuration, and
 * configEnd then starts a count request whose result reaches mHandler as message 2, which caches
 * it and fills the count labels; type 56 replies are passed to the shared count operation together
 * with this activity's handler.
 */
package com.galnovik.android.melridex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.common.app.MyApplication;
import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.activity.base.BaseAuthenticateActivity;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.autobackImage.CountOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.util.GetSysPermission;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.melridex.widget.HeadBar;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.model.Count;

public class EntryActivity extends BaseAuthenticateActivity implements View.OnClickListener{
	private ViewGroup toolsContainer ;
	/**
	 * Last Count delivered to the handler; onResume uses it to fill the labels at once instead of
	 * showing the wait dialog.
	 */
	private Count cacheCount = null;
	/**
	 * Time in milliseconds of the previous back press, used by onKeyDown for its two-press exit
	 * window.
	 */
	private long exitTime = 0;
	@Override
	public void onResume() {
		super.onResume();
		// initRemoteData runs in both branches, so cached values shown here are still refreshed
		// from the server.
		if (cacheCount != null) {
			this.setViewDataByCount(cacheCount);
		} else {
			if(!this.waitDialog.isShowing())
				waitDialog.show();
		}
		this.initRemoteData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ls_activity_main);
		// User types 0 and 1 hide the watermark and registration tip; any other type shows them,
		// and onClick then ignores every tap except the register button.
		if (MelridexContext.userType == 1 || MelridexContext.userType == 0) {
			this.findViewById(R.id.lw_watermark).setVisibility(View.GONE);
			this.findViewById(R.id.lw_register_user_tips).setVisibility(View.GONE);
		} else {
			this.findViewById(R.id.lw_watermark).setVisibility(View.VISIBLE);
			this.findViewById(R.id.lw_register_user_tips).setVisibility(View.VISIBLE);
		}
		toolsContainer = (ViewGroup) findViewById(R.id.llToolsContainer);
		this.fromEntry = true;
		this.initTools();
		this.initEntryList();
		// Each bean pairs a permission with the message shown if it is refused; both are queued on
		// the shared helper before requestPermission is called with code 1, which
		// onRequestPermissionsResult matches.
		GetSysPermission.ActivityPermissionBean bean = new GetSysPermission.ActivityPermissionBean(Manifest.permission.CAMERA, null, "云箱调用摄像头权限不足，将导致相应功能无法正常使用！");
		GetSysPermission.ActivityPermissionBean bean2 = new GetSysPermission.ActivityPermissionBean(Manifest.permission.WRITE_EXTERNAL_STORAGE, null, "云箱读写文件的权限不足，将导致相应功能无法正常使用！");
		GetSysPermission permission = GetSysPermission.getInstance();
		permission.putRequest(bean);
		permission.putRequest(bean2);
		permission.requestPermission(this, 1);
	}


	private void initEntryList(){
		// isSmart is set to 1 here, so the head bar check below takes its first branch and hides
		// the right item.
		MelridexContext.mServerInfo.setIsSmart(1);
		// The contacts and SMS rows and their divider lines are shown only when the matching
		// server flag equals 1.
		if(MelridexContext.mServerInfo.getEnableContacts()==1){
			findViewById(R.id.btnAddressSync).setVisibility(View.VISIBLE);
			findViewById(R.id.btnAddressSyncLine).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnAddressSync).setVisibility(View.GONE);
			findViewById(R.id.btnAddressSyncLine).setVisibility(View.GONE);
		}
		if(MelridexContext.mServerInfo.getEnableSms()==1){
			findViewById(R.id.btnSmsSync).setVisibility(View.VISIBLE);
			findViewById(R.id.btnSmsSyncLine).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.btnSmsSync).setVisibility(View.GONE);
			findViewById(R.id.btnSmsSyncLine).setVisibility(View.GONE);
		}

		HeadBar hb= (HeadBar)findViewById(R.id.lw_headbar);
		if(MelridexContext.mServerInfo.getIsSmart() == 1){
			hb.setShowRightItem(false);
		}else{
			hb.getRightItem().setText("设置");
			hb.getRightItem().setOnClickListener(this);
			findViewById(R.id.lw_appdata_container).setVisibility(View.GONE);
		}
		// After a normal login the left head bar item is hidden; onKeyDown checks the same login
		// type for its double-press exit.
		if(MelridexContext.mSystemInfo.getLoginFromType() == MelridexConst.LOGIN_FROM_LOGIN){
			hb.getLeftItem().setVisibility(View.GONE);
		}
	}

	private void initTools(){
		// Only direct children that are ViewGroups get the listener, so plain child views stay
		// without click handling.
		for(int i=0;i< toolsContainer.getChildCount();i++){
			View iconChild = toolsContainer.getChildAt(i);
			if(iconChild instanceof ViewGroup){
				iconChild.setOnClickListener(this);
			}
		}
		findViewById(R.id.lw_archives_content).setOnClickListener(this);
		findViewById(R.id.lw_report_contener).setOnClickListener(this);
		findViewById(R.id.lw_aptitude_contener).setOnClickListener(this);
		findViewById(R.id.lw_gov_info_contener).setOnClickListener(this);
		findViewById(R.id.lw_btn_oregister).setOnClickListener(this);
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void initMHandler() {
		// configEnd and onResponse hand this handler to the count operation, so count results are
		// delivered here.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// message 2 carries the backup count result
				if (msg.what == 2) {
					final Count count = (Count) msg.obj;
					// Cached before the labels are updated so the next onResume can redisplay the
					// counts without waiting.
					cacheCount = count;
					EntryActivity.this.setViewDataByCount(count);
				}
			}
		};
	}


	@Override
    public void onClick(View view) {
		Tracker.onClick(view);
		int resId = view.getId();
		// The register button is handled before the user type check, so it works for every user;
		// it starts another app's activity by explicit class name and finishes this one only if
		// that start does not throw, otherwise a toast is shown.
		if(resId == R.id.lw_btn_oregister){
			try{
				Intent intent = new Intent();
				intent.setClassName("com.ixlavik.intelligenceportal","com.ixlavik.intelligenceportal.activity.newregister.RegisterTypeNewActivity");
				this.startActivity(intent);
				this.finish();
			}catch(Exception e){
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "无法打开注册应用，请确认已安装", Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Users of any type other than 0 or 1 get no response from the remaining buttons.
		if(!(MelridexContext.userType == 0 || MelridexContext.userType == 1)){
			return ;
		}

		if(resId == R.id.btnGotoCloud){
			MelridexContext.mApi.getSession().isLinked();
			Intent driveIntent = new Intent(this, CloudTabActivity.class);
			startActivity(driveIntent);
		}else if(resId == R.id.btnAddressSync){
			Intent addressSyncIntent = new Intent(this, ContactsActivity.class);
			addressSyncIntent.putExtra("fromEntry", true);
			startActivity(addressSyncIntent);
		}else if(resId == R.id.btnPhotoSync){
			// The label text is reduced to digits for the extra: replaceAll("\\D", "") strips the
			// unit, so "12" plus the unit string becomes "12", and an empty label gives "".
			TextView text = (TextView) findViewById(R.id.backupImageCount);
			CharSequence s = text.getText();
			Intent imgbackup = new Intent(this, PhotoBackupActivity.class);
			imgbackup.putExtra("fromEntry", true);
			imgbackup.putExtra("imgcount", s.toString().replaceAll("\\D", ""));
			startActivity(imgbackup);
		}else if(resId == R.id.btnSmsSync){
			Intent smsSyncIntent = new Intent(this, SmsSyncActivity.class);
			startActivity(smsSyncIntent);
		}else if(resId == R.id.btnVideoSync){
			Intent videoSyncIntent = new Intent(this, VideoBackUpActivity.class);
			TextView text = (TextView) findViewById(R.id.backupVideoCount);
			CharSequence s = text.getText();
			videoSyncIntent.putExtra("fromEntry", true);
			videoSyncIntent.putExtra("videocount", s.toString().replaceAll("\\D", ""));
			startActivity(videoSyncIntent);
		}else if(resId == R.id.btnMyShare){
			Intent myShareIntent = new Intent(this, MyShareActivity.class);
			startActivity(myShareIntent);
		}else if(resId == R.id.lw_head_btn_right){
			if(MelridexContext.mServerInfo.getIsSmart() == 1){
				Intent otherIntent = new Intent(this, CloudTabActivity.class);
				startActivity(otherIntent);
			}else{
				Intent otherIntent = new Intent(this, CloudSettingActivity.class);
				startActivity(otherIntent);
			}
			overridePendingTransition(R.anim.ls_push_in_right,R.anim.ls_push_out_left);
		}else if(resId == R.id.lw_archives_content || R.id.lw_report_contener == resId || R.id.lw_aptitude_contener == resId || R.id.lw_gov_info_contener == resId){
			Intent intent = new Intent(this, CloudAppdataActivity.class);
			intent.putExtra("fromEntry", true);
			intent.putExtra("infokey", resId);
			startActivity(intent);
		}
	}



	@Override
	public Handler getmHandler() {
		return this.mHandler;
	}

	@Override
	public MyApplication getmApplication() {
		return this.mApplication;
	}


	@Override
	public void onResponse(int type, Bundle extra, boolean result, String msg, Object returnValue, MelridexServerException se) {

		switch(type){
			case 56:
				CountOperate co = AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
				co.setOperateObject(getmHandler());
				co.onResponse(type, extra, result, msg, returnValue, se);
				break;
			// Type 18 dismisses the dialog and runs configEnd, then sets result to false and falls
			// through into the case 7 break, so the base handler receives false for this type.
			case 18:
				if(waitDialog != null && waitDialog.isShowing()){
					waitDialog.dismiss();
				}
				this.configEnd(result, MelridexContext.mDevice, se);
				result = false;
			case 7:
				break;
			default:

		}
		// Every reply type, including 56 and 18, still reaches the base class handler afterwards.
		super.onResponse(type, extra, result, msg, returnValue, se);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared factory's operations together with this activity.
		AutobackupImageOperateFactory.getInstance().destory();
	}

	@Override
	public void configEnd(boolean result, DeviceInfo baseInfo, MelridexServerException se) {
		super.configEnd(result, baseInfo, se);
		// The count request is sent only when configuration succeeded and the inherited flag
		// equals 18; the factory is reset before setParams so its operations are rebuilt for this
		// activity, and an empty array passes no extra parameters.
		if(result && this.flag == 18){
			AutobackupImageOperateFactory.getInstance().destory();
			AutobackupImageOperateFactory.getInstance().setParams(this);
			CountOperate co= AutobackupImageOperateFactory.getInstance().getBackupImageCountOperate();
			co.setParams(true, new String[0]);
			co.setOperateObject(mHandler);
			co.requestCount();
		}
	}

	@Override
	public void showUserData(DeviceInfo baseInfo) {
		if (baseInfo == null) {
			return;
		}
		FrameLayout.LayoutParams lp;
		CircleProgressBar mCPB = (CircleProgressBar)findViewById(R.id.lw_cloud_use_progress);
		int flag = 6;
		mCPB.setSubtractLine(flag);
		// Usage percent is current * 100 / space, e.g. 512 of 2048 gives 25.0; any nonzero usage
		// below 0.01 is raised to 0.01 so small use still shows on the ring, while zero usage
		// stays 0.
		float prgresspercent = Double.valueOf(baseInfo.getCurrentSize() * 100.0 / baseInfo.getSpaceSize()).floatValue();
		prgresspercent = (prgresspercent < 0.01f && baseInfo.getCurrentSize()>0) ? 0.01f : prgresspercent;
		mCPB.setProgress(prgresspercent);
		lp = FrameLayout.LayoutParams.class.cast(mCPB.getInnerView().getLayoutParams());
		// Lifts the inner view by a 20 pixel bottom margin inside the ring's frame.
		lp.bottomMargin = 20;
		mCPB.getInnerView().setLayoutParams(lp);
		mCPB.setInnerViewColor(Color.rgb(51, 51, 51));
		mCPB.setInnerViewText("已使用");
		TextView percent = (TextView) findViewById(R.id.lw_cloud_use_percent);
		percent.setText(Utils.catFloatValue(prgresspercent, 2) + "%");

		String usedStr = Utils.getSize((long) baseInfo.getCurrentSize());
		String totalStr = Utils.getSize((long) baseInfo.getSpaceSize());
		TextView textView2 = (TextView) findViewById(R.id.usedStr);
		textView2.setText(usedStr);
		TextView textView3 = (TextView) findViewById(R.id.totalStr);
		textView3.setText(totalStr);
	}

	@Override
	public void end() {
		this.finished = true;
		super.end();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only after a normal login: the first back press shows a toast and records the time, and
		// a second press within 2000 ms exits the app and the process; presses at 0 and 1500 ms
		// exit, at 0 and 2500 ms the toast is shown again. The press is consumed either way.
		if(MelridexContext.mSystemInfo.getLoginFromType() == MelridexConst.LOGIN_FROM_LOGIN && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			if((System.currentTimeMillis()-exitTime) > 2000){
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}else{
				Utils.exitApp(this);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills six count labels, appending one unit string for videos, images, files and shares and
	 * another for SMS and contacts; onClick later reads the image and video labels back.
	 */
	private void setViewDataByCount(Count count){
		TextView videoCount = (TextView) findViewById(R.id.backupVideoCount);
		videoCount.setText(String.valueOf(count.videoes) + this.getResources().getString(R.string.ls_lw_unit_ge));
		TextView imageCount = (TextView) findViewById(R.id.backupImageCount);
		imageCount.setText(String.valueOf(count.images) + this.getResources().getString(R.string.ls_lw_unit_ge));
		TextView smsCount = (TextView) findViewById(R.id.backupSmsCount);
		smsCount.setText(String.valueOf(count.smses)+ this.getResources().getString(R.string.ls_lw_unit_tiao));
		TextView contactCount = (TextView) findViewById(R.id.backupContactCount);
		contactCount.setText(String.valueOf(count.contacts)+ this.getResources().getString(R.string.ls_lw_unit_tiao));
		TextView cloudFileCount = (TextView) findViewById(R.id.filesCount);
		cloudFileCount.setText(String.valueOf(count.files)+ this.getResources().getString(R.string.ls_lw_unit_ge));
		TextView cloudShareCount = (TextView) findViewById(R.id.lw_SharesCount);
		cloudShareCount.setText(String.valueOf(count.shares)+ this.getResources().getString(R.string.ls_lw_unit_ge));
	}
	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
		// Code 1 matches the request from onCreate; only the first grant result decides between
		// runSmoothly and runRefuse, and requestPermission is then called again with the same
		// code.
		switch(requestCode){
			case 0x1:
				GetSysPermission permission = GetSysPermission.getInstance();
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					permission.runSmoothly();
				}else{
					permission.runRefuse();
				}
				permission.requestPermission(this, 1);
				break;
			default:
				break;
		}

	}
}
