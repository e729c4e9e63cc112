package com.mivaro.mobile.epa.epatrustloginandroid.common;

/**
 * Stand-in for the maker's trust-login SDK (not served by any registry): where and on what the
 * trust login is asked for.
 */
public class TLInfo {
    public final String userId;
    public final String city;
    public final String province;
    public final String latitude;
    public final String longitude;
    public final String extra;

    public TLInfo(String userId, String city, String province, String latitude, String longitude, String extra) {
        this.userId = userId;
        this.city = city;
        this.province = province;
        this.latitude = latitude;
        this.longitude = longitude;
        this.extra = extra;
    }
}
