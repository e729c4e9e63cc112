/*
 * Sets up app-wide services when the process starts: onCreate keeps a static reference to this
 * Application, initializes MobSDK, starts the X5 web core setup with callbacks that do nothing,
 * then asks TbsDownloader whether a core download is needed.
 */
package cn.velnonia.app;

import android.app.Application;

import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.zego.zegoliveroom.ZegoLiveRoom;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so it is null until the Application has been created.
	 */
	public static MyApplication sApplication;

	private ZegoLiveRoom zegoLiveRoom;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		MobSDK.init(this);
		initX5();
		TbsDownloader.needDownload(getApplicationContext(), false);

	}


	private void initX5() {
		QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

			@Override
			public void onViewInitFinished(boolean x5CoreLoaded) {
				//x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败
			}

			@Override
			public void onCoreInitFinished() {
			}
		};

		QbSdk.initX5Environment(getApplicationContext(), cb);
		QbSdk.setTbsListener(new TbsListener() {
			@Override
			public void onDownloadFinish(int i) {
			}

			@Override
			public void onInstallFinish(int i) {
			}

			@Override
			public void onDownloadProgress(int i) {
			}
		});
	}

	public ZegoLiveRoom getZegoLiveRoom() {
		return zegoLiveRoom;
	}
}
