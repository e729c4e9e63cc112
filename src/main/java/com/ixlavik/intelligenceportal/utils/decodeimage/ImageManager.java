package com.ixlavik.intelligenceportal.utils.decodeimage;

import android.content.Context;

/** The image cache's manager, bound to the application context. */
public class ImageManager {

    private final Context context;

    public ImageManager(Context context) {
        this.context = context.getApplicationContext();
    }
}
