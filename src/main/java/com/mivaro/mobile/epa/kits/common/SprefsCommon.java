package com.mivaro.mobile.epa.kits.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last located city and province (and when), kept in the "epa_location" preferences.
 */
public class SprefsCommon {
    private final SharedPreferences prefs;

    public SprefsCommon(Context context) {
        prefs = context.getSharedPreferences("epa_location", Context.MODE_PRIVATE);
    }

    /** The stored values, read as this cache (city, province, longitude, latitude). */
    public SprefsCommon getPrefs() {
        return this;
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public double getDouble(String key, double defValue) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defValue)));
    }

    public void setCurrentCity(String city) {
        prefs.edit().putString("city", city).apply();
    }

    public void setCurrentProvince(String province) {
        prefs.edit().putString("province", province).apply();
    }

    public void setLocationDate(long time) {
        prefs.edit().putLong("locationDate", time).apply();
    }
}
