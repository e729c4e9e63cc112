/*
 * Produces the payment code string through the native encoder and renders strings as Code 128 or
 * QR bitmaps with ZXing. createPayCode stamps the code with ServerClock's current time string,
 * which falls back to device time minus a stored offset until a server time has been set. Both
 * renderers walk the ZXing bit matrix row by row and fill an ARGB pixel array with the shared
 * foreground and background colours.
 */
package com.mivaro.mobile.epa.paymentcode.util

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.mivaro.mobile.epa.paymentcode.encode.PayCodeThreeJNI

/**
 * 条形码二维码生成
 */
object PaymentBitmapUtil {

    private const val TAG = "PaymentBitmapUtil"
    private const val lightGrayColor: Int = 0xf8f8f8
    private var foregroundColor: Int = Color.BLACK
    private var backgroundColor: Int = Color.WHITE

    /**
     * 判断是否存在双字节编码字符
     */
    private fun hasWideChar(chars: CharSequence): Boolean {
        for (element in chars) {
            // Any char above code 255 lies outside Latin-1, and this decides whether the Code 128
            // renderer adds the UTF-8 hints.
            if (element > 255.toChar()) {
                return true
            }
        }
        return false
    }


    /**
     * 生成条码字符串
     */
    fun createPayCode(id: String, openCardID: String?): String {
        // Returns an empty string when either id is missing, which is why openCardID!! below
        // cannot throw.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(openCardID)) {
            return ""
        }
        val payCodeThreeJNI = PayCodeThreeJNI()
        // The result is the literal prefix 8 followed by whatever the native encoder returns.
        return "8" + payCodeThreeJNI.createpaycode(ServerClock.getCurrentTimeString(), id, openCardID!!)
    }

    /**
     * 生成条形码Bitmap
     */
    fun createCode128Bitmap(data: String, barWidth: Int, barHeight: Int): Bitmap? {
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val qrParam = HashMap<EncodeHintType, Any>()
        if (hasWideChar(data)) {
            qrParam[EncodeHintType.CHARACTER_SET] = "UTF-8"
            qrParam[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        }
        val bitMatrix = MultiFormatWriter().encode(data, BarcodeFormat.CODE_128, barWidth, barHeight, qrParam)
        // Pixels are stored row-major, so pixel (x, y) sits at y * barWidth + x; for example, x=3
        // and y=2 at width 100 give index 203.
        val pixels = IntArray(barWidth * barHeight)
        for (y in 0 until barHeight) {
            val offset = y * barWidth
            for (x in 0 until barWidth) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) {
                    foregroundColor
                } else {
                    backgroundColor
                }
            }

        }
        val bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, barWidth, 0, 0, barWidth, barHeight)
        return bitmap
    }

    /**
     * 生成二维码Bitmap
     */
    fun createQrCodeBitmap(data: String, barWidth: Int, barHeight: Int): Bitmap? {
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val qrParam = HashMap<EncodeHintType, Any>()
        qrParam[EncodeHintType.CHARACTER_SET] = "UTF-8";
        qrParam[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        // A zero margin drops ZXing's default quiet zone, so the symbol fills the requested size.
        qrParam[EncodeHintType.MARGIN] = 0
        val bitMatrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, barWidth, barHeight, qrParam)
        val pixels = IntArray(barWidth * barHeight)
        for (y in 0 until barHeight) {
            val offset = y * barWidth
            for (x in 0 until barWidth) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) {
                    foregroundColor
                } else {
                    backgroundColor
                }
            }

        }
        val bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, barWidth, 0, 0, barWidth, barHeight)
        return bitmap
    }

}
