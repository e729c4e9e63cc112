/*
 * Content uploaded to the liveness backend is split into a common device block, built here from
 * build properties and a root check, and subclass content built from a duration and a result
 * value.
 */
package com.sensetime.senseid.sdk.liveness.silent.common.type;

import android.os.Build;

import com.sensetime.senseid.sdk.liveness.silent.common.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传到静默活体后端内容接口
 */
public abstract class ContentType {

    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_TIMEOUT = 2;
    public static final int RESULT_MISS = 3;

    protected static final String PARAM_DURATION = "duration";
    protected static final String PARAM_RESULT = "result";

    /**
     * If a put throws, the exception is printed and the object is returned with only the fields
     * added before the failure.
     */
    public JSONObject generateCommonContentJson() {
        JSONObject json = new JSONObject();

        try {
            // Manufacturer and device are joined with a dash and URL-encoded as UTF-8, so a space
            // in either name becomes a plus sign.
            json.put("device", URLEncoder.encode(Build.MANUFACTURER + "-" + Build.DEVICE, "UTF-8"));
            json.put("platform", 1);
            json.put("sdk_ver", "1.0");// sdk version number
            json.put("sys_ver", Build.VERSION.RELEASE);
            json.put("root", DeviceUtil.isRoot());
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return json;
    }

    public abstract JSONObject generateContentJson(long duration, int result);
}
