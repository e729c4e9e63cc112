/* Stand-in for the Baidu map SDK (vendor SDK): a marker at a point, with its image and rotation. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    final BitmapDescriptor icon;
    final String title;
    private final int zIndex;
    private volatile float rotate;

    Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        title = options.title;
        zIndex = options.zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }
}
