/*
 * Wraps two payment-password network calls as static helpers that report back through Kotlin
 * callbacks. Each one builds a PaymentCodeRequest, queues it without cache under one shared tag,
 * and maps the outcome to the callback. A responseCode of "0000" takes the success path, other
 * codes pass responseMsg, and Volley errors pass the text from VolleyErrorHelper.
 */
package com.mivaro.mobile.epa.paymentcode.open

import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.riskinfomodule.RiskInfoProxy
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls
import com.mivaro.mobile.epa.paymentcode.net.PaymentCodeRequest

import java.net.URLEncoder

import org.json.JSONObject

object PaymentPwdApi {
    @JvmStatic
    fun querySimplePwdStatus(callBack: (isSuccess: Boolean, status: String, isLock: Boolean) -> Unit) {
        val request: PaymentCodeRequest = PaymentCodeRequest(EnvironmentUrls.getFtis2TradeUrl() + "payment/querySimplepwdStatus",
                Response.Listener {
                    if ("0000" == it.responseCode) {
                        val respMsg = it.result.optJSONObject("respMsg")
                        val status = respMsg.optString("status")
                        val isLock = respMsg.optBoolean("isLock")
                        callBack.invoke(true, status, isLock)
                    } else {
                        callBack.invoke(false, it.responseMsg, false)
                    }
                },
                Response.ErrorListener {
                    callBack.invoke(false, VolleyErrorHelper.getMessage(it), false)
                })
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, "PaymentCodeOpenPresenter")
    }

    @JvmStatic
    fun verifyPaymentPwd(isSimplePwd: Boolean, pwd: String, callBack: (isSuccess: Boolean, res: JSONObject?, errorMsg: String) -> Unit) {
        val data = JSONObject()
        // The pwdType flag and the hashing below both depend on isSimplePwd, so they stay in step:
        // "1" with an MD5 digest, "0" with pwd unchanged.
        data.put("pwdType", if (isSimplePwd) "1" else "0")
        data.put("state", "1")
        if (isSimplePwd) {
            data.put("passWord", EpaEncrypt.getMD5Str(pwd))
        } else {
            data.put("passWord", pwd)
        }

        data.put("needUpdateAuthdata", "0")
        data.put("scene", "payqrcode")
        data.put("action", "open")

        data.put("appToken", RiskInfoProxy.getRiskToken())
        data.put("businessType", "newDevOpenQRCode")

        // The whole payload, password and risk token included, is encrypted. The result is
        // URL-encoded below because it travels in the data query parameter.
        val encryptData = EpaEncrypt.pbeLocalEncrypt(data.toString())

        val url: String = EnvironmentUrls.getFtis2BasicUrl() + "paymentPwd/verifyPaymentPwd.do?service=validatePayPwd&data=" + URLEncoder.encode(encryptData, "UTF-8")
        val request: PaymentCodeRequest = PaymentCodeRequest(url,
                Response.Listener {
                    if ("0000" == it.responseCode) {
                        callBack.invoke(true, it.result, "")
                    } else {
                        callBack.invoke(false, null, it.responseMsg)
                    }
                },
                Response.ErrorListener {
                    callBack.invoke(false, null, VolleyErrorHelper.getMessage(it))
                })
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, "PaymentCodeOpenPresenter")
    }

}
