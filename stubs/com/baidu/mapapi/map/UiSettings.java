/* Stand-in for the Baidu map SDK (vendor SDK): which gestures the map view takes (only double-tap zoom is acted on). */
package com.baidu.mapapi.map;

public class UiSettings {

    boolean zoomGestures = true;
    boolean rotateGestures = true;
    boolean overlookingGestures = true;

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGestures = enabled;
    }
}
