/*
 * Wraps the optional device fingerprint SDK. The constructor checks whether the SDK class is
 * present and records that as dfp state 1 or 2; when it is absent, every method returns early or
 * yields "". One of the two init methods obtains the SDK handle, either directly or through a
 * callback, and getToken then reads the token from that handle. Only the first init call on the
 * instance takes effect.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import com.mivaro.fpinterface.DeviceFp;
import com.mivaro.fpinterface.DeviceFpInter;
import com.mivaro.fpinterface.FpInitCallback;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.common.Environment_Config;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

public class DeviceFpManager {

    private static volatile DeviceFpManager instance;
    private DeviceFpInter fpInter;
    /**
     * Set once an init call has handed off to the SDK; together with fpInter it blocks any second
     * init, even after a failure.
     */
    private boolean initStarted;
    private boolean supported = false;

    public interface DeviceFpCallback {
        void onSuccess(String token);

        void onFail(String msg);
    }

    private DeviceFpManager() {
        try {
            Class.forName("com.mivaro.fpinterface.DeviceFp");
            supported = true;
            RiskInfoStatus.setDfpState(1);
            LogUtils.i("DFP", "has DeviceFp");
        } catch (ClassNotFoundException e) {
            supported = false;
            RiskInfoStatus.setDfpState(2);
            LogUtils.i("DFP", "no DeviceFp");
            LogUtils.logException(e);
        }
    }

    public static DeviceFpManager getInstance() {
        if (instance == null) {
            synchronized (DeviceFpManager.class) {
                if (instance == null) {
                    instance = new DeviceFpManager();
                }
            }
        }
        return instance;
    }

    /**
     * The handle comes back synchronously here, so getToken works as soon as this returns.
     */
    public synchronized void init(String appId) {
        if (!supported)
            return;
        if (!initStarted && fpInter == null) {
            RiskInfoStatus.setDfpAppId(appId);
            LogUtils.i("DFP", " initFp begin");
            fpInter = DeviceFp.init(
                    EpaKitsApplication.getInstance(),
                    appId,
                    getEnv(),
                    null);
            initStarted = true;
        }
    }

    /**
     * Here the handle arrives later in onSuccess, so getToken returns "" until then; a repeat call
     * made meanwhile finds initStarted set and returns without ever invoking its callback.
     */
    public synchronized void init(String appId, final DeviceFpCallback callback) {
        if (!supported)
            return;
        if (!initStarted && fpInter == null) {
            RiskInfoStatus.setDfpAppId(appId);
            LogUtils.d("initFp", "begin");
            DeviceFp.init(
                    EpaKitsApplication.getInstance(),
                    new FpInitCallback() {
                        @Override
                        public void onSuccess(DeviceFpInter deviceFpInter) {
                            LogUtils.i("DFP", " initFp onSuccess");
                            fpInter = deviceFpInter;
                            if (callback != null)
                                callback.onSuccess(getToken());
                        }

                        @Override
                        public void onFail(String msg) {
                            LogUtils.i("DFP", " initFp onFail msg:" + msg);
                            if (callback != null)
                                callback.onFail(msg);
                        }
                    },
                    appId,
                    getEnv(),
                    null);
            initStarted = true;
        }
    }

    /**
     * PRD is the default for any net type not listed; both PRE and PREJB map to PRE, and PREXG
     * maps to PREN.
     */
    private DeviceFp.ENV getEnv() {
        DeviceFp.ENV deviceEnv = DeviceFp.ENV.PRD;
        switch (Environment_Config.mNetType) {
            case SIT:
                deviceEnv = DeviceFp.ENV.SIT;
                break;
            case PRE:
            case PREJB:
                deviceEnv = DeviceFp.ENV.PRE;
                break;
            case PRD:
                deviceEnv = DeviceFp.ENV.PRD;
                break;
            case PREXG:
                deviceEnv = DeviceFp.ENV.PREN;
                break;
        }
        return deviceEnv;
    }

    public String getToken() {
        if (!supported)
            return "";
        if (fpInter != null) {
            return fpInter.getToken();
        }
        return "";
    }

}
