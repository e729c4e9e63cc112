/*
 * Opens app modules by key through ModuleDispatcher and tells which keywords a push-driven jump
 * must not open. openModule and openModuleForMessage look the key up in IpApplication's module
 * table. They hand the dispatcher a verification flag that is true only when the module's
 * ISVERIFICATION value is "0". reportAndSwitchService records a click with BytedanceInterface
 * before dispatching. getInstance only returns a lazily created shared instance; every navigation
 * method is static and does not use it.
 */
package com.ixlavik.intelligenceportal.utils.push;

import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;

/**
 * 模块导航
 */
public final class ModuleNavigator {
    private static ModuleNavigator instance;

    public static ModuleNavigator getInstance() {
        if (instance == null) {
            instance = new ModuleNavigator();
        }
        return instance;
    }

    /**
     * 跳转Module
     *
     * @param activity
     * @param key
     * @param requestCode
     */
    public static void openModule(final BaseActivity activity, final String key,
                                  final int requestCode) {
        // When the module table has nothing for the key, nothing is opened and requestCode goes
        // unused.
        final CityModuleEntity model = IpApplication.getInstance().getModule(
                key);
        if (model != null) {
            ModuleDispatcher dispatcher = ModuleDispatcher.create(activity);
            // Any ISVERIFICATION value other than "0", null included, passes false.
            dispatcher.startVerification(activity,
                    "0".equals(model.getISVERIFICATION()), key, requestCode);
        }
    }

    /**
     * 跳转Module
     *
     * @param activity
     * @param key
     */
    public static boolean openModuleForMessage(final BaseActivity activity,
                                               final String key) {
        final CityModuleEntity model = IpApplication.getInstance().getModule(
                key);
        if (model != null) {
            ModuleDispatcher dispatcher = ModuleDispatcher.create(activity);
            // The view id R.id.msg_layout is used as the request code for every message-started
            // open.
            dispatcher.startVerification(activity,
                    "0".equals(model.getISVERIFICATION()), key, R.id.msg_layout);
            return true;
        } else {
            // An unknown key is still dispatched, with verification off; the false result only
            // tells the caller the key was not in the module table.
            ModuleDispatcher dispatcher = ModuleDispatcher.create(activity);
            dispatcher.startVerification(activity, false, key, R.id.msg_layout);
            return false;
        }
    }

    /**
     * 上报点击并跳转模块服务
     *
     * @param activity
     * @param moduleKey
     */
    public static void reportAndSwitchService(final BaseActivity activity,
                                              final String moduleKey) {
        // Exceptions from the click report or the dispatch go to CrashLogger instead of the
        // caller, and a failed report also skips the dispatch.
        try {
            BytedanceInterface.appClick(moduleKey);
            ModuleDispatcher dispatcher = ModuleDispatcher.create(activity);
            dispatcher.dispatchModule(moduleKey);
        } catch (Exception e) {
            CrashLogger.logCrash(e, activity, "push service switch function error");
        }

    }

    /**
     * 某些跳转不执行的页面keyWord
     */
    public static boolean isReservedPage(final String keyWord) {
        // True for a fixed list of keywords or for any key held in DataSyncManager's module-state
        // map.
        return isDye(keyWord);
    }

    private static boolean isDye(String keyWord) {
        try {
            if ("login".equals(keyWord)) {
                return true;
            }
            if ("logout".equals(keyWord)) {
                return true;
            }
            if ("regist".equals(keyWord)) {
                return true;
            }
            if ("setting".equals(keyWord)) {
                return true;
            }
            if ("".equals(keyWord)) {
                return true;
            }
            if ("myfamily".equals(keyWord)) {
                return true;
            }
            if ("citychannel".equals(keyWord)) {
                return true;
            }
            if ("".equals(keyWord)) {
                return true;
            }
            if ("".equals(keyWord)) {
                return true;
            }
            // Checked last, so the fixed keywords answer without touching the sync manager; an
            // exception while reading the map makes the result false.
            if (DataSyncManager.getInstance().moduleState.map.containsKey(keyWord)) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }
}
