/*
 * Volley image callback that puts the user's avatar into NewMyFragment. A returned bitmap is shown
 * in photoView and saved to registerImageDir/<userId>/user.jpg, and that path is recorded in
 * fragment.photoPath. A response without a bitmap shows the default head instead.
 */
package com.ixlavik.intelligenceportal_demo;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;

final class HeadImageFallbackListener implements ImageLoader.ImageListener {
    final NewMyFragment fragment;

    HeadImageFallbackListener(NewMyFragment newmyfragment) {
        fragment = newmyfragment;
    }

    /**
     * Load errors are ignored, so whatever photoView already shows stays on screen.
     */
    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
        if (response.getBitmap() != null) {
            fragment.photoPath = AppFileUtils.registerImageDir + "/"
                + IpApplication.getInstance().getUserId_2() + "/user.jpg";
            fragment.photoView.setImageBitmap(BitmapUtil2.convertBitmap(response
                .getBitmap()));
            // The original bitmap is written to disk, not the converted copy shown on screen.
            AppFileUtils
                .getInstance()
                .saveBitmap(fragment.baseActivity, response.getBitmap(),
                    fragment.photoPath);
            return;
        }
        fragment.showDefaultHead();
    }
}
