/*
 * Sends the two SMS-code requests of the payment-password flow to the trade server: sendSms asks
 * for a code for a scene, and verifySms checks one. Each request turns a JSON payload into text
 * and encrypts it with EpaEncrypt.pbeLocalEncrypt. The ciphertext is URL-encoded into the data
 * query parameter, and a PaymentNetworkRequest is queued on the shared Volley controller without
 * caching. The caller learns the outcome only through the callback, as a success flag and a
 * message.
 */
package com.mivaro.mobile.epa.paymentcode.open

import com.android.volley.Response
import com.android.volley.VolleyError
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkConfig
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkRequest
import java.io.UnsupportedEncodingException
import org.json.JSONObject

private const val TAG = "PaynebtSMSVerifyPresenter"

/**
 * URLEncoder.encode can throw UnsupportedEncodingException, and this function passes it on to the
 * caller instead of catching it.
 */
@Throws(UnsupportedEncodingException::class)
fun verifySms(json : JSONObject, callBack : (isSuccess: Boolean, msg : String)->Unit) {

    val cipherText = EpaEncrypt.pbeLocalEncrypt(json.toString())

    val requestURL = PaymentNetworkConfig.ftis2TradeUrl +
            "paymentPassWord/validateSmsCode.do?data=" + java.net.URLEncoder.encode(cipherText, "UTF-8")

    val request = PaymentNetworkRequest(
        requestURL,
        Response.Listener<NetworkBean> { networkBean ->
            when(networkBean.responseCode) {
                "0000" -> {
                    callBack.invoke(true, "")
                }
                else-> {
                    callBack.invoke(false, networkBean.responseMsg)
                }
            }
        },
        Response.ErrorListener { error: VolleyError ->
            callBack.invoke(false, VolleyErrorHelper.getMessage(error))
        })

    // Both functions queue their request under the same TAG.
    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, TAG)

}


fun sendSms(sceneId: String, callBack : (isSuccess: Boolean, msg : String)->Unit) {

    val jsonRequest = JSONObject()
    // The payload holds only the scene id, as {"sceneId": sceneId}.
    jsonRequest.put("sceneId", sceneId)

    val cipherText = EpaEncrypt.pbeLocalEncrypt(jsonRequest.toString())

    val requestURL = PaymentNetworkConfig.ftis2TradeUrl +
            "paymentPassWord/sendSmsCode.do?data=" + java.net.URLEncoder.encode(cipherText, "UTF-8")

    val request = PaymentNetworkRequest(
        requestURL,
        Response.Listener<NetworkBean> { networkBean ->
            when(networkBean.responseCode) {
                "0000" -> {
                    callBack.invoke(true, "")
                }
                else-> {
                    callBack.invoke(false, networkBean.responseMsg)
                }
            }
        },
        Response.ErrorListener { error: VolleyError ->
            callBack.invoke(false, VolleyErrorHelper.getMessage(error))
        })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, TAG)

}
