/* Stand-in for the Baidu map SDK (vendor SDK): a view shown over the map at a point (MapView shows it). */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final View view;
    final LatLng position;
    final int yOffset;
    /** For a window made from an image: the image and who hears its click. */
    BitmapDescriptor image;
    OnInfoWindowClickListener clickListener;

    public InfoWindow(BitmapDescriptor image, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
        this((View) null, position, yOffset);
        this.image = image;
        this.clickListener = listener;
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
