/*
 * Sends function switch queries to the getFunctionsNew endpoint and reports the outcome through a
 * callback. Each queryModuleSwitch overload builds a JSON body of channel, source flag and
 * function list, encrypts it with SwitchEncryptor and puts it in one data query parameter. It then
 * attaches eppVersion and terminalType headers and queues a NetworkBeanRequest on the shared
 * Volley controller. The overloads differ only in callback type. That type routes the response to
 * handleModuleResponse for parsed ModuleSwitchBean lists, or to handleLegacyResponse for the raw
 * JSONArray. A null callback is accepted on every path.
 */
package com.mivaro.mobile.epa.switchmodule.presenter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.model.FunctionSwitchCollection;
import com.mivaro.mobile.epa.switchmodule.model.ModuleSwitchBean;
import com.mivaro.mobile.epa.switchmodule.model.ModuleSwitchCollection;
import com.mivaro.mobile.epa.switchmodule.util.SwitchCache;
import com.mivaro.mobile.epa.switchmodule.util.SwitchEncryptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleSwitchPresenter {
    private static String TAG = "ModuleSwitchPresenter";
    /**
     * Ends in "?", so the encoded query is appended directly and the URL becomes prefix + path +
     * "data=<encoded ciphertext>".
     */
    private static String GET_FUNCTIONS_PATH = "switch/getFunctionsNew.do?";

    public interface ModuleSwitchCallback {
        void onSuccess(Map<String, List<ModuleSwitchBean>> functionSwitches);
        void onError(String code, String message);
    }

    @Deprecated
    public interface LegacyModuleSwitchCallback {
        void onSuccess(JSONArray jsonArray);
        void onError(String code, String message);
    }


    /**
     * There are three outcomes. A missing bean or body gives onError("", "no_data"). A response
     * code of "0000" gives onSuccess. Any other code, null included, gives onError with the
     * server's code and message.
     */
    private void handleModuleResponse(NetworkBean result, ModuleSwitchCallback callback) {
        if (result != null && result.result != null) {
            LogUtils.i(TAG, "onResponse:" + result.result.toString());
            FunctionSwitchCollection moduleSwitchCollection = new FunctionSwitchCollection(result.result);
            if ("0000".equals(moduleSwitchCollection.getResponseCode())) {
                if (callback != null) {
                    callback.onSuccess(moduleSwitchCollection.getFunctionSwitches());
                }
            } else {
                if (callback != null) {
                    callback.onError(moduleSwitchCollection.getResponseCode(), moduleSwitchCollection.getResponseMsg());
                }
            }
        } else {
            if (callback != null) {
                callback.onError("", "no_data");
            }
        }
    }

    @Deprecated
    private void handleLegacyResponse(NetworkBean result, LegacyModuleSwitchCallback callback) {
        if (result != null && result.result != null) {
            LogUtils.i(TAG, "onResponse:" + result.result.toString());
            ModuleSwitchCollection moduleSwitchCollection = new ModuleSwitchCollection(result.result);
            if ("0000".equals(moduleSwitchCollection.getResponseCode())) {
                if (callback != null) {
                    callback.onSuccess(moduleSwitchCollection.getResponseData());
                }
            } else {
                if (callback != null) {
                    callback.onError(moduleSwitchCollection.getResponseCode(), moduleSwitchCollection.getResponseMsg());
                }
            }
        } else {
            if (callback != null) {
                callback.onError("", "no_data");
            }
        }
    }


    /**
     * A bare null callback literal does not compile here, because it matches both overloads, so a
     * typed variable is needed.
     */
    public void queryModuleSwitch(String appId, String serviceCode, String devicesInfo, String sourceType, ArrayList functionList, ModuleSwitchCallback callback) {
        String urlPathPrefix = SwitchCache.getFtis2MgmtUrl();

        String urlPath = urlPathPrefix + GET_FUNCTIONS_PATH;
        List<NameValuePair> params = new ArrayList<>();

        // If building or encrypting the body throws, the exception is only logged and params stays
        // empty, so the request is still sent without a data parameter.
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("channelId", appId);
            param.put("sourceType", sourceType);
            param.put("functionList", functionList);
            JSONObject jsonObject = new JSONObject(param);
            // The JSON text is encrypted with a public key here, then URL-encoded by
            // URLEncodedUtils.format below.
            String data = SwitchEncryptor.encryptByPublicKey(jsonObject.toString());
            params.add(new BasicNameValuePair("data", data));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        urlPath = urlPath + URLEncodedUtils.format(params, "utf-8");

        LogUtils.d(TAG, "url:" + urlPath);
        NetworkBeanRequest request = new NetworkBeanRequest(urlPath,
                new Response.Listener<NetworkBean>() {
                    @Override
                    public void onResponse(NetworkBean result) {
                        handleModuleResponse(result, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures report an empty code, the same as a missing body, so
                        // only server rejections carry a non-empty code.
                        if (callback != null) {
                            callback.onError("", VolleyErrorHelper.getMessage(error));
                        }
                    }
                }
        );
        // serviceCode is sent as the eppVersion header and the platform code as terminalType; the
        // JSON body carries neither.
        Map<String, String> headers = new HashMap<>();
        headers.put("eppVersion", serviceCode);
        headers.put("terminalType", devicesInfo);
        request.setHeaders(headers);

        // Both overloads queue their requests under the same tag, "queryModuleSwitchRequest".
        VolleyRequestController.getInstance().addToRequestQueue(request, "queryModuleSwitchRequest", false);
    }

    @Deprecated
    public void queryModuleSwitch(String appId, String serviceCode, String devicesInfo, String sourceType, ArrayList functionList, LegacyModuleSwitchCallback callback) {
        String urlPathPrefix = SwitchCache.getFtis2MgmtUrl();

        String urlPath = urlPathPrefix + GET_FUNCTIONS_PATH;
        List<NameValuePair> params = new ArrayList<>();

        try {
            Map<String, Object> param = new HashMap<>();
            param.put("channelId", appId);
            param.put("sourceType", sourceType);
            param.put("functionList", functionList);
            JSONObject jsonObject = new JSONObject(param);
            String data = SwitchEncryptor.encryptByPublicKey(jsonObject.toString());
            params.add(new BasicNameValuePair("data", data));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        urlPath = urlPath + URLEncodedUtils.format(params, "utf-8");

        LogUtils.d(TAG, "url:" + urlPath);
        NetworkBeanRequest request = new NetworkBeanRequest(urlPath,
                new Response.Listener<NetworkBean>() {
                    @Override
                    public void onResponse(NetworkBean result) {
                        handleLegacyResponse(result, callback);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            callback.onError("", VolleyErrorHelper.getMessage(error));
                        }
                    }
                }
        );
        Map<String, String> headers = new HashMap<>();
        headers.put("eppVersion", serviceCode);
        headers.put("terminalType", devicesInfo);
        request.setHeaders(headers);

        VolleyRequestController.getInstance().addToRequestQueue(request, "queryModuleSwitchRequest", false);
    }
}
