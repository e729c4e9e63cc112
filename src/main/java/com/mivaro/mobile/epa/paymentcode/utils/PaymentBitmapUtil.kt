/*
 * Turns payment data into displayable output: a payment-code string from the native generator, and
 * Code 128 barcode or QR code bitmaps built with ZXing. Both bitmap methods return null for empty
 * input. Otherwise they encode into a BitMatrix of the requested size and copy it row by row into
 * an ARGB pixel array, black for set modules and white for the rest.
 */
package com.mivaro.mobile.epa.paymentcode.utils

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
 * <p><b>PaymentCodePay</b><p>
 * <p>
 * 功能描述：条码、二维码生成工具类
 * </p>
 *
 */
object PaymentBitmapUtil {
    private val TAG = "PaymentBitmapUtil"
    private val QRCODE_COLOR = 0xf8f8f8
    private var CODE_BG_COLOR = Color.WHITE
    private val BLACK = Color.BLACK
    /**
     * Returns true as soon as any character has a code above 0xFF. For example, "A1" gives false,
     * while a string with a CJK character gives true.
     */
    private fun isUTF8(msg: CharSequence): Boolean {
        var pureAscii = true
        for (i in 0 until msg.length) {
            if (msg[i].toInt() > 0xFF) {
                pureAscii = false
                break
            }
        }
        return !pureAscii
    }

    /**
     * 生成支付码，需要加8
     * @param id
     * @param key
     * @return
     */
    fun createPaymentCodeByID(id: String, key: String?): String {
        // An empty or null id or key yields "". Otherwise the native code is built from the synced
        // time in PaymentCodeTimeSyncUtils and prefixed with "8". key!! holds here because
        // TextUtils.isEmpty is true for null.
        return if (TextUtils.isEmpty(id) || TextUtils.isEmpty(key)) {
            ""
        } else "8" + PayCodeThreeJNI().createpaycode(PaymentCodeTimeSyncUtils.paymentCodeCurrentTime, id, key!!)
    }

    fun createBarCodeBitmap(data: String, width: Int, height: Int): Bitmap? {
        if (TextUtils.isEmpty(data)) {
            return null
        }
        // Hints are added only when the data has characters above 0xFF; Latin-1 data is encoded
        // with an empty hint map.
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        // isUTF8表示含有码值超过0xFF的字符
        if (isUTF8(data)) {
            // 字符换编码信息
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            // 编码等级
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        }
        val multiFormatWriter = MultiFormatWriter()
        val matrix = multiFormatWriter.encode(data, BarcodeFormat.CODE_128, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            // Pixels are stored row-major, so with width 4 the module at x=2, y=1 lands at index
            // 1*4+2 = 6, matching the stride passed to setPixels.
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix[x, y]) BLACK else CODE_BG_COLOR
            }
        }
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        return bmp
    }

    fun createQRCodeBitmap(data: String, width: Int, height: Int): Bitmap? {
        if (TextUtils.isEmpty(data)) {
            return null
        }
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        // 字符换编码信息
        hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
        // 编码等级
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H
        // A margin of 0 asks ZXing to add no quiet-zone border around the modules.
        hints[EncodeHintType.MARGIN] = 0
        val matrix = QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints)
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (matrix[x, y]) BLACK else CODE_BG_COLOR
            }
        }
        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        return bmp
    }
}
