package com.ixlavik.zxing.client.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen after five minutes without a scan, so the camera does not drain the
 * battery; never while the device is charging (powerStatusReceiver, registered by the activity).
 */
final class InactivityTimer {
	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	final Activity activity;
	final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable, "inactivity");
					thread.setDaemon(true);
					return thread;
				}
			});
	final BroadcastReceiver powerStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				boolean onBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
				if (onBattery) {
					onActivity();
				} else {
					cancel();
				}
			}
		}
	};
	private ScheduledFuture<?> inactivityFuture;

	InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	void onActivity() {
		cancel();
		if (!executor.isShutdown()) {
			inactivityFuture = executor.schedule(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
		}
	}

	void onPause() {
		cancel();
		try {
			activity.unregisterReceiver(powerStatusReceiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}

	void cancel() {
		if (inactivityFuture != null) {
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
