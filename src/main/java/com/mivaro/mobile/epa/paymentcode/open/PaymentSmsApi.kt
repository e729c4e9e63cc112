/*
 * Sends and checks SMS verification codes for payment passwords. Each call encrypts its JSON
 * parameters with EpaEncrypt.pbeLocalEncrypt, URL-encodes the result as the data query parameter,
 * and queues an uncached request. A responseCode of "0000" reports success with an empty message.
 * Any other code passes back the server's responseMsg, and network errors pass back
 * VolleyErrorHelper's message.
 */
package com.mivaro.mobile.epa.paymentcode.open

import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls
import com.mivaro.mobile.epa.paymentcode.net.PaymentCodeRequest

import org.json.JSONObject

import java.net.URLEncoder

object PaymentSmsApi {

    /**
     * 校验短信验证码
     */
    fun validateSmsCode(params: JSONObject, callBack: (Boolean, String) -> Unit) {
        // The whole params object is encrypted as-is; the encrypted text is URL-encoded in UTF-8
        // so it can go in the query string.
        val jsonRequest = PaymentCodeRequest(EnvironmentUrls.getFtis2TradeUrl() + "paymentPassWord/validateSmsCode.do?data=" + URLEncoder.encode(EpaEncrypt.pbeLocalEncrypt(params.toString()), "UTF-8") ,
                Response.Listener { netWorkBean ->
                    if ("0000" == netWorkBean.responseCode) {
                        callBack(true, "")
                    }else{
                        callBack(false, netWorkBean.responseMsg)
                    }
                }, Response.ErrorListener { error ->
            callBack(false, VolleyErrorHelper.getMessage(error))
        })

        // Both methods queue their requests under this same tag string.
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(jsonRequest, "PaynebtSMSVerifyPresenter")
    }


    /**
     * 发送短信验证码
     */
    fun sendSmsCode(sceneId:String,  callBack: (Boolean, String) -> Unit) {
        val sceneJson = JSONObject()
        // sceneId is the only field sent, so the server picks the SMS template or context from it
        // alone.
        sceneJson.put("sceneId", sceneId)// 短信来源场景ID

        val jsonRequest = PaymentCodeRequest(EnvironmentUrls.getFtis2TradeUrl() + "paymentPassWord/sendSmsCode.do?data=" + URLEncoder.encode(EpaEncrypt.pbeLocalEncrypt(sceneJson.toString()), "UTF-8") ,
                Response.Listener { netWorkBean ->
                    if ("0000" == netWorkBean.responseCode) {
                     callBack(true, "")
                    }else{
                        callBack(false, netWorkBean.responseMsg)
                    }
                }, Response.ErrorListener { error ->
            callBack(false, VolleyErrorHelper.getMessage(error))
        })

        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(jsonRequest, "PaynebtSMSVerifyPresenter")
    }
}
