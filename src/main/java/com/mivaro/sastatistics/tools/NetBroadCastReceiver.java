package com.mivaro.sastatistics.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mivaro.sastatistics.network.VolleyService;

/**
 * Connectivity receiver of the analytics SDK: once the network is back, asks the service's
 * handler (message 110001) to load the settings it could not load offline.
 */
final class NetBroadCastReceiver extends BroadcastReceiver {
    private final Handler handler;

    NetBroadCastReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (VolleyService.isNetworkAvailable(context)) {
            handler.sendEmptyMessage(110001);
        }
    }
}
