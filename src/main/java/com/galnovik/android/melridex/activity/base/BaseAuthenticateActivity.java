/*
 * Base for screens that need the device authenticated. onCreate binds MyService through the app
 * context and reads the user id, session token and random, and user type from the launching
 * intent. Each resume, unless the intent set fromEntry, shows the wait dialog and runs
 * initRemoteData, which for user types 0 and 1 posts a ConfigRunnable with action 18. The reply
 * reaches onResponse, which closes the dialog and sends action 18 to configEnd; on success,
 * configEnd starts the auto-upload operate once and seeds the upload list from the database. end()
 * releases the service binding and shared singletons, but only when finished is true.
 */
package com.galnovik.android.melridex.activity.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.components.Identity;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.interf.BaseOperate;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.operate.AutoUploadOperate;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.ConfigRunnable;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.NotificationUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 带认证的Activity 继承了该类的 activity 默认已开启自动认证
 */
public class BaseAuthenticateActivity extends BaseHttpActivity implements
		BaseOperate {

	/**
	 * Set in onServiceConnected; null until the bind completes or if binding failed.
	 */
	protected MyService myService;

	protected String userid;
	protected String sessionToken;
	protected String sessionRandom;

	/**
	 * When true, onResume skips the authentication request.
	 */
	protected boolean fromEntry = false;

	protected WaitDialog waitDialog;

	/**
	 * Created lazily by configEnd on the first successful action 18; onResponse hands action 31 to
	 * it.
	 */
	protected AutoUploadOperate autoUploadOperate = null;
	


    /** activity 结束标识 */
    protected boolean finished = false;

  //service绑定变量
  	protected ServiceConnection mServiceConnection = new ServiceConnection() {
  		@Override
  		public void onServiceConnected(ComponentName name, IBinder service) {
  			// The cast to MyService.MyBinder works only because the service runs in this process.
  			myService = ((MyService.MyBinder) service).getService();
  			if(myService != null){
  				myService.startNotify();
  				MelridexContext.application.onServiceStarted(myService);
  			}
  		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//绑定服务
		try {
			Intent bindIntent = new Intent();
			bindIntent.setClass(this, MyService.class);
			// Binds through MelridexContext.cxt rather than this activity; BIND_AUTO_CREATE starts
			// the service if needed. Failures are swallowed, leaving myService null.
			MelridexContext.cxt.bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {

		}
		// Missing string extras stay null; initRemoteData and obtainAccountInfo treat a null or
		// empty userid as no user.
		fromEntry = getIntent().getBooleanExtra("fromEntry", false);
		userid = getIntent().getStringExtra("userid");
		sessionToken = getIntent().getStringExtra("sessionToken");
		sessionRandom = getIntent().getStringExtra("sessionRandom");
		String userTypeString = getIntent().getStringExtra("userType");
		if (userTypeString != null) {
			// A non-numeric userType extra throws NumberFormatException here. A missing one keeps
			// the previous MelridexContext.userType.
			MelridexContext.userType = Integer.valueOf(userTypeString);
		}
		waitDialog = new WaitDialog(BaseAuthenticateActivity.this,
				R.layout.ls_wait_dialog, R.style.ls_lw_waitdialog);

		getWindow().addFlags(
				android.view.WindowManager.LayoutParams.FLAG_SECURE);
	}
	
	
	
	public void onResume() {
		super.onResume();
		// The isShowing check keeps a second request from starting if onResume runs while the
		// previous request's dialog is still open.
		if (waitDialog != null && !waitDialog.isShowing() && !fromEntry) {
			waitDialog.show();
			initRemoteData();
		} 

	}

	public void onDestroy() {
        // end() runs before the base teardown so the shared resources are released while the
        // activity still exists.
        end();
		super.onDestroy();
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void initMHandler() {
	}

	@Override
	public void onResponse(int action, Bundle extras, boolean isSuccess,
			String result, Object details, MelridexServerException exception) {
		// The base class handles the reply first, then the wait dialog closes whatever the action.
		super.onResponse(action, extras, isSuccess, result, details, exception);
		if ((waitDialog != null) && (waitDialog.isShowing())) {
			waitDialog.dismiss();
		}
		switch (action) {
		case 18:
			configEnd(isSuccess, MelridexContext.mDevice, exception);
			break;
		case 31:
			// Action 31 relies on configEnd having created autoUploadOperate earlier.
			autoUploadOperate.onResponse(action, extras, isSuccess, result,
					details, exception);
			break;
		}
	}
	
	@Override
	public void refresh(){};


	/**
	 * 更新用户配额数据
	 */
	protected void showUserData( DeviceInfo deviceInfo){};

	/**
	 * 初始化数据.
	 */
	protected void initRemoteData() {
		// With no network the dialog closes at once, but the flow still goes on to the request
		// step.
		if (Utils.hasNoNet(MelridexContext.cxt) && waitDialog != null
				&& waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		// Only user types 0 and 1 authenticate; any other type skips the request and finishes when
		// userid is null or empty.
		if (MelridexContext.userType == 0
				|| MelridexContext.userType == 1) {
			obtainAccountInfo();
		} else {
			if ((waitDialog != null) && (waitDialog.isShowing())) {
				waitDialog.dismiss();
			}
			if ("".equalsIgnoreCase(userid) || null == userid) {
				finish();
			}
		}
	}

	/**
	 * Records the last requested action; configEnd acts only when it is 18.
	 */
	protected int flag = 0;
	protected void obtainAccountInfo() {
		// A fresh Bundle is stored in the inherited extras field, which the delayed runnable reads
		// 100 ms later.
		extras = new Bundle();

		flag = 18;
		MLog.i(getClass().getName(), "传递的 userId：  " + userid);

		// Falls back to the server URL from resources when none is set or it is empty.
		if (MelridexContext.mServerInfo.getUrl() == null
				|| "".equals(MelridexContext.mServerInfo.getUrl())) {
			MelridexContext.mServerInfo
					.setUrl(getApplicationContext().getString(R.string.ls_app_server));
		}

		Identity.isLogin(userid);
		if (null == userid || "".equalsIgnoreCase(userid)) {
			Utils.MessageBox(BaseAuthenticateActivity.this, getResources()
					.getString(R.string.ls_name_error));
			finish();
		} else {
			extras.putString("username", userid);
			extras.putString("sessionToken", sessionToken);
			extras.putString("sessionRandom", sessionRandom);

			// Sent 100 ms later through mHandler, which must already be set, as a subclass's
			// initMHandler does.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					MLog.i(
							"start account: "
									+ extras.getString("username"));
					// The request goes out only while hasWorking() is true; the action number
					// travels in the bundle so the reply carries it.
					if (hasWorking()) {
						extras.putInt("action", flag);
						mApplication.request(new ConfigRunnable(
								extras, BaseAuthenticateActivity.this));
					}
				}
			}, 100);
		}
	}

	/**
	 * Sets up the global ImageLoader only once, with 5 threads, a weak memory cache and a disk
	 * cache in a folder under the user's storage path, capped at 50 MB and 5000 files; later calls
	 * do nothing.
	 */
	private void initImageLoader(){
		if(!ImageLoader.getInstance().isInited()){
			String path = MelridexContext.mSystemInfo.getUserSdPath()
	                  + File.separator + ".ebox" + File.separator + "thumbnail";
			File file = StorageUtils.getOwnCacheDirectory(BaseAuthenticateActivity.this, path.substring(11, path.length()));
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(BaseAuthenticateActivity.this)
			.threadPoolSize(5)		//配置线程池
			.memoryCache(new WeakMemoryCache()) // 缓存用法
			.discCacheSize(50 * 1024 * 1024) // 缓存到文件的最大
			.discCacheFileCount(5000) // 文件数量
			.writeDebugLogs() // 打印debug log
			.discCache(new UnlimitedDiskCache(file)) //自定义缓存路径
			.build();
			ImageLoader.getInstance().init(config);
		}
	}
	
	
	/**
	  * 如果 Activity为finished状态则执行end()方法
	  */
	public void end() {
		// 退出时释放资源
		if (finished) {
			try {
				// All steps share one try, so an exception skips the remaining steps and is only
				// logged.
				if (MelridexContext.mApi != null
						&& MelridexContext.mApi.getSession() != null) {
					MelridexContext.mApi.getSession().unlink();
				}
				// 解绑服务
				if (mServiceConnection != null ) {
					// Unbinds through the same app context used for binding in onCreate.
					MelridexContext.cxt.unbindService(mServiceConnection);
				}
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
				}
				// Activity退出时停止图片上传工作
				if(autoUploadOperate != null){
					autoUploadOperate.stop();				
				}
				// 移除通知
				NotificationUtils.cancelNotification(MelridexContext.cxt,
						1337);

				// 关闭自动备份图片
				AutobackupImageOperateFactory.getInstance().destory();

				ContactsOperateFactory.getInstance().destory();
				
				MelridexContext.application.stopServiceNow();

				// 释放缓存数据
				MelridexContext.appdataLoaded = false;
				// Clears the shared loaded and initialized flags so the next start reloads them.
				MelridexContext.SystemInitialized = false;

				RunningList.getInstance().destroy();
			} catch (Exception e) {
				MLog.i( "the end method is error!");
				e.printStackTrace();
				MLog.e(Utils.class.getSimpleName(), " exitAppEnd error "
						+ e.getMessage());
			}
			MLog.i( "End of the end method!");
		}

	}
	/** 认证结束 */
	protected void configEnd(boolean isSuccess,DeviceInfo deviceInfo,MelridexServerException exception) {
		// Called for action 18 whether or not it succeeded.
		if (waitDialog != null && waitDialog.isShowing()) {
			waitDialog.dismiss();
		}

		
		// showUserData is a subclass hook and runs on failure as well as success.
		if (flag == 18) {
			showUserData(deviceInfo);
		}
		//初始化UniversalImageLoader,用于图片加载

		initImageLoader();

		if (isSuccess) {
			//进行完设备认证后，再开始其它动作.
			if (flag == 18) {
				// Created once per activity; the BackupRealtime singleton gets the same instance.
				if (autoUploadOperate == null) {
					autoUploadOperate = new AutoUploadOperate(
							BaseAuthenticateActivity.class.cast(this),
							BaseAuthenticateActivity.this);
					BackupRealtime.getInstance().setAutoUploadOperate(autoUploadOperate);
					autoUploadOperate.begin();
				}
				LinkedHashMap<String, Details> uploadList = RunningList
						.getInstance().getMultiUploadList();

				// Seeds the upload list only when it is empty; entries are keyed by path, so a
				// later row with the same path replaces an earlier one.
				if ((uploadList.size()) <= 0) {
						List<Details> queryuplist = ActionDB
								.queryFileForUpload(this);
					for (Details d : queryuplist) {
						uploadList.put(d.getPath(), d);
					}
				}

			}
		} else {
			if (flag == 18) {
				if(null != exception){
	                // Server error 410 shows the ls_error_devices_num message; other failures show
	                // nothing.
	                if(exception.error == 410){
	                	Utils.MessageBox(this, getResources().getString(R.string.ls_error_devices_num) );
	                }
				}
			}
		}
	}
}
