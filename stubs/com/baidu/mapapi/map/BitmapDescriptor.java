/* Stand-in for the Baidu map SDK (vendor SDK): a marker's image, held as its drawable resource. */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
