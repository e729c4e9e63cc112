/*
 * Holds the display's pixel height and width, read once when the object is first accessed and
 * never refreshed afterwards.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.mivaro.mobile.epa.kits.EpaKitsApplication

/**
 * 屏幕宽高尺寸
 */
object ScreenMetrics {
    val screenHeight: Int = EpaKitsApplication.getInstance().resources.displayMetrics.heightPixels

    val screenWidth: Int = EpaKitsApplication.getInstance().resources.displayMetrics.widthPixels
}
