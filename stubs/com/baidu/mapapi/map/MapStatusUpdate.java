/* Stand-in for the Baidu map SDK (vendor SDK): a change of the map status; unset parts keep the current ones. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    private final MapStatus change;
    /** Levels added to the current zoom (zoomIn/zoomOut). */
    private final float zoomBy;

    MapStatusUpdate(MapStatus change) {
        this(change, 0);
    }

    MapStatusUpdate(MapStatus change, float zoomBy) {
        this.change = change;
        this.zoomBy = zoomBy;
    }

    MapStatus applyTo(MapStatus current) {
        return new MapStatus(change.target != null ? change.target : current.target,
                (Float.isNaN(change.zoom) ? current.zoom : change.zoom) + zoomBy);
    }
}
