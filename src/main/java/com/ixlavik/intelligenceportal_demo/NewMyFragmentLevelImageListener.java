/*
 * Draws NewMyFragment's level row as small icons, one per character of fragment.fileName, using
 * four bitmaps loaded from the A, B, C and W image URLs. Each response with a bitmap is stored in
 * fragment.bitmapCache under its request URL. The row stays hidden until all four URLs are cached;
 * it is then rebuilt and shown, and the cache is cleared. A load error hides the row and blanks
 * fragment.aliasName.
 */
package com.ixlavik.intelligenceportal_demo;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

final class NewMyFragmentLevelImageListener implements ImageLoader.ImageListener {
    final NewMyFragment fragment;
    final String imageUrlA;
    final String imageUrlB;
    final String imageUrlC;
    final String imageUrlW;

    NewMyFragmentLevelImageListener(NewMyFragment fragment,
        String imageUrlA, String imageUrlB, String imageUrlC, String imageUrlW) {
        this.fragment = fragment;
        this.imageUrlA = imageUrlA;
        this.imageUrlB = imageUrlB;
        this.imageUrlC = imageUrlC;
        this.imageUrlW = imageUrlW;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        fragment.levelLayout.setVisibility(View.GONE);
        fragment.aliasName = "";
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
        // A null bitmap, as on Volley's immediate cache-miss call, changes nothing.
        if (response.getBitmap() != null) {
            fragment.bitmapCache.put(response
                .getRequestUrl(), response.getBitmap());
            if (fragment.bitmapCache
                .get(imageUrlA) == null
                || fragment.bitmapCache
                    .get(imageUrlB) == null
                || fragment.bitmapCache
                    .get(imageUrlC) == null
                || fragment.bitmapCache
                    .get(imageUrlW) == null)
                fragment.levelLayout.setVisibility(View.GONE);
            else {
                // Old icons are removed so repeated completions do not stack extra rows.
                fragment.levelLayout.removeAllViews();
                // Each character picks its icon: "AAB" gives two A icons, then one B. Any other
                // character still adds an ImageView, with no bitmap set.
                char ac[] = fragment.fileName.toCharArray();
                int i = ac.length;
                for (int j = 0; j < i; j++) {
                    char c = ac[j];
                    fragment.levelImage = new ImageView(
                        fragment.baseActivity);
                    if (c == 'A')
                        fragment.levelImage
                            .setImageBitmap((Bitmap) fragment.bitmapCache
                                .get(imageUrlA));
                    else if (c == 'B')
                        fragment.levelImage
                            .setImageBitmap((Bitmap) fragment.bitmapCache
                                .get(imageUrlB));
                    else if (c == 'C')
                        fragment.levelImage
                            .setImageBitmap((Bitmap) fragment.bitmapCache
                                .get(imageUrlC));
                    else if (c == 'W')
                        fragment.levelImage
                            .setImageBitmap((Bitmap) fragment.bitmapCache
                                .get(imageUrlW));
                    // -2 is WRAP_CONTENT for both width and height.
                    fragment.levelLayout.addView(
                        fragment.levelImage,
                        new TableLayout.LayoutParams(-2, -2));
                }

                // After clearing, a later set of responses must again supply all four images
                // before the row is redrawn.
                fragment.bitmapCache.clear();
                fragment.levelLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
