/*
 * Offers chained setters that write straight into the PaymentCodeConfig object, so each setting
 * takes effect as soon as its setter runs and there is no build step. The two interfaces let the
 * host app supply H5 navigation and an error view.
 */
package com.mivaro.mobile.epa.paymentcode

import android.content.Context
import com.mivaro.mobile.epa.kits.common.SourceConfig

/**
 * 功能：支付码
 *
 */
class PaymentCodeBuilder {



    companion object Companion {
        /**
         * Created on first access and then shared by every caller.
         */
        val builder by lazy {
            Builder()
        }
    }

    class Builder {

        /**
         * Each setter returns the same builder so calls can be chained.
         */
        fun setVersion(version: String): Builder {
            PaymentCodeConfig.setVersion(version)
            return this
        }

        fun setSourceType(sourceType: SourceConfig.SourceType): Builder {
            PaymentCodeConfig.setSourceType(sourceType)
            return this
        }

        fun setChannel(channel: String): Builder {
            PaymentCodeConfig.setChannel(channel)
            return this
        }

        fun setH5Callback(callBack: H5Navigator): Builder {
            PaymentCodeConfig.setH5Callback(callBack)
            return this
        }

        fun setErrorCallback(callBack: ErrorCallback): Builder {
            PaymentCodeConfig.setErrorCallback(callBack)
            return this
        }

    }

    interface H5Navigator{
        fun gotoH5WebVIew(context: Context,url: String)
    }

    interface ErrorCallback{
        fun showErrorView()
    }

}
