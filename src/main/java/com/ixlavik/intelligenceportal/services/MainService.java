package com.ixlavik.intelligenceportal.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixlavik.intelligenceportal.IpApplication;

/**
 * Keeps the location reports running at the span the configuration sets ("location_span" in the
 * background, "location_span_foreground" in front); IpApplication restarts it when the span changes.
 */
public class MainService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IpApplication.getInstance().checkLocationStarted();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
