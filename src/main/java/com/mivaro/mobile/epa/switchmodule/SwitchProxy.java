/*
 * Static entry point for querying and caching feature switches held by a remote management
 * service. Each query method checks or adapts its arguments, derives a terminal code through
 * SwitchCache and a "0"/"1" source flag, then hands off to SwitchPresenter or
 * ModuleSwitchPresenter. It turns their success or error callback into a listener call that
 * carries a QuerySwitchResult. The static getters and setters only read from or load into
 * SwitchCache. Listeners are optional, since every listener call is guarded by a null check.
 */
package com.mivaro.mobile.epa.switchmodule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.mivaro.mobile.epa.NetworkKits.net.util.EpaHttpUrlConnection;
import com.mivaro.mobile.epa.kits.common.SourceConfig;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.switchmodule.presenter.ModuleSwitchPresenter;
import com.mivaro.mobile.epa.switchmodule.presenter.SwitchPresenter;
import com.mivaro.mobile.epa.switchmodule.util.SwitchCache;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchData;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchDate;
import com.mivaro.mobile.epa.switchmodule.model.ModuleSwitchBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchProxy {
    public static final String SWITCH_ON = "open";
    public static final String SWITCH_OFF = "close";

    /**
     * Identifies the calling platform for the deprecated query paths. Each constant's string
     * equals its own name, and only OTHER_ANDROID and EPP_ANDROID change what is sent.
     */
    public enum SourceType {
        SDK_ANDROID("SDK_ANDROID"),
        EPP_ANDROID("EPP_ANDROID"),
        SN_ANDROID("SN_ANDROID"),
        OTHER_ANDROID("OTHER_ANDROID");
        private String result;
        /**
         * Reverse lookup filled once by the static block from toString(), which returns result, so
         * its keys are exactly the four constant names.
         */
        private static final Map<String, SourceType> stringToEnum = new HashMap<>();

        static {
            for (SourceType sourceType : values()) {
                stringToEnum.put(sourceType.toString(), sourceType);
            }
        }

        SourceType(String result) {
            this.result = result;
        }

        /**
         * Lookup is exact, so any other string, including a different case, gives null:
         * "SN_ANDROID" gives SN_ANDROID, while "sn_android" gives null.
         */
        public static SourceType fromString(String source) {
            return stringToEnum.get(source);
        }

        public final String getResult() {
            return this.result;
        }

        public final String toString() {
            return this.result;
        }
    }

    /**
     * Outcome passed to every listener; toString gives the lowercase "success" or "fail" form.
     */
    public enum QuerySwitchResult {
        SUCCESS("success"),
        FAIL("fail");

        private String result;

        QuerySwitchResult(String result){
            this.result = result;
        }
        public final String getResult() {
            return this.result;
        }

        public final String toString() {
            return this.result;
        }
    }

    /**
     * Queries switches for a single function key, and the checks run in a fixed order. A null
     * context fails at once. The host's own package returns the cached SwitchDate map without a
     * request. Then the cookie store is installed, and only after that are the arguments
     * validated, so an invalid call still updates the cookie store.
     */
    @Deprecated
    public static void querySwitch(String appId, SourceType sourceType, String serviceCode, String functionKey, String functionVersion, Context context, CookieStore store, QuerySwitchListener listener) {
        if (context == null) {
            if(listener != null) {
                listener.callBack(QuerySwitchResult.FAIL,null,"Context is null");
            }
            return;
        }
        if ("com.mivaro.mobile.epa".equals(context.getPackageName())) {
            //epp内部，直接取epp的接口
            if (listener != null) {
                listener.callBack(QuerySwitchResult.SUCCESS, SwitchCache.getSwitchDates(), null);
            }
            return;
        }
        EpaHttpUrlConnection.createOrUpdateCookieStore(store);
        // OTHER_ANDROID is the only source type that needs an appId, while serviceCode and
        // functionKey are needed for all types.
        if(sourceType == null || (SourceType.OTHER_ANDROID.equals(sourceType) && TextUtils.isEmpty(appId))
                || TextUtils.isEmpty(serviceCode) || TextUtils.isEmpty(functionKey)) {
            if (listener != null) {
                listener.callBack(QuerySwitchResult.FAIL,null,"Request info is lack");
            }
            return;
        }
        // Platform code that SwitchPresenter sends as the terminalType header.
        String devicesInfo = SwitchCache.getPlatformCode(context);
        // sourceType sent to the server: "1" for other apps, "0" otherwise
        String appIdQuery = SourceType.OTHER_ANDROID.equals(sourceType) ? "1" : "0";

        // A new presenter is built per call, and the response arrives later through the Volley
        // queue, so this method returns before the listener fires.
        SwitchPresenter switchPresenter = new SwitchPresenter();
        LogUtils.d("SwitchProxy", "querySwitch");
        switchPresenter.querySwitch(appId, serviceCode, devicesInfo, appIdQuery, functionKey, functionVersion, new SwitchPresenter.SwitchCallback() {
            @Override
            public void setSuccess(Map<String, SwitchDate> switchMap) {
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.SUCCESS, switchMap, null);
                }
            }
            @Override
            public void serviceError(String code, String message) {
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.FAIL, null, message);
                }
            }
        });
    }

    /**
     * Returns without calling the listener when context is null. For EPP_ANDROID the appId is
     * replaced by "1" before sending. The source flag becomes "1" only for OTHER_ANDROID, and
     * serviceCode goes out as the eppVersion header.
     */
    @Deprecated
    public static void queryModuleSwitch(@NonNull String appId, @NonNull SourceType sourceType, @NonNull String serviceCode, @NonNull ArrayList functionList, @NonNull Context context, CookieStore store, QueryModuleSwitchListener listener) {
        if (context == null) {
            return;
        }

        ModuleSwitchPresenter moduleSwitchPresenter = new ModuleSwitchPresenter();
        String devicesInfo = SwitchCache.getPlatformCode(context);
        String type = "0";
        if (SourceType.OTHER_ANDROID.equals(sourceType)) {
            type = "1";
        }
        if (SourceType.EPP_ANDROID.equals(sourceType)) {
            appId = "1";
        }

        LogUtils.d("SwitchProxy", "queryModuleSwitch");
        // Passing a LegacyModuleSwitchCallback selects the legacy overload, which hands back the
        // raw JSONArray from the response.
        moduleSwitchPresenter.queryModuleSwitch(appId, serviceCode, devicesInfo, type, functionList, new ModuleSwitchPresenter.LegacyModuleSwitchCallback() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                LogUtils.d("SwitchProxy", "onSuccess");
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.SUCCESS, jsonArray, null);
                }
            }

            @Override
            public void onError(String code, String message) {
                LogUtils.d("SwitchProxy", "onError: " + code);
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.FAIL, null, message);
                }
            }
        });
    }

    /**
     * Follows the same channel and source-flag rules as queryModuleSwitch. It takes plain key
     * strings, receives parsed ModuleSwitchBean lists, and appVersion travels as the eppVersion
     * header.
     */
    public static void queryNewModuleSwitch(@NonNull String channelId, @NonNull SourceConfig.SourceType sourceType, @NonNull String appVersion, @NonNull String[] funcKeys, @NonNull Context context, CookieStore store, NewQueryModuleSwitchListener listener) {
        if (context == null) {
            return;
        }

        // Each key is wrapped in its own one-entry map, so {"a","b"} becomes
        // [{"functionKey":"a"},{"functionKey":"b"}] in the request JSON. An empty array still
        // sends a request with an empty list.
        ArrayList functionList = new ArrayList();
        for(String funcKey: funcKeys) {
            Map<String,String> reqKey = new HashMap<>();
            reqKey.put("functionKey", funcKey);
            functionList.add(reqKey);
        }

        ModuleSwitchPresenter moduleSwitchPresenter = new ModuleSwitchPresenter();
        String devicesInfo = SwitchCache.getPlatformCode(context);
        String type = "0";
        if (SourceConfig.SourceType.OTHER_ANDROID.equals(sourceType)) {
            type = "1";
        }
        if (SourceConfig.SourceType.EPP_ANDROID.equals(sourceType)) {
            channelId = "1";
        }

        LogUtils.d("SwitchProxy", "queryModuleSwitch");
        // Passing a ModuleSwitchCallback selects the overload that parses the response into a Map
        // of ModuleSwitchBean lists.
        moduleSwitchPresenter.queryModuleSwitch(channelId, appVersion, devicesInfo, type, functionList, new ModuleSwitchPresenter.ModuleSwitchCallback() {
            @Override
            public void onSuccess(Map<String, List<ModuleSwitchBean>> functionSwitches) {
                LogUtils.d("SwitchProxy", "onSuccess");
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.SUCCESS, functionSwitches, null);
                }
            }

            @Override
            public void onError(String code, String message) {
                LogUtils.d("SwitchProxy", "onError: " + code);
                if (listener != null) {
                    listener.callBack(QuerySwitchResult.FAIL, null, message);
                }
            }
        });
    }

    public interface QuerySwitchStatusListener {
        void callBack(QuerySwitchResult result, Map<String, SwitchData> switchMap, String errMsg);
    }

    /**
     * Reads through SwitchCache.getFunctionSwitch, while getSwitchData and getSwitch read through
     * different SwitchCache methods.
     */
    public static SwitchData getNewSwitchData(String functionKey) {
        return SwitchCache.getFunctionSwitch(functionKey);
    }

    @Deprecated
    public static SwitchData getSwitchData(String functionKey) {
        return SwitchCache.getModuleSwitch(functionKey);
    }

    @Deprecated
    public interface QuerySwitchListener {
        void callBack(QuerySwitchResult result, Map<String, SwitchDate> switchMap, String errMsg);
    }

    @Deprecated
    public interface QueryModuleSwitchListener {
        void callBack(QuerySwitchResult result, JSONArray arrayMap, String errMsg);
    }

    public interface NewQueryModuleSwitchListener {
        void callBack(QuerySwitchResult result, Map<String, List<ModuleSwitchBean>> functionSwitches, String errMsg);
    }

    public static SwitchDate getSwitch(String functionKey) {
        return SwitchCache.getSwitchDate(functionKey);
    }

    /**
     * A null or empty map returns without calling SwitchCache at all.
     */
    public static void setSwitch(Map<String, JSONObject> switchMap) {
        if (switchMap != null && !switchMap.isEmpty()) {
            SwitchCache.loadSwitchDates(switchMap);
        }
    }

    @Deprecated
    public static void setSwitchData(Map<String, JSONObject> switchMap) {
        if (switchMap != null && !switchMap.isEmpty()) {
            SwitchCache.loadModuleSwitches(switchMap);
        }
    }
}
