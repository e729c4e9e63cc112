package com.mivaro.mobile.epa.riskcheckmanager.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.riskcheckmanager.model.NetworkResponse2;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One request of the risk-check and pay-password screens to the FTIS servers: the service name and
 * the data, encrypted with the session's pass as the SDK's other requests send it. Each server
 * answer goes to onResponse; a network failure to onFail with an empty code.
 */
public final class RcmRequest {

    public interface Callback {
        void onResponse(NetworkResponse2 response);

        void onFail(String errorCode, String errorMsg);
    }

    private RcmRequest() {
    }

    public static void send(String url, String service, JSONObject data, final Callback callback) {
        String query = "service=" + service;
        try {
            if (data != null) {
                query += "&data=" + URLEncoder.encode(EpaEncrypt.pbeLocalEncrypt(data.toString()), "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        NetworkBeanRequest request = new NetworkBeanRequest(url + query, new Response.Listener<NetworkBean>() {
            @Override
            public void onResponse(NetworkBean bean) {
                callback.onResponse(new NetworkResponse2(bean.getResult()));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFail("", VolleyErrorHelper.getMessage(error));
            }
        });
        VolleyRequestController.getInstance().addToRequestQueue(request, service, false);
    }

    /** Sends and hands on only "0000" answers as success; any other code is a failure with its message. */
    public static void sendChecked(String url, String service, JSONObject data, final Callback callback) {
        send(url, service, data, new Callback() {
            @Override
            public void onResponse(NetworkResponse2 response) {
                if ("0000".equals(response.responseCode)) {
                    callback.onResponse(response);
                } else {
                    callback.onFail(response.responseCode, response.responseMsg);
                }
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }
}
