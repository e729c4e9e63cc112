package com.ixlavik.intelligenceportal.utils.browser;

import android.app.Activity;

public final class BrowserOpener {
    /**
     * BrowserOpener$1 uses this activity to start the viewer and to show its toast.
     */
    public Activity activity;

    public BrowserOpener(Activity activity) {
        this.activity = activity;
    }
}
