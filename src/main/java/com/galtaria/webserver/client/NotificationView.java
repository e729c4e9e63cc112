package com.galtaria.webserver.client;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.galtaria.webserver.R;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 下载时的通知栏view
 * 
 */
public class NotificationView {
	private Context mContext;
	private Notification mNotification;

	private static final String NUMFORMAT = "##0.#";

	// 下载图标数组
	private int downImageSrc[] = {
			R.drawable.h5pay_download_anim0,
			R.drawable.h5pay_download_anim1, R.drawable.h5pay_download_anim2,
			R.drawable.h5pay_download_anim3, R.drawable.h5pay_download_anim4,
			R.drawable.h5pay_download_anim5, };

	private DecimalFormat nf;

	private NotificationManager mManager;

	private int mCount = 0;
	private Boolean isFinish = false;

	// 动态改变进度的Timer
	private Timer timer;
	private boolean isDownError = false;

	public void setDownError(boolean isDownError) {
		this.isDownError = isDownError;
	}

	private static final int ID_NOTIFIATION = 19172439;

	public NotificationView(Context mContext) {
		super();
		this.mContext = mContext;
		nf = new DecimalFormat(NUMFORMAT);
	}

	/**
	 * 初始化状态栏显示view
	 */
	public void init() {
		mManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification = new Notification(
				R.drawable.h5pay_download_anim0, "", 100);
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		mNotification.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.h5pay_notification);
		mNotification.contentView.setProgressBar(R.id.notification_pbar, 100, 0,
				false);

		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, 0);

		mNotification.contentIntent = contentIntent;
		setTimer();
	}

	private void setTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!isFinish && !isDownError) {
					mNotification.contentView.setImageViewResource(
							R.id.notification_image, downImageSrc[mCount % 6]);
					mNotification.icon = downImageSrc[mCount % 6];
					mCount++;
					showNotification();
				}
			}
		}, 500, 500);
	}

	public void downLoadOver() {
		isFinish = true;
		timer.cancel();
		cancel();
	}

	public void showNotification() {
		mManager.notify(ID_NOTIFIATION, mNotification);
	}

	/**
	 * 关闭状态栏提示
	 */
	public void cancel() {
		mManager.cancelAll();
	}

	/**
	 * 更新进度条
	 * 
	 * @param total
	 * @param current
	 */
	public void setProgressBar(double total, double current) {
		if (current < total) {
			mNotification.contentView.setProgressBar(R.id.notification_pbar,
					(int) total, (int) current, false);
			String progress = nf.format(((current / total) * 100)) + "%";
			mNotification.contentView.setTextViewText(
					R.id.notification_progress_text, progress);
			showNotification();
		}
	}

}
