/*
 * Fixed reference dimensions for drawing the payment-code screen, its barcode and its QR code,
 * plus the device screen size in pixels taken from the application's display metrics.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.mivaro.mobile.epa.kits.EpaKitsApplication

object PaymentCodeImageConstants {
    /** View的宽   */
    const val VIEW_WIDTH = 750

    /** View的高   */
    const val VIEW_HIGHT = 1334

    /** 屏幕的宽/高   */
    val DISLAY_WIDTH: Int = EpaKitsApplication.getInstance().resources.displayMetrics.widthPixels
    /**
     * Both screen sizes are read once, when this object is first accessed, so EpaKitsApplication's
     * instance must exist by then and later rotation or resizing is not reflected.
     */
    val DISLAY_HEIGHT: Int = EpaKitsApplication.getInstance().resources.displayMetrics.heightPixels

    /** 绘制条形码的基准图片的宽  */
    const val VIEW_BARCODE_WIDTH = 600

    /** 绘制条形码的基准图片的高  */
    const val VIEW_BARCODE_HEIGHT = 110

    /** 绘制条形码的内容的宽  */
    const val VIEW_BARCODE_CONTENT_WIDTH = 610

    /** 绘制条形码的内容的高  */
    const val VIEW_BARCODE_CONTENT_HEIGHT = 120

    /** 绘制二维码的基准图片的宽/高  */
    const val VIEW_QRCODE_SIZE = 364

}
