/* Stand-in for the Baidu map SDK (vendor SDK): how the location layer shows the user's position. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /** NORMAL shows the position; FOLLOWING also keeps the map centred on it. */
    public enum LocationMode {
        NORMAL, FOLLOWING
    }

    final LocationMode locationMode;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
    }
}
