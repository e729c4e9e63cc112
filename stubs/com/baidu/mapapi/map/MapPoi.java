/* Stand-in for the Baidu map SDK (vendor SDK): a labelled place of the base map; this map draws none, so none is tapped. */
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
