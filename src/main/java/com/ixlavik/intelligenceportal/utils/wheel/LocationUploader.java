package com.ixlavik.intelligenceportal.utils.wheel;

import android.os.Handler;
import android.os.Looper;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.net.RequestSender;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the caller's position and phone number after an emergency call (infoUpload, request
 * 2708, module "cs120"); the reply is not used.
 */
public class LocationUploader implements Runnable {
    private final String latitude;
    private final String longitude;
    private final String phone;

    public LocationUploader(String latitude, String longitude, String phone) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.phone = phone;
    }

    @Override
    public void run() {
        Map<String, String> body = new HashMap<String, String>();
        body.put("latitude", latitude);
        body.put("longitude", longitude);
        body.put("phone", phone);
        body.put("moudlekey", "cs120");
        new RequestSender(IpApplication.getInstance(), new Handler(Looper.getMainLooper()))
                .sendEncryptedRequest(2708, body);
    }
}
