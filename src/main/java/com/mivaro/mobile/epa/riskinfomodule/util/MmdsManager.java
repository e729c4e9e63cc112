/*
 * Wraps the optional mmds collector SDK. The constructor records whether its class loads, and
 * init2 starts the collector once with a channel id and an environment name. The getters turn a
 * scene, given as an enum or a string, into the collector's scene and return its data string.
 * Every getter returns "" until init2 has succeeded.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.text.TextUtils;

import com.mivaro.mmds.Collector;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class MmdsManager {

    private static volatile MmdsManager instance;
    private boolean available;
    private boolean initialized;

    private MmdsManager() {
        try {
            Class<?> clazz = Class.forName("com.mivaro.mmds.Collector");
            if (clazz != null) {
                available = true;
            } else {
                available = false;
            }
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
            available = false;
        }
    }

    public static MmdsManager getInstance() {
        if (instance == null) {
            synchronized (MmdsManager.class) {
                if (instance == null) {
                    instance = new MmdsManager();
                }
            }
        }
        return instance;
    }

    /**
     * An empty channel id leaves initialized false, so a later call with a real id can still
     * initialize.
     */
    public synchronized void init2(String channelId) {
        if (!available || initialized || TextUtils.isEmpty(channelId))
            return;
        // initialized is set only after the collector's init returns, so an exception there leaves
        // it false.
        Collector.getInstance().init(EpaKitsApplication.getInstance(), channelId, getNetEnvName());
        initialized = true;
    }

    /**
     * The string is converted by MmdsScene.fromString; if that yields null, getMmds returns "".
     */
    public String getMmdsByName(String scene) {
        if (TextUtils.isEmpty(scene))
            return "";
        return getMmds(RiskInfoProxy.MmdsScene.fromString(scene));
    }

    public String getMmds(RiskInfoProxy.MmdsScene scene) {
        if (!available || scene == null || !initialized)
            return "";
        Collector.SCENE mScene = null;
        // Each scene maps to the collector scene of the same name; an unmapped value leaves mScene
        // null and yields "".
        switch (scene) {
            case REGISTER:
                mScene = Collector.SCENE.REGISTER;
                break;
            case LOGIN:
                mScene = Collector.SCENE.LOGIN;
                break;
            case VOUCHER:
                mScene = Collector.SCENE.VOUCHER;
                break;
            case RUSH:
                mScene = Collector.SCENE.RUSH;
                break;
            case VOTE:
                mScene = Collector.SCENE.VOTE;
                break;
            case SIGN:
                mScene = Collector.SCENE.SIGN;
                break;
            case LOGOUT:
                mScene = Collector.SCENE.LOGOUT;
                break;
            case REDPACK:
                mScene = Collector.SCENE.REDPACK;
                break;
            case OTHER:
                mScene = Collector.SCENE.OTHER;
                break;
            case VALIDATE:
                mScene = Collector.SCENE.VALIDATE;
                break;
            default:
                break;
        }
        if (mScene != null)
            return Collector.getInstance().getMMDS(mScene);
        else
            return "";
    }

    /**
     * Unlike DeviceFpManager.getEnv, this maps PRE and PREJB to "SIT" and PREXG to "PRE"; PRD and
     * any unlisted net type give "PRD".
     */
    private String getNetEnvName() {
        String env = "PRD";
        switch (Environment_Config.mNetType) {
            case PRD:
                env = "PRD";
                break;
            case SIT:
                env = "SIT";
                break;
            case PRE:
            case PREJB:
                env = "SIT";
                break;
            case PREXG:
                env = "PRE";
                break;
        }
        return env;
    }

}
