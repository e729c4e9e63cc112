/*
 * Puts a finished image into one banner page's GifImageView only if the view's tag still equals
 * the loaded URI; a failure changes nothing, so whatever the view already shows stays.
 */
package com.ixlavik.intelligenceportal.components.banner;

import android.graphics.drawable.Drawable;

import pl.droidsonroids.gif.GifImageView;

final class BannerImageCallback implements ImageManager.ImageCallback {
    final BannerPagerAdapter adapter;
    final GifImageView view;

    BannerImageCallback(BannerPagerAdapter adapter, GifImageView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onImageLoaded(String uri, Drawable drawable) {
        new StringBuilder("-------MynjPageAdapter----onSuccess----").append(uri).append("||").append(drawable);
        // The adapter tags the view with its network path before asking for the image, and this
        // check compares against that tag.
        if (uri.equals(this.view.getTag())) {
            this.view.setImageDrawable(drawable);
        }
    }

    @Override
    public final void onImageFailed(String uri, String message) {
        new StringBuilder("-------MynjPageAdapter----onErrror----").append(uri).append("||").append(message);
    }
}
