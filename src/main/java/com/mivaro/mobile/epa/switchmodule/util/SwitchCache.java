/*
 * Keeps three process-wide static maps of switch settings: dates for SwitchDate entries, and
 * modules and functions for SwitchData entries. Loaders merge into a map, creating it on first use
 * and never clearing it, so a later load only adds or replaces keys. Lookups return null for an
 * empty key or an empty or absent map. Most methods are synchronized on the class; it also offers
 * helpers for the platform code and the FTIS2 management URL.
 */
package com.mivaro.mobile.epa.switchmodule.util;

import android.content.Context;
import android.text.TextUtils;

import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchData;
import com.mivaro.mobile.epa.switchmodule.connector.SwitchDate;
import com.mivaro.mobile.epa.switchmodule.model.ModuleSwitchBean;
import com.mivaro.mobile.epa.switchmodule.model.SwitchBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Function: 属性缓存类
 */
public class SwitchCache {

    private static Map<String, SwitchDate> dates;
    private static Map<String, SwitchData> modules;
    private static Map<String, SwitchData> functions;

    @Deprecated
    public synchronized static SwitchDate getSwitchDate(String moduleKey) {
        // Null before any load or for a blank key; otherwise a plain map lookup, which is also
        // null for an unknown key.
        if (dates == null || dates.isEmpty() || TextUtils.isEmpty(moduleKey)) {
            return null;
        } else {
            return dates.get(moduleKey);
        }
    }

    /**
     * 终端标识：钱包应用为 EPP_ANDROID，其他为 SN_ANDROID
     */
    public static String getPlatformCode(Context context) {
        // Returns null for a null context. Example: package com.mivaro.mobile.epa gives
        // EPP_ANDROID, and any other package gives SN_ANDROID.
        if (context == null) return null;
        boolean isEpp = "com.mivaro.mobile.epa".equals(context.getPackageName());
        return new StringBuilder().append(isEpp ? "EPP" : "SN").append("_ANDROID").toString();
    }

    @Deprecated
    public static Map<String, SwitchDate> getSwitchDates() {
        // Not synchronized, and returns the live map itself when present, so callers read and
        // change the cache directly.
        if (dates == null) {
            return new HashMap<String, SwitchDate>();
        }
        return dates;
    }

    /**
     * 装载开关数据
     */
    @Deprecated
    public synchronized static void loadSwitchDates(Map<String, JSONObject> jsonMap) {
        if (jsonMap == null || jsonMap.isEmpty()) return;
        // The caller's map is copied and the loop runs over the copy.
        Map<String, JSONObject> sDates = new HashMap<String, JSONObject>();
        sDates.putAll(jsonMap);
        if (dates == null) {
            dates = new HashMap<String, SwitchDate>();
        }
        //JSONObject -> SwitchBean
        Set<String> keys = sDates.keySet();
        for (String key : keys) {
            JSONObject data = sDates.get(key);
            SwitchBean swithBean = new SwitchBean(data);
            // The map key replaces any k value in the JSON. Example: an entry A102 mapped to an
            // object with s of 1 is stored under A102 with status open.
            swithBean.setModuleKey(key);
            dates.put(key, swithBean);
        }
    }

    /**
     * 功能描述：	<根据模块标识获取模块信息>
     *
     * @param moduleKey
     * @return 模块信息
     */
    @Deprecated
    public synchronized static SwitchData getModuleSwitch(String moduleKey) {
        if (modules == null || modules.isEmpty() || TextUtils.isEmpty(moduleKey)) {
            return null;
        } else {
            return modules.get(moduleKey);
        }
    }

    /**
     * 获取FTIS2地址
     */
    public static String getFtis2MgmtUrl() {
        // Asks Environment_Config for the FTIS2 URL of the mgmt server, passing true as its first
        // argument.
        return Environment_Config.getInstance().getFTIS2Url(true, Environment_Config.FTIS2ServerName.mgmt);
    }

    /**
     * 装载ModuleSwitch
     */
    @Deprecated
    public synchronized static void addModuleSwitches(Map<String, SwitchData> jsonMap) {
        if (jsonMap == null || jsonMap.isEmpty()) return;
        if (modules == null) {
            modules = new HashMap<String, SwitchData>();
        }
        // putAll merges: a key already cached is replaced by the new bean and other cached keys
        // stay.
        modules.putAll(jsonMap);
    }

    /**
     * 功能描述：	<根据模块标识获取模块信息>
     *
     * @param functionKey
     * @return 模块信息
     */
    public synchronized static SwitchData getFunctionSwitch(String functionKey) {
        // Function switches are stored by module key, not function key, so the argument must be a
        // module key to match.
        if (functions == null || functions.isEmpty() || TextUtils.isEmpty(functionKey)) {
            return null;
        } else {
            return functions.get(functionKey);
        }
    }

    /**
     * 装载ModuleSwitch
     */
    @Deprecated
    public synchronized static void loadModuleSwitches(Map<String, JSONObject> jsonMap) {
        if (jsonMap == null || jsonMap.isEmpty()) return;
        Map<String, JSONObject> sModules = new HashMap<String, JSONObject>();
        sModules.putAll(jsonMap);
        if (modules == null) {
            modules = new HashMap<String, SwitchData>();
        }
        Set<String> keys = sModules.keySet();
        for (String key : keys) {
            JSONObject data = sModules.get(key);
            ModuleSwitchBean moduleSwitchBean = new ModuleSwitchBean(data);
            // As in loadSwitchDates, the map key overrides the JSON k value.
            moduleSwitchBean.setModuleKey(key);
            modules.put(key, moduleSwitchBean);
        }
    }

    public synchronized static void loadFunctionSwitches(Map<String, List<ModuleSwitchBean>> jsonMap) {
        if (jsonMap == null || jsonMap.isEmpty()) return;
        Map<String, List<ModuleSwitchBean>> sFunctions = new HashMap<String, List<ModuleSwitchBean>>();
        sFunctions.putAll(jsonMap);
        if (functions == null) {
            functions = new HashMap<String, SwitchData>();
        }
        // Flattens the lists: each bean is stored under its own module key and the function key is
        // dropped. Example: F1 with A102 and A103 plus F2 with A102 leaves two entries, with A102
        // taken from whichever list is iterated last, since HashMap order is unspecified.
        for (String key : sFunctions.keySet()) {
            List<ModuleSwitchBean> list = sFunctions.get(key);
            for (ModuleSwitchBean data : list) {
                // A bean without a k key has a null module key, which HashMap accepts as a null
                // key.
                functions.put(data.getModuleKey(), data);
            }
        }
    }

}
