/*
 * Wraps the risk info proxy: it exposes the current token and, when that token has expired, pushes
 * cached location data and starts one risk info request. riskRequesting keeps repeated calls from
 * starting a second request while the token is still expired. Only a later call that finds the
 * token valid clears the flag.
 */
package com.mivaro.epafusion.cookie;

import com.mivaro.epafusion.AppGlobals;
import com.mivaro.mobile.epa.kits.common.SourceConfig;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class RiskInfoHelper {
    /**
     * Set when a request starts and cleared only when a later refresh sees a valid token, so while
     * the token stays expired no further request is sent.
     */
    private static boolean riskRequesting = false;

    public RiskInfoHelper() {
    }

    public static String getRiskToken() {
        return RiskInfoProxy.getRiskToken();
    }

    public static void refreshRiskTokenIfExpired() {
        if (!RiskInfoProxy.isRiskTokenExpired()) {
            riskRequesting = false;
        } else if (!riskRequesting) {
            riskRequesting = true;
            AppConfig.getInstance();
            updateLocationInfo();
            RiskInfoProxy.riskInfoRequest(RiskConfig.getRiskBizCode(), SourceConfig.SourceType.SN_ANDROID, "2.9.4.2", "", AppGlobals.getAppContext());
        }
    }

    public static void updateLocationInfo() {
        // Without preferences no location is set. Missing keys fall back to 0.0 coordinates and
        // empty strings, and those defaults are still sent. setLocationInfo takes the province
        // before the city.
        if (AppGlobals.getLocationCache().getPrefs() != null) {
            double longitude = AppGlobals.getLocationCache().getPrefs().getDouble("longitude", 0.0D);
            double latitude = AppGlobals.getLocationCache().getPrefs().getDouble("latitude", 0.0D);
            String addrCity = AppGlobals.getLocationCache().getPrefs().getString("city", "");
            String addrProvince = AppGlobals.getLocationCache().getPrefs().getString("province", "");
            RiskInfoProxy.setLocationInfo(longitude, latitude, addrProvince, addrCity);
            LogUtils.e("setLocationinfo " + RiskInfoUtil.getLongitude() + " " + RiskInfoUtil.getLatitude() + " " + RiskInfoUtil.getProvince() + " " + RiskInfoUtil.getCity());
        }

    }
}
