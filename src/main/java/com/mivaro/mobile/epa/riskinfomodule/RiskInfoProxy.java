package com.mivaro.mobile.epa.riskinfomodule;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.kits.common.SourceConfig;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.util.AppTokenHelper;
import com.mivaro.mobile.epa.riskinfomodule.util.CityLocationStore;
import com.mivaro.mobile.epa.riskinfomodule.util.DeviceIdHelper;
import com.mivaro.mobile.epa.riskinfomodule.util.DeviceInfo;
import com.mivaro.mobile.epa.riskinfomodule.util.MemoryInfoUtils;
import com.mivaro.mobile.epa.riskinfomodule.util.NetworkUtils;
import com.mivaro.mobile.epa.riskinfomodule.util.RiskInfoStatus;
import com.mivaro.mobile.epa.riskinfomodule.util.xposed.XposedIndentUtil;
import com.mivaro.mobile.epa.riskinfomodule.util.xposed.XposedVirtualAppCheck;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Device risk information: collects what the device tells about itself (id, root, hooks, virtual
 * app, VPN/proxy, memory, CPU, location), sends it to the risk service and keeps the risk token it
 * answers until it expires. The token goes with pay-password and other sensitive requests.
 */
public final class RiskInfoProxy {
    private static final String TAG = "RiskInfoProxy";
    private static String riskToken = "";
    private static long expiresAt;

    private RiskInfoProxy() {
    }

    /** Told when a new risk token arrives. */
    public interface AppTokenListener {
        void onAppToken(String token);
    }

    /** Where the Baidu location client found the device, or that it could not. */
    public interface BaiduLocationListener {
        void success(BDLocation location);

        void fail();
    }

    /** The advertising ids of the MIIT OAID SDK, when the device supports it. */
    public interface MiitListener {
        void OnIdsAvalid(boolean supported, String oaid, String vaid, String aaid);
    }

    /** Business scenes the MMDS device SDK collects for. */
    public enum MmdsScene {
        REGISTER, LOGIN, LOGOUT, SIGN, VALIDATE, VOTE, VOUCHER, REDPACK, RUSH, OTHER;

        private static final Map<String, MmdsScene> BY_NAME = new HashMap<>();

        static {
            for (MmdsScene s : values()) {
                BY_NAME.put(s.name().toLowerCase(), s);
            }
        }

        public static MmdsScene fromString(String name) {
            return name == null ? null : BY_NAME.get(name.toLowerCase());
        }
    }

    public static void riskInfoRequest(String bizCode, SourceConfig.SourceType sourceType, String version,
            String extInfo, Context context) {
        if (context == null) {
            return;
        }
        CityLocationStore.getInstance().setContext(context.getApplicationContext());
        Map<String, Object> info = new HashMap<>();
        info.put("bizCode", bizCode);
        info.put("sourceType", sourceType == null ? "" : sourceType.getResult());
        info.put("version", version);
        info.put("extInfo", extInfo);
        info.put("deviceId", DeviceIdHelper.getDeviceId(context));
        info.put("root", DeviceInfoUtil.isRoot() ? "1" : "0");
        info.put("xposed", XposedIndentUtil.isXposedDetected(context) ? "1" : "0");
        info.put("virtualApp", XposedVirtualAppCheck.isVirtualAppDetected(context) ? "1" : "0");
        info.put("vpn", NetworkUtils.hasVpnInterface() ? "1" : "0");
        info.put("proxy", NetworkUtils.hasProxy(context) ? "1" : "0");
        info.put("totalMemory", MemoryInfoUtils.getTotalMemory(context));
        info.put("cpu", DeviceInfo.getCpuModelName());
        info.put("dfpState", RiskInfoStatus.getDfpState());
        info.put("dfpAppId", RiskInfoStatus.getDfpAppId());
        info.put("province", getProvince());
        info.put("city", getCity());
        info.put("latitude", getLatitude());
        info.put("longitude", getLongitude());
        String url;
        try {
            url = AppTokenHelper.getFtisUrl() + "riskInfo/getAppToken.do?data="
                    + URLEncoder.encode(new JSONObject(info).toString(), "UTF-8");
        } catch (Exception e) {
            LogUtils.logException(e);
            return;
        }
        NetworkBeanRequest request = new NetworkBeanRequest(url, new Response.Listener<NetworkBean>() {
            @Override
            public void onResponse(NetworkBean bean) {
                if ("0000".equals(bean.responseCode) && !TextUtils.isEmpty(bean.result.optString("appToken"))) {
                    setToken(bean.result.optString("appToken"), bean.result.optLong("expiresIn"));
                } else {
                    LogUtils.d(TAG, "risk info refused: " + bean.responseCode);
                }
            }
        }, error -> LogUtils.d(TAG, "risk info failed"));
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, TAG);
    }

    private static synchronized void setToken(String token, long expiresInSeconds) {
        riskToken = token;
        expiresAt = System.currentTimeMillis() + expiresInSeconds * 1000L;
        AppTokenHelper.setInitialized(true);
        AppTokenListener listener = AppTokenHelper.getAppTokenListener();
        if (listener != null) {
            listener.onAppToken(token);
        }
    }

    public static synchronized String getRiskToken() {
        return riskToken;
    }

    public static synchronized boolean isRiskTokenExpired() {
        return TextUtils.isEmpty(riskToken) || System.currentTimeMillis() >= expiresAt;
    }

    public static void setLocationInfo(double longitude, double latitude, String province, String city) {
        CityLocationStore store = CityLocationStore.getInstance();
        store.setLongitude(longitude);
        store.setLatitude(latitude);
        store.setProvince(province);
        store.setCity(city);
    }

    public static String getCity() {
        return CityLocationStore.getInstance().getCity();
    }

    public static String getProvince() {
        return CityLocationStore.getInstance().getProvince();
    }

    public static double getLatitude() {
        return CityLocationStore.getInstance().getLatitude();
    }

    public static double getLongitude() {
        return CityLocationStore.getInstance().getLongitude();
    }
}
