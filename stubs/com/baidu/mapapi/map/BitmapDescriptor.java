/* Stand-in for the Baidu map SDK (vendor SDK): a marker's image, held as its drawable resource. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    final int resourceId;
    /** The image drawn from a view (fromView); null for a resource. */
    Bitmap bitmap;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    BitmapDescriptor(Bitmap bitmap) {
        this(0);
        this.bitmap = bitmap;
    }

    /** Frees the image drawn from a view. */
    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
