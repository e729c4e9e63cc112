/*
 * Converts dp values to pixels using the system display density.
 */
package com.garneren.lib.base.util;

import android.content.res.Resources;

/**
 * Description：页面适配屏幕工具类
 */
public final class DensityUtils {

    /**
     * 页面适配的系数
     */
    public static float scale = 0.95f;

    /**
     * dp转px
     *
     * @param dpValue dp值
     * @return px值
     */
    public static int dpToPx(float dpValue) {
        // This local shadows the static scale field, so dpToPx reads the system density, not the
        // adaptation factor above.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel: 10.3dp at
        // density 2.0 gives 20.6+0.5=21.1, which becomes 21.
        return (int) (dpValue * scale + 0.5f);
    }
}
