package com.mivaro.mobile.epa.paypwdmanager.model;

/**
 * What the host knows of the device and place, sent with the risk checks.
 */
public class PpmInfo {
    private final String riskToken;
    private final String city;
    private final String province;
    private final String latitude;
    private final String longitude;
    private final String deviceId;

    public PpmInfo(String riskToken, String city, String province, String latitude, String longitude, String deviceId) {
        this.riskToken = riskToken;
        this.city = city;
        this.province = province;
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceId = deviceId;
    }

    public String getRiskToken() {
        return riskToken;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
