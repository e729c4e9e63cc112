/*
 * Queries the switch state of a single function key from the getFunctions endpoint and delivers a
 * map of SwitchDate entries to a SwitchCallback. querySwitch builds the query string, attaches the
 * version and terminal headers, and queues the request on the shared Volley controller.
 * handleResponse then parses the body with SwitchDateCollection and chooses success or error.
 * Unlike the module presenter, this one does not encrypt the JSON body.
 */
package com.mivaro.mobile.epa.switchmodule.presenter;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchDate;
import com.mivaro.mobile.epa.switchmodule.model.SwitchDateCollection;
import com.mivaro.mobile.epa.switchmodule.util.SwitchCache;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SwitchPresenter{
    /**
     * Ends in "?", so the formatted query string is appended directly.
     */
    private static String PATH = "switch/getFunctions.do?";
    public interface SwitchCallback {
        void setSuccess(Map<String, SwitchDate> switchMap);
        void serviceError(String code, String message);
    }

    /**
     * A missing bean or body yields serviceError("", "no_data"). Only the response code "0000"
     * yields setSuccess, and any other code, null included, passes on the server's code and
     * message.
     */
    private void handleResponse(NetworkBean result, SwitchCallback callback) {
        if (result != null && result.result != null) {
            LogUtils.i("SwitchPresenter", "onDataResponse:" + result.result.toString());

            SwitchDateCollection dateArray = new SwitchDateCollection(result.result);
            if ("0000".equals(dateArray.responseCode)) {
                Map<String, SwitchDate> switchMap = dateArray.getSwitchDates();
                if (callback != null) {
                    callback.setSuccess(switchMap);
                }
            } else {
                if (callback != null) {
                    callback.serviceError(dateArray.responseCode, dateArray.responseMsg);
                }
            }
        } else {
            if (callback != null) {
                callback.serviceError("", "no_data");
            }
        }
    }

    public void querySwitch(String appId, String serviceCode, String devicesInfo, String type, String functionKey, String functionVersion, SwitchCallback callback) {
        String url = SwitchCache.getFtis2MgmtUrl() + PATH;
        List<NameValuePair> params = new ArrayList<>();
        // The fixed service pair is added first, so the query reads service=getFunctions&data=...
        params.add(new BasicNameValuePair("service", "getFunctions"));
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("appId", appId);
            param.put("functionKey", functionKey);
            param.put("sourceType", type);
            // When functionVersion is null or empty it is left out of the JSON entirely, rather
            // than sent as an empty string.
            if(!TextUtils.isEmpty(functionVersion)) {
                param.put("functionVersion", functionVersion);
            }
            JSONObject jsonObject = new JSONObject(param);
            LogUtils.d("jsonObject：" + jsonObject);
            // The JSON is URL-encoded here and format encodes it again below, so the data value
            // appears twice-encoded in the URL. If this throws, the exception is only logged and
            // the request goes out with just the service pair.
            String data = URLEncoder.encode(jsonObject.toString(), "utf-8");
            params.add(new BasicNameValuePair("data", data));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        url = url + URLEncodedUtils.format(params, "utf-8");

        LogUtils.i("querySwitchRequest", "url:" + url);
        NetworkBeanRequest dataRequest = new NetworkBeanRequest(url,
                new Response.Listener<NetworkBean>() {
                    @Override
                    public void onResponse(NetworkBean result) {
                        handleResponse(result, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport errors carry an empty code and Volley's message text.
                        if (callback != null) {
                            callback.serviceError("", VolleyErrorHelper.getMessage(error));
                        }
                    }
                }
        );
        // Uses the same header names as the module query: serviceCode as eppVersion and the
        // platform code as terminalType.
        Map<String, String> map = new HashMap<>();
        map.put("eppVersion", serviceCode);
        map.put("terminalType", devicesInfo);
        dataRequest.setHeaders(map);
        VolleyRequestController.getInstance().addToRequestQueue(dataRequest, "querySwitchRequest", false);
    }
}
