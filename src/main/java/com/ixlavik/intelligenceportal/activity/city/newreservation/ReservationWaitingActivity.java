/*
 * Shows a spinning progress screen while reservation data syncs, then asks for permissions and
 * opens ReservationSelectActivity. onCreate starts DataSyncManager.checkVersion, publishes itself
 * through the static instance and runs checkData once. updateFinished posts a message so checkData
 * runs again through the handler. checkData waits while ReservationUtil reports a fetch in
 * progress and restarts checkVersion after a failed run. Once data is ready, it requests location
 * permissions, plus storage and phone-state ones below Android Q. It moves on to the select screen
 * whether the permissions are granted or denied.
 */
package com.ixlavik.intelligenceportal.activity.city.newreservation;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.utils.PermissionHelper;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class ReservationWaitingActivity extends BaseActivity{

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to the same activity, so
	 * a newer instance is not wiped out by an older one being destroyed.
	 */
	private static ReservationWaitingActivity instance;

	private ImageView imageProgress;
	private TextView textTitle;
	private RelativeLayout layoutBack;

	
	public static final int MSG_UPDATEFINISHED =0;
	/**
	 * Created during activity construction, so it is bound to that thread's looper and checkData
	 * always runs there, whichever thread calls updateFinished.
	 */
	public Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_UPDATEFINISHED:
				checkData();

				break;
			}
		}

	};
	
	public static ReservationWaitingActivity getInstance() {
		return instance;
	}
	
	public static void setInstance(ReservationWaitingActivity instance) {
		ReservationWaitingActivity.instance = instance;
	}
	
	
	/**
	 * Called once from onCreate and again for every MSG_UPDATEFINISHED; each call either returns
	 * early or ends in a permission request that finishes this activity.
	 */
	private void checkData(){

		if (ReservationUtil.isGettingData()){
			return;
		}
 
		// Proceeds only when getErrorMsg returns an empty string; a null result or any non-empty
		// text counts as a failed sync and starts checkVersion again instead of continuing.
		if (ReservationUtil.getErrorMsg()==null||  !ReservationUtil.getErrorMsg().equals("")){
			ReservationUtil.log("上次更新失败，重新检测更新");
			DataSyncManager.getInstance().checkVersion();
			return;
		}
		
		String[] permissions;
		
		// From Q upward only the two location permissions are requested; older versions also ask
		// for external storage read/write and phone state.
		if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q){
			permissions = new String[]{"android.permission.ACCESS_FINE_LOCATION",
					"android.permission.ACCESS_COARSE_LOCATION"};
		}else{
			permissions = new String[] { "android.permission.ACCESS_FINE_LOCATION",
					"android.permission.ACCESS_COARSE_LOCATION",
					"android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE",
					"android.permission.READ_PHONE_STATE"};
		}

		// The rationale callback continues the request straight away without showing the user
		// anything first.
		AndPermission.with(this).permission(permissions).rationale(new Rationale(){
			@Override
			public void showRationale(
					Context context,
					List<String> permissions, RequestExecutor executor) {
				executor.execute();
			}
		}).onGranted(
				new Action() {
					
					@Override
					public void onAction(List<String> permissions) {
						Intent intent = new Intent(ReservationWaitingActivity.this,
								ReservationSelectActivity.class);
						startActivity(intent);
						finish();
					}
				}).onDenied(new Action() {
					
					@Override
					public void onAction(List<String> permissions) {
						AndPermission.hasAlwaysDeniedPermission(ReservationWaitingActivity.this, permissions);
						// Denial does not block the flow: after listing the denied permissions it
						// still opens the select screen, the same as the granted branch.
						PermissionHelper.showDeniedPermissions(ReservationWaitingActivity.this, permissions);
						Intent intent = new Intent(ReservationWaitingActivity.this,
								ReservationSelectActivity.class);
						startActivity(intent);
						finish();
					}
				}).start();
		
	}
	
	
	/**
	 * Safe to call off the main thread because it only queues a message; the work happens later in
	 * handleMessage.
	 */
	public void updateFinished(){
		updateHandler.obtainMessage(MSG_UPDATEFINISHED).sendToTarget();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setInstance(this);
		
		// Started before the layout exists; if the fetch is still running when checkData runs
		// below, that call returns early and the later run comes through updateFinished.
		DataSyncManager.getInstance().checkVersion();
		
		setContentView(R.layout.reservation_waiting);
		
		textTitle = (TextView) findViewById(R.id.text_title);
		layoutBack = (RelativeLayout) findViewById(R.id.btn_left);
		imageProgress = (ImageView) findViewById(R.id.progress_in);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.progress_in);
		animation.setFillAfter(false);
		animation.setInterpolator(new LinearInterpolator());
		imageProgress.startAnimation(animation);
		
		textTitle.setText("预约挂号");
		checkData();
		layoutBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker.onClick(v);
				finish();
			}
		});
		
		updateStatusBar(findViewById(R.id.layout), getResources().getColor(
				R.color.titlebar_bgcolor), true);
		
	}
	
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		// Guards against a newer instance having replaced the static reference before this one is
		// destroyed.
		if (instance == this) {
			setInstance(null);
		}
	}
}
