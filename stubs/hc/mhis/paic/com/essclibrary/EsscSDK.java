/* Stand-in for the Ping An e-social-card (ESSC) SDK (vendor SDK, no registry serves it): init makes the
 * instance; startSdk cannot open the vendor's card pages, so every start is answered with a failure. */
package hc.mhis.paic.com.essclibrary;

import android.app.Activity;
import android.app.Application;

import hc.mhis.paic.com.essclibrary.listener.ESSCCallBack;

public final class EsscSDK {

    private static EsscSDK instance;
    private final String appId;

    private EsscSDK(String appId) {
        this.appId = appId;
    }

    public static void init(Application application, String appId) {
        instance = new EsscSDK(appId);
    }

    /** null before init. */
    public static EsscSDK getInstance() {
        return instance;
    }

    public void startSdk(Activity activity, String url, ESSCCallBack callback) {
        callback.onESSCResult("{\"code\":\"-1\",\"message\":\"ESSC service not available\"}");
    }
}
