package com.mivaro.sastatistics.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mivaro.sastatistics.model.CommonParams;
import com.mivaro.sastatistics.model.StatisticsData;
import com.mivaro.sastatistics.tools.JsonUtil;
import com.mivaro.sastatistics.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The analytics SDK's HTTP side (called on its executor thread): posts a batch {"sys","biz"} to
 * the collector and reads its settings.
 */
public final class VolleyService {
    private static VolleyService instance;

    private VolleyService() {
    }

    public static synchronized VolleyService getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyService();
        }
        return instance;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the collector took the batch (HTTP 200). */
    public boolean sendSdkData(String url, CommonParams sys, StatisticsData biz) {
        String body = "{\"sys\":" + JsonUtil.toJson(sys) + ",\"biz\":" + JsonUtil.toJson(biz) + "}";
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            conn.disconnect();
            return code == 200;
        } catch (Exception e) {
            Logger.error("VolleyService", "send failed " + e);
            return false;
        }
    }

    /** The body of a GET, or null when it fails. */
    public String get(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (Exception e) {
            Logger.error("VolleyService", "get failed " + e);
            return null;
        }
    }
}
