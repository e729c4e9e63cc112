/*
 * Loads the user's avatar into NewMyFragment and keeps the saved file at
 * registerImageDir/<userId>/user.jpg in step with the result. A bitmap is shown and written there,
 * and a missing bitmap shows the default head.
 */
package com.ixlavik.intelligenceportal_demo;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;

import java.io.File;

/**
 * Avatar callback. When a non-immediate response has a null bitmap it also deletes the avatar file
 * saved for the current user.
 */
final class HeadImageListener implements ImageLoader.ImageListener {
    final NewMyFragment fragment;

    HeadImageListener(NewMyFragment newmyfragment) {
        fragment = newmyfragment;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
    }

    @Override
    public final void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
        // The path is set before the bitmap check because the delete branch below reads it too.
        fragment.photoPath = AppFileUtils.registerImageDir + "/"
            + IpApplication.getInstance().getUserId_2() + "/user.jpg";
        if (response.getBitmap() != null) {
            fragment.photoView.setImageBitmap(BitmapUtil2.convertBitmap(response
                .getBitmap()));
            AppFileUtils
                .getInstance()
                .saveBitmap(fragment.baseActivity, response.getBitmap(),
                    fragment.photoPath);
        } else {
            fragment.showDefaultHead();
            // Volley's ImageLoader first reports an uncached image with a null bitmap and
            // isImmediate true. Only a later null result means no avatar came back, so only then
            // is the previously saved file removed.
            if (!arg1 && fragment.photoPath != null && !fragment.photoPath.equals("")) {
                File file = new File(fragment.photoPath);
                if (file.exists())
                    file.delete();
            }
        }
    }
}
