/*
 * Wraps the optional identifier SDK to fetch OAID, VAID and AAID. The constructor only checks
 * whether the SDK classes load. initSdkEntry must then succeed once before requestIds does
 * anything. requestIds both reports through the listener and caches the ids for the getters.
 * Results arrive in the OnSupport callback or, for several error codes, right after InitSdk
 * returns.
 */
package com.mivaro.mobile.epa.riskinfomodule.util;

import android.text.TextUtils;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.mivaro.mobile.epa.kits.EpaKitsApplication;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class MiitIdManager {

    private static volatile MiitIdManager instance;
    private boolean sdkLoaded;
    private boolean sdkInited;
    /**
     * Written from the SDK callback and read by other callers, hence volatile, like the three id
     * fields.
     */
    private volatile boolean supported;

    private volatile String oaid;
    private volatile String vaid;
    private volatile String aaid;

    private MiitIdManager() {
        sdkLoaded = false;
        sdkInited = false;
        supported = false;

        try {
            Class.forName("com.bun.miitmdid.core.JLibrary");
            sdkLoaded = true;
        } catch (ClassNotFoundException e) {
            LogUtils.logException(e);
            sdkLoaded = false;
        }
    }

    public static MiitIdManager getInstance() {
        if (instance == null) {
            synchronized (MiitIdManager.class) {
                if (instance == null) {
                    instance = new MiitIdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Runs the library entry once; a failure leaves sdkInited false so a later call can retry.
     */
    public synchronized void initSdkEntry() {
        if (!sdkLoaded || sdkInited)
            return;

        try {
            JLibrary.InitEntry(EpaKitsApplication.getInstance());
            sdkInited = true;
        } catch (Exception e) {
            sdkInited = false;
            LogUtils.logException(e);
        }
    }

    /**
     * Returns without touching the listener when the SDK is missing or initSdkEntry has not
     * succeeded, so a caller that skips initSdkEntry never gets a callback.
     */
    public synchronized void requestIds(final RiskInfoProxy.MiitListener listener) {
        if (!sdkLoaded || !sdkInited)
            return;

        long timeInterval = System.currentTimeMillis();
        int ret = MdidSdkHelper.InitSdk(EpaKitsApplication.getInstance(), true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                // A null supplier is reported as unsupported with empty ids and leaves the cached
                // ids unchanged.
                if (_supplier == null) {
                    LogUtils.i("miit", "idSupplier is null");
                    if (listener != null)
                        listener.OnIdsAvalid(false, "", "", "");
                    return;
                }

                supported = isSupport;
                String oaid = _supplier.getOAID();
                String vaid = _supplier.getVAID();
                String aaid = _supplier.getAAID();
                MiitIdManager.this.oaid = oaid;
                MiitIdManager.this.vaid = vaid;
                MiitIdManager.this.aaid = aaid;
                // The ids are copied out before the supplier is shut down.
                _supplier.shutDown();
                LogUtils.i("miit", "isSupport:" + supported +
                        " oaid:" + oaid +
                        " vaid:" + vaid +
                        " aaid:" + aaid);

                if (listener != null)
                    listener.OnIdsAvalid(supported, oaid, vaid, aaid);
            }
        });

        // Logs how long the InitSdk call itself took.
        LogUtils.i("miit", "api time:" + (System.currentTimeMillis() - timeInterval));

        String errMsg = "";
        // Four of the listed codes report failure to the listener at once. The code paired with
        // the delayed-return message only logs and leaves the answer to OnSupport. Any unlisted
        // code logs with an empty message.
        if (ret == 1008612) {
            errMsg = "不支持的设备";
            if (listener != null)
                listener.OnIdsAvalid(false, "", "", "");
        } else if (ret == 1008613) {
            errMsg = "加载配置文件出错";
            if (listener != null)
                listener.OnIdsAvalid(false, "", "", "");
        } else if (ret == 1008611) {
            errMsg = "不支持的设备厂商";
            if (listener != null)
                listener.OnIdsAvalid(false, "", "", "");
        } else if (ret == 1008614) {
            errMsg = "信息将会延迟返回";
        } else if (ret == 1008615) {
            errMsg = "反射调用出错";
            if (listener != null)
                listener.OnIdsAvalid(false, "", "", "");
        }

        LogUtils.i("miit", "ErrorCode:" + ret + " errorMsg:" + errMsg);

    }

    /**
     * Each getter returns "" until OnSupport has stored a non-empty value.
     */
    public String getOaid() {
        if (TextUtils.isEmpty(oaid))
            return "";
        return oaid;
    }

    public String getVaid() {
        if (TextUtils.isEmpty(vaid))
            return "";
        return vaid;
    }

    public String getAaid() {
        if (TextUtils.isEmpty(aaid))
            return "";
        return aaid;
    }

}
