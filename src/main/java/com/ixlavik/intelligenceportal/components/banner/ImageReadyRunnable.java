/*
 * Hands a drawable that was already cached to its callback when the main handler runs it, so cache
 * hits and downloads reach the banner view by the same route.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.graphics.drawable.Drawable;

final class ImageReadyRunnable implements Runnable {
    final ImageManager manager;
    final ImageManager.ImageCallback callback;
    final String url;
    final Drawable drawable;

    ImageReadyRunnable(ImageManager manager, ImageManager.ImageCallback callback, String url, Drawable drawable) {
        this.manager = manager;
        this.callback = callback;
        this.url = url;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        this.callback.onImageLoaded(this.url, this.drawable);
    }
}
