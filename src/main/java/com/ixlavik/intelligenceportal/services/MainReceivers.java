package com.ixlavik.intelligenceportal.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Starts MainService, from the application or from a broadcast it is registered for. */
public class MainReceivers extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startMainService(context);
	}

	public static void startMainService(Context context) {
		context.startService(new Intent(context, MainService.class));
	}
}
