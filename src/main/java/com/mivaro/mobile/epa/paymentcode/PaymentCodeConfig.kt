/*
 * Holds the payment code settings for the whole process: PaymentCodeBuilder writes them and
 * PaymentCodeRequest reads them for headers and error handling. Values persist until overwritten,
 * starting from version "1.0", source type EPP_ANDROID and an empty channel.
 */
package com.mivaro.mobile.epa.paymentcode

import com.mivaro.mobile.epa.kits.common.SourceConfig

object PaymentCodeConfig {
    private var version: String = "1.0"
    private var sourceType = SourceConfig.SourceType.EPP_ANDROID
    private var channel: String = ""
    private var sourceTag: String = ""

    /**
     * Both callbacks stay null until set; readers use safe calls, so without an error callback a
     * "5015" response shows nothing extra.
     */
    private var errorCallback: PaymentCodeBuilder.ErrorCallback? = null
    private var h5Callback: PaymentCodeBuilder.H5Navigator? = null

    /**
     * 获取sourceType
     */
    fun getSourceType(): SourceConfig.SourceType {
        return sourceType
    }

    /**
     * 设置sourceType
     */
    fun setSourceType(sourceType: SourceConfig.SourceType) {
        this.sourceType = sourceType
    }

    fun setVersion(version:String){
        PaymentCodeConfig.version = version
    }
    fun getVersion(): String{
        return version
    }

    fun setChannel(channel:String){
        PaymentCodeConfig.channel = channel
    }
    fun getChannel(): String{
        return channel
    }

    /**
     * Accepts null, which clears a previously set callback.
     */
    fun setErrorCallback(errorCallback: PaymentCodeBuilder.ErrorCallback?){
        PaymentCodeConfig.errorCallback = errorCallback
    }
    fun getErrorCallback(): PaymentCodeBuilder.ErrorCallback?{
        return errorCallback
    }

    fun setH5Callback(h5Callback: PaymentCodeBuilder.H5Navigator?){
        PaymentCodeConfig.h5Callback = h5Callback
    }
    fun getH5Callback(): PaymentCodeBuilder.H5Navigator?{
        return h5Callback
    }
}
