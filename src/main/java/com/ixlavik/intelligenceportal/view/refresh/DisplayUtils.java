package com.ixlavik.intelligenceportal.view.refresh;

import android.content.res.Resources;

/** Sizes of the screen the refresh headers pad themselves with. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    /** The status bar's height in px (0 when the system names none). */
    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
