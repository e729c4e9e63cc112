/*
 * Static helpers that expose location, device and network values from RiskInfoProxy and
 * DeviceInfoUtil as strings, plus login state and sharing through AppGlobals' AppActions. Most
 * methods only forward. The changes made here are numbers turned into text, the root check mapped
 * to "1" or "0", and quotes removed from the Wi-Fi name.
 */
package com.mivaro.epafusion.cookie;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.mivaro.epafusion.AppGlobals;
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil;
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy;

public class RiskInfoUtil {
    public static void shareTo(Activity context, int shareChannel, String shareTitle, String shareUrl, String shareContent,Bitmap bitmap) {
        // Channels 0, 1 and 2 are passed on as 1, 2 and 3; any other value shares nothing.
        if (shareChannel == 0) {
            AppGlobals.getAppActions().shareTo(context, 1, shareTitle, shareUrl, shareContent,bitmap);
        } else if (shareChannel == 1) {
            AppGlobals.getAppActions().shareTo(context, 2, shareTitle, shareUrl, shareContent,bitmap);
        } else if (shareChannel == 2) {
            AppGlobals.getAppActions().shareTo(context, 3, shareTitle, shareUrl, shareContent,bitmap);
        }

    }

    public static String getCity() {
        return RiskInfoProxy.getCity();
    }

    public static String getProvince() {
        return RiskInfoProxy.getProvince();
    }


    public static boolean isLoggedIn() {
        return AppGlobals.isLoggedIn();
    }

    private static String stripQuotes(String s)
    {
        // Null or empty input gives "".
        if(TextUtils.isEmpty(s))
            return "";

        // Removes at most one quote at each end: "\"Office\"" becomes Office, and a lone quote
        // becomes "" because the first cut leaves nothing to trim.
        if(s.startsWith("\"")) {
            s = s.substring(1);
        }

        if(s.endsWith("\"")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    public static String getLatitude() {
        // String.valueOf turns the proxy's value into text. LoginManager.login puts this value and
        // getLongitude into its TLInfo.
        return String.valueOf(RiskInfoProxy.getLatitude());
    }

    public static String getLongitude() {
        return String.valueOf(RiskInfoProxy.getLongitude());
    }

    public static String getRootFlag() {
        return DeviceInfoUtil.isRoot()?"1":"0";
    }

    public static String getImsi() {
        return DeviceInfoUtil.getDeviceIMSI(AppGlobals.getContext());
    }

    public static String getPhoneNumber() {
        return DeviceInfoUtil.getDevicePhoneNumber(AppGlobals.getContext());
    }

    public static String getNetType() {
        return DeviceInfoUtil.getNetType(AppGlobals.getContext());
    }


    public static String getWifiSsid() {
        return stripQuotes(DeviceInfoUtil.getWifiSSID(AppGlobals.getContext()));
    }
}
