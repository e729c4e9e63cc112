package com.ixlavik.intelligenceportal.utils;

import com.baidu.mapapi.model.LatLng;

/** Turns the Baidu location's BD-09 point into the common GCJ-02 coordinates the portal's services take. */
public final class LocationConverter {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;
    private static LocationConverter instance;

    private LocationConverter() {
    }

    public static LocationConverter getInstance() {
        if (instance == null) {
            instance = new LocationConverter();
        }
        return instance;
    }

    public static LatLng convert(LatLng bd09) {
        double x = bd09.longitude - 0.0065;
        double y = bd09.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        return new LatLng(z * Math.sin(theta), z * Math.cos(theta));
    }
}
