/*
 * Volley image callback for NewMyFragment's avatar. A returned bitmap is converted by BitmapUtil2
 * for display and saved to registerImageDir/<userId>/user.jpg, which also becomes
 * fragment.photoPath. With no bitmap the default head is shown.
 */
package com.ixlavik.intelligenceportal_demo;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;

final class HeadImageSaveListener implements ImageLoader.ImageListener {
    final NewMyFragment fragment;

    HeadImageSaveListener(NewMyFragment newmyfragment) {
        fragment = newmyfragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer imagecontainer, boolean flag) {
        if (imagecontainer.getBitmap() != null) {
            fragment.photoPath = AppFileUtils.registerImageDir + "/"
                + IpApplication.getInstance().getUserId_2() + "/user.jpg";
            fragment.photoView.setImageBitmap(BitmapUtil2.convertBitmap(imagecontainer
                .getBitmap()));
            AppFileUtils.getInstance().saveBitmap(fragment.baseActivity,
                imagecontainer.getBitmap(), fragment.photoPath);
            // Returning here keeps the default head from replacing the image just set.
            return;
        }
        // Volley's immediate null-bitmap call on a cache miss also reaches this line, so the
        // default head shows until the download finishes.
        fragment.showDefaultHead();
    }
}
