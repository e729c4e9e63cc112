/*
 * Sends the two network requests used when opening the payment code and reports each outcome to a
 * Kotlin callback. sendQuerySimplePwdStatus reads the simple-password status and lock flag.
 * sendPaymentPwd builds a JSON payload, then encrypts it and URL-encodes it into the query string
 * to verify the entered password. Both treat response code "0000" as success. Any other code, or a
 * Volley error, becomes a failure carrying a message. Both requests go through
 * addToRequestQueueWithoutCache under TAG.
 */
package com.mivaro.mobile.epa.paymentcode.open

import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkConfig
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkRequest
import java.net.URLEncoder
import org.json.JSONObject

/**
 * Tag given to both requests when they are queued.
 */
private const val TAG: String = "PaymentCodeOpenPresenter"


/**
 * Callback arguments are (success, status, lock). On failure the middle argument carries the
 * server or network message instead of a status, and lock is false.
 */
fun sendQuerySimplePwdStatus(callBack: (Boolean, String, Boolean) -> Unit) {
    val url = PaymentNetworkConfig.ftis2TradeUrl + "payment/querySimplepwdStatus"
    val request = PaymentNetworkRequest(
            url,
            Response.Listener<NetworkBean> {
                if ("0000" == it.responseCode) {
                    // Status and lock are nested in the respMsg object of the result, not at its
                    // top level.
                    val respMsg = it.result.optJSONObject("respMsg")
                    val status = respMsg.optString("status")
                    val isLock = respMsg.optBoolean("isLock")
                    callBack(true, status, isLock)
                } else {
                    callBack(false, it.responseMsg, false)
                }

            },
            Response.ErrorListener {
                callBack(false, VolleyErrorHelper.getMessage(it), false)
            })
    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, TAG)

}


/**
 * Callback arguments are (success, server result, message). On success the message is empty; on
 * failure the result is null.
 */
fun sendPaymentPwd(isNumber: Boolean, pwd: String, callBack: (Boolean, JSONObject?, String) -> Unit) {
    val data = JSONObject()
    data.put("pwdType", if (isNumber) "1" else "0")
    data.put("state", "1")
    // Numeric passwords are sent as an MD5 digest, so pwdType "1" pairs with a hashed value and
    // "0" with the text exactly as entered.
    if (isNumber) {
        data.put("passWord", EpaEncrypt.getMD5Str(pwd))
    } else {
        data.put("passWord", pwd)
    }
    data.put("needUpdateAuthdata", "0")
    data.put("scene", "payqrcode")
    data.put("action", "open")
    data.put("appToken", RiskInfoProxy.getRiskToken())
    data.put("businessType", "newDevOpenQRCode")

    val baseUrl = PaymentNetworkConfig.ftis2BasicUrl + "paymentPwd/verifyPaymentPwd.do?service=validatePayPwd&data="
    // The whole payload travels in the data query parameter. It is encrypted with pbeLocalEncrypt,
    // then URL-encoded as UTF-8 so characters in the cipher text cannot break the URL.
    val url = baseUrl + URLEncoder.encode(EpaEncrypt.pbeLocalEncrypt(data.toString()), "UTF-8")
    val request = PaymentNetworkRequest(
            url,
            Response.Listener<NetworkBean> {
                if ("0000" == it.responseCode) {
                    callBack(true, it.result, "")
                } else {
                    callBack(false, null, it.responseMsg)
                }
            },
            Response.ErrorListener {
                callBack(false, null, VolleyErrorHelper.getMessage(it))
            }
    )
    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, TAG)

}
