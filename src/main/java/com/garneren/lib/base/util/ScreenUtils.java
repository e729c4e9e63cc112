/*
 * Returns the screen width in pixels from the system-wide display metrics, needing no Context.
 */
package com.garneren.lib.base.util;

import android.content.res.Resources;

/**
 * Description：屏幕相关工具类
 */
public final class ScreenUtils {

    /**
     * 得到屏幕的宽度
     *
     * @return 屏幕宽度
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

}
