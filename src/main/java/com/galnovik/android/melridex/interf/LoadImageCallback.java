package com.galnovik.android.melridex.interf;

import android.graphics.Bitmap;

/**
 * Receives a thumbnail loaded for the list row at a position.
 */
public interface LoadImageCallback {

    void imageLoaded(Bitmap bitmap, int position);
}
