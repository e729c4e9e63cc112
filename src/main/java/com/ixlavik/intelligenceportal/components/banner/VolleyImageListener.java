/*
 * Adapts a Volley image request to ImageCallback: a loaded bitmap is wrapped in a BitmapDrawable,
 * stored in the ImageManager memory cache under the URL's file name and passed on, while an error
 * passes its message.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.graphics.drawable.BitmapDrawable;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;

import java.lang.ref.SoftReference;

final class VolleyImageListener implements ImageLoader.ImageListener {
    final ImageManager manager;
    final String url;
    final ImageManager.ImageCallback callback;

    VolleyImageListener(ImageManager manager, String url, ImageManager.ImageCallback callback) {
        this.manager = manager;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
        // Volley may first answer with no bitmap when the image is not cached yet; that response
        // is skipped and the view keeps its placeholder until a later response carries the bitmap.
        if (container.getBitmap() != null) {
            BitmapDrawable drawable = new BitmapDrawable(IpApplication.getInstance().getResources(), container.getBitmap());

            this.manager.memoryCache.put(ImageManager.getFileName(this.url), new SoftReference<>(drawable));

            this.callback.onImageLoaded(this.url, drawable);
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.callback.onImageFailed(this.url, error.getMessage());
    }
}
