/*
 * Sends the payment-code module's server requests through Volley and reports results through
 * Kotlin callbacks. Each function builds a URL on a PaymentNetworkConfig base and, where a payload
 * is needed, encrypts JSON with EpaEncrypt.pbeLocalEncrypt and URL-encodes it into the data query
 * parameter. The request is wrapped in a PaymentNetworkRequest and queued without cache under one
 * shared tag. Most functions treat response code "0000" as success; sendQueryOrderToPay and
 * sendQueryPaymentMethod call back only on success.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.EpaKitsApplication
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils
import com.mivaro.mobile.epa.paymentcode.PaymentCodeGlobalInfo
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkConfig
import com.mivaro.mobile.epa.paymentcode.network.PaymentNetworkRequest
import com.mivaro.mobile.epa.paymentcode.util.ImeiCheck
import com.mivaro.mobile.epa.paymentcode.util.ServerTimeStore
import com.mivaro.mobile.epa.paymentcode.utils.PaymentCodeTimeSyncUtils
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Every request in this file is queued under this single tag.
 */
private const val TAG = "PaymentCodeMainPresenter"

/**
 * 请求条码信息
 * @param imei String
 * @param callBack Function3<Boolean, PaymentCodeModel?, String, Unit>
 */
fun sendQueryPaymentCode(imei: String, callBack: (result: Boolean, paymentCodeModel: PaymentCodeModel?, errorMsg: String) -> Unit) {
    val params = ArrayList<BasicNameValuePair>()
    params.add(BasicNameValuePair("service", "create_online_payqrcode"))
    var equipmentNo = imei
    // If ImeiCheck rejects the caller's value, the device's own IMEI is sent in its place.
    if (ImeiCheck.isInvalid(imei)) {
        equipmentNo = DeviceInfoUtil.getPhoneIMEI(EpaKitsApplication.getInstance())
    }
    val data = JSONObject()
    data.put("userNo", ExchangeRmdNumUtil.getUser().accountNo)
    data.put("equipmentNo", equipmentNo)
    data.put("channel", PaymentCodeGlobalInfo.channel)
    // A fixed version string is sent here rather than PaymentCodeGlobalInfo.version.
    data.put("version", "3.0.0")
    // The encrypted text is URL-encoded on the next line because it travels inside the query
    // string.
    val requestData = EpaEncrypt.pbeLocalEncrypt(data.toString())
    val url = PaymentNetworkConfig.ftis2TradeUrl + "PaymentCode/authorizationCodeAging.do?data=" + URLEncoder.encode(requestData, "UTF-8")
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        if ("0000" == response.responseCode) {
            val paymentCodeModel = PaymentCodeModel(response.result)
            // The callback runs before the time delta is stored, so anything it reads from
            // ServerTimeStore is still the old value. The delta is local milliseconds minus
            // timeResponse times 1000, e.g. 1,000,005,000 − 1,000,000×1000 = 5,000 ms.
            callBack(true, paymentCodeModel, "")
            //请求成功后缓存网络时间差
            ServerTimeStore.setDeltaT(System.currentTimeMillis() - PaymentCodeTimeSyncUtils.timeResponse * 1000L)
        } else {
            // On a server refusal the model is null and the server's message is passed through.
            callBack(false, null, response.responseMsg)
        }
    }, Response.ErrorListener { error ->
        callBack(false, null, VolleyErrorHelper.getMessage(error))
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 请求条码开关状态
 * @param callBack Function2<Boolean, Boolean, Unit>
 */
fun sendQueryPaymentSwitch(callBack: (result: Boolean, isOpen: Boolean) -> Unit) {
    // This query sends no user payload, only the fixed service parameter.
    val url = PaymentNetworkConfig.ftis2TradeUrl +
            "payQrcode/queryPaymentSetting.do?service=userSettingPayment"
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        if ("0000" == response.responseCode) {
            // optString yields an empty string when the field is missing, so only an explicit "1"
            // counts as open.
            val state = response.result.optString("state")
            callBack(true, "1" == state)
        } else {
            // Both a server refusal and a network error report (false, false), so callers cannot
            // tell them apart.
            callBack(false, false)
        }
    }, Response.ErrorListener {
        callBack(false, false)
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 请求待支付订单
 * @param callBack Function1<PaymentOrderToPayModel?, Unit>
 */
fun sendQueryOrderToPay(callBack: (paymentOrderToPayModel: PaymentOrderToPayModel?) -> Unit) {
    val data = JSONObject()
    data.put("accountNo", ExchangeRmdNumUtil.getUser().accountNo)
    // The device IMEI is always used here, unlike sendQueryPaymentCode, which accepts a
    // caller-supplied value.
    data.put("equipmentNo", DeviceInfoUtil.getPhoneIMEI(EpaKitsApplication.getInstance()))
    data.put("buildVersion", "2")
    data.put("bundleID", EpaKitsApplication.getInstance().packageName)
    data.put("phoneSystem", "ANDROID")
    data.put("channel", PaymentCodeGlobalInfo.channel)
    // terminalNo comes from getDeviceId, a separate lookup from the IMEI used for equipmentNo.
    data.put("terminalNo", DeviceInfoUtil.getDeviceId(EpaKitsApplication.getInstance()))
    val requestData = EpaEncrypt.pbeLocalEncrypt(data.toString())
    val url = PaymentNetworkConfig.ftis2TradeUrl +
            "payQrcode/queryNoPayOrder.do?data=" + URLEncoder.encode(requestData, "UTF-8")
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        if ("0000" == response.responseCode) {
            LogUtils.json(response.result.toString())
            callBack(PaymentOrderToPayModel(response.result))
        }
    }, null)

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 请求支付方式
 * @param source String
 * @param callBack Function1<PaymentMethodModel, Unit>
 */
fun sendQueryPaymentMethod(source: String, callBack: (paymentMethodModel: PaymentMethodModel) -> Unit) {
    // source is appended without URL-encoding, so the caller must pass a query-safe value.
    val url = PaymentNetworkConfig.ftis2TradeUrl + "paytype/queryUserPayTypes.do?sourceSign=" + source
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        // The callback fires only on success; refusals and network errors are only logged.
        if ("0000" == response.responseCode) {
            val paymentMethodModel = PaymentMethodModel(response.result)
            callBack(paymentMethodModel)
            LogUtils.d("queryUserPayTypes success")
        } else {
            LogUtils.d("queryUserPayTypes failed")
        }
    }, Response.ErrorListener {
        LogUtils.d("queryUserPayTypes error")
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 设置支付方式
 * @param bean PaymentMethodBean
 * @param callBack Function2<Boolean, String, Unit>
 */
fun sendSetPaymentMethod(bean: PaymentMethodModel.PaymentMethodBean, callBack: (Boolean, String) -> Unit) {
    val data = JSONObject()
    // Fixed flags and an empty password are sent together with sourceSign "1".
    data.put("isAvailable", "00")
    data.put("isSimplepwd", "00")
    data.put("password", "")
    data.put("sourceSign", "1")
    val payTypeInfoArray = JSONArray()
    // payTypeInfo is an array holding only this one bean's JSON.
    payTypeInfoArray.put(bean.jsonObject)
    data.put("payTypeInfo", payTypeInfoArray)
    val requestData = EpaEncrypt.pbeLocalEncrypt(data.toString())
    val params = ArrayList<BasicNameValuePair>()
    params.add(BasicNameValuePair("service", "defineUserPayTypes"))
    params.add(BasicNameValuePair("data", URLEncoder.encode(requestData, "UTF-8")))
    val url = PaymentNetworkConfig.ftis2TradeUrl + "paytype/defineUserPayTypes.do?data=" + URLEncoder.encode(requestData, "UTF-8")
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        if ("0000" == response.responseCode) {
            callBack(true, "")
        } else {
            callBack(false, response.responseMsg)
        }
    }, Response.ErrorListener { error ->
        callBack(false, VolleyErrorHelper.getMessage(error))
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 查询支付成功状态
 * @param orderId String
 * @param callBack Function1<JSONObject?, Unit>
 */
fun sendQueryPaySuccess(orderId: String, callBack: (JSONObject?) -> Unit) {
    val data = JSONObject()
    data.put("merchantOrderId", orderId)
    val requestData = EpaEncrypt.pbeLocalEncrypt(data.toString())
    val params = ArrayList<BasicNameValuePair>()
    params.add(BasicNameValuePair("service", "queryPaySuccess"))
    params.add(BasicNameValuePair("data", URLEncoder.encode(requestData, "UTF-8")))
    // This call uses ftisUrl rather than ftis2TradeUrl, and it sends service both in the path
    // query and alongside data.
    val url = PaymentNetworkConfig.ftisUrl +
            "paySuccess/queryPaySuccess.do?service=queryPaySuccess&data=" + URLEncoder.encode(requestData, "UTF-8")
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        if ("0000" == response.responseCode) {
            // The raw result object is handed back, while null covers both a server refusal and a
            // network error.
            callBack(response.result)
        } else {
            callBack(null)
        }
    }, Response.ErrorListener {
        callBack(null)
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}

/**
 * 请求刷脸支付状态
 * @param callBack Function2<Boolean, String, Unit>
 */
fun sendQueryFacePayStatus(callBack: (Boolean, String) -> Unit) {
    // No payload is sent, only the bare endpoint.
    val url = PaymentNetworkConfig.ftis2TradeUrl + "payment/faceAccountQuery"
    val networkRequest = PaymentNetworkRequest(url, Response.Listener<NetworkBean> { response ->
        LogUtils.json(response.result.toString())
        // Success is judged by errorCode inside the result body, not by the outer responseCode.
        if ("0000" == response.result.optString("errorCode")) {
            // The configureFileValue string is passed through unparsed, and it is empty if the
            // field is absent.
            val faceState = response.result.optString("configureFileValue")
            callBack(true, faceState)
        } else {
            // On failure the second argument carries the result's desc text, which is empty if
            // missing.
            callBack(false, response.result.optString("desc"))
        }
    }, Response.ErrorListener { error ->
        callBack(false, VolleyErrorHelper.getMessage(error))
    })

    VolleyRequestController.getInstance().addToRequestQueueWithoutCache(networkRequest, TAG)
}
