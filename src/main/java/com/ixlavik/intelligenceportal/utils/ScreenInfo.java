package com.ixlavik.intelligenceportal.utils;

import android.content.Context;

/**
 * The screen's height and the design sizes the home page scales its blocks by: a block designed
 * adBaseHeight tall on a baseHeight-tall design is adBaseHeight * screenHeight / baseHeight px.
 */
public class ScreenInfo {

    public static ScreenInfo instance;
    public final int screenHeight;
    public final int screenWidth;
    /** The design's screen height (px of a 750 x 1334 design). */
    public final float baseHeight = 1334f;
    /** The ad banner's height on that design. */
    public final float adBaseHeight = 300f;

    public ScreenInfo(Context context) {
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }
}
