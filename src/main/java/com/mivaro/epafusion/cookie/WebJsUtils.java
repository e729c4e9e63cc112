/*
 * Builds "javascript:" urls that call a callback named by the page: with the device id, with the
 * contacts permission status, or with which requested JS API names appear in the app's
 * string-array resource. isCallbackName must accept the callback name before any script is
 * produced, so only dotted identifier paths are spliced in. The supported API list is loaded
 * lazily and cached in a static field.
 */
package com.mivaro.epafusion.cookie;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.webkit.WebView;

import com.mivaro.epafusion.R;
import com.mivaro.epafusion.login.LoginManager;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebJsUtils {

    private static ArrayList<Object> objectList = new ArrayList<>();
    /**
     * Filled on the first checkJsApi call with a non-null context; if the resource array is empty,
     * it is reloaded (to no effect) on every call.
     */
    private static ArrayList<String> jsApiList = new ArrayList<>();

    /**
     * Malformed JSON throws JSONException. An empty parameter, or a missing or non-identifier
     * cbFunc, returns "" so the caller has nothing to load. The device id is passed as a
     * single-quoted string argument.
     */
    public static String buildCallbackJs(String jsonParam) throws JSONException {

        String jsArr = "";

        if (TextUtils.isEmpty(jsonParam))
            return jsArr;

        JSONObject json = new JSONObject(jsonParam);
        String cbFunc = JsonUtils2.optStringOrEmpty(json, "cbFunc");
        if (TextUtils.isEmpty(cbFunc) || !isCallbackName(cbFunc))
            return jsArr;
        jsArr = "javascript:" + cbFunc + "('" + LoginManager.getInstance().getDeviceId() + "')";

        return jsArr;
    }

    public static void notifyContactsPermission(final JSONObject jsonParam, Context context, WebView webView) {

        if (webView == null)
            return;

        boolean permissionState = PermissionChecker.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED;

        if (permissionState) {
            LogUtils.d("getContactsPermission", "已获取读取联系人权限");
        } else {
            LogUtils.d("getContactsPermission", "未获取读取联系人权限");
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("status", permissionState);
        JSONObject json = new JSONObject(paramMap);
        // A null jsonParam yields "", which fails isCallbackName, so nothing is loaded. The script
        // sent otherwise looks like cb('{"status":true}').
        String cbFunc = JsonUtils2.optStringOrEmpty(jsonParam, "cbFunc");
        if (!isCallbackName(cbFunc))
            return;
        webView.loadUrl("javascript:" + cbFunc + "('" + json.toString() + "')");
    }

    private static boolean isCallbackName(String name) {
        // Example: "app.cb_1" and "$x" pass, but "1cb", "cb()" and "a..b" fail; each dot-separated
        // part must start with a letter, "_" or "$".
        return name != null && name.matches("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
    }


    public static String checkJsApi(Context content, String jsonParam) throws JSONException {

        String jsArr = "";
        if (null == content)
            return jsArr;

        if (jsApiList.size() == 0)
            loadJsApiList(content);

        if (!TextUtils.isEmpty(jsonParam)) {
            JSONObject json = new JSONObject(jsonParam);
            JSONArray jsApiArr = json.optJSONArray("jsApiList");
            String cbFunc = json.optString("cbFunc");

            if (TextUtils.isEmpty(cbFunc) || !isCallbackName(cbFunc)
                    || (null == jsApiArr || jsApiArr.length() <= 0))
                return jsArr;

            HashMap<String, Object> mapParam = new HashMap<String, Object>();
            String jsApi = "";
            // A name requested twice collapses into one map key. The key order in the resulting
            // JSON follows the HashMap, not the request order.
            for (int i = jsApiArr.length() - 1; i >= 0; i--) {

                jsApi = jsApiArr.getString(i);
                if (jsApiList.contains(jsApi))
                    mapParam.put(jsApi, true);
                else
                    mapParam.put(jsApi, false);
            }

            JSONObject checkResult = new JSONObject(mapParam);
            HashMap<String, Object> mapParamJs = new HashMap<String, Object>();
            mapParamJs.put("checkResult", checkResult);
            mapParamJs.put("errMsg", "");
            json = new JSONObject(mapParamJs);

            // quote turns the whole result into one escaped JS string literal, e.g.
            // cb("{\"checkResult\":{\"scan\":true},\"errMsg\":\"\"}").
            jsArr = "javascript:" + cbFunc + "(" + JSONObject.quote(json.toString()) + ")";
        }
        return jsArr;
    }

    private static void loadJsApiList(Context content) {

        // Called only while the cache is empty, so sequential calls do not add duplicate names.
        String[] jsApi = content.getResources().getStringArray(R.array.epafusionpptv_js_method);

        for (String jsParam : jsApi)
            jsApiList.add(jsParam);
    }
}
