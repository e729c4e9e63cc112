/*
 * Stand-in for the Baidu map SDK (vendor SDK): converts between map points and the map view's pixels with a
 * plain spherical Mercator projection (256 pixels for the world at zoom 0), the status target at the view's centre pixel.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    private double worldSize() {
        return 256 * Math.pow(2, status.zoom);
    }

    private static double x(double lng) {
        return (lng + 180) / 360;
    }

    private static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        double size = worldSize();
        double px = (x(point.longitude) - x(status.target.longitude)) * size + width / 2;
        double py = (y(point.latitude) - y(status.target.latitude)) * size + height / 2;
        return new Point((int) Math.round(px), (int) Math.round(py));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize();
        double wx = x(status.target.longitude) + (point.x - width / 2) / size;
        double wy = y(status.target.latitude) + (point.y - height / 2) / size;
        double lng = wx * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, lng);
    }
}
