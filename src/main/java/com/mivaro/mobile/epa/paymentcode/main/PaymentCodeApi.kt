/*
 * Sends the payment-code screen's server requests and reports the results through Kotlin
 * callbacks. Each method builds a URL on an EnvironmentUrls base, wraps it in a PaymentCodeRequest
 * with a success and an error listener, and queues it uncached under the tag
 * PaymentCodeMainPresenter. Four of the seven methods put their parameters into a JSON object,
 * encrypt it with EpaEncrypt.pbeLocalEncrypt and URL-encode it into a data query parameter. The
 * rest send only fixed query values or none. Success is judged by the code 0000, and some methods
 * invoke their callback only on success.
 */
package com.mivaro.mobile.epa.paymentcode.main

import com.android.volley.Response
import com.android.volley.VolleyError
import com.mivaro.mobile.epa.NetworkKits.net.VolleyErrorHelper
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil
import com.mivaro.mobile.epa.kits.EpaKitsApplication
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils
import com.mivaro.mobile.epa.paymentcode.PaymentCodeConfig
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls
import com.mivaro.mobile.epa.paymentcode.net.PaymentCodeRequest
import com.mivaro.mobile.epa.paymentcode.util.ImeiCheck
import com.mivaro.mobile.epa.paymentcode.util.ServerClock
import com.mivaro.mobile.epa.paymentcode.util.ServerTimeStore
import org.apache.http.message.BasicNameValuePair
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLEncoder

/**
 * 付款码主页面网络请求管理
 */
object PaymentCodeApi {

    /**
     * 获取付款码授权信息
     * @param imei IMEI编号
     * @param callBack 回调：(success, payAuthInfo, message)
     */
    fun requestAuthorizationCodeAging(
        imei: String,
        callBack: (success: Boolean, payAuthInfo: PayAuthInfo?, message: String) -> Unit
    ) {
        val httpParams = ArrayList<BasicNameValuePair>()
        val service = "create_online_payqrcode"
        httpParams.add(BasicNameValuePair("service", service))

        // An IMEI rejected by ImeiCheck is replaced with the one DeviceInfoUtil reads from the
        // device; otherwise the caller's value is sent as equipmentNo.
        var models = imei
        if (ImeiCheck.isInvalid(imei)) {
            models = DeviceInfoUtil.getPhoneIMEI(EpaKitsApplication.getInstance())
        }
        val objectJSON = JSONObject()
        val user = ExchangeRmdNumUtil.getUser()
        objectJSON.put("userNo", user.accountNo)
        objectJSON.put("equipmentNo", models)
        objectJSON.put("channel", PaymentCodeConfig.getChannel())
        objectJSON.put("version", "3.0.0")
        val json = objectJSON.toString()
        // The JSON string is encrypted before sending. The ciphertext is URL-encoded below because
        // it travels in the query string rather than in a body.
        val data = EpaEncrypt.pbeLocalEncrypt(json)

        val url = (EnvironmentUrls.getFtis2TradeUrl()
                + "PaymentCode/authorizationCodeAging.do?data="
                + URLEncoder.encode(data, "UTF-8"))
        // Both listeners report through the same callback. A 0000 response yields a parsed
        // PayAuthInfo, any other code passes the server's responseMsg, and a network failure
        // passes the text VolleyErrorHelper derives from the error.
        val request = PaymentCodeRequest(
            url,
            Response.Listener<NetworkBean> { bean: NetworkBean ->
                if ("0000" == bean.responseCode) {
                    val jsonObject = bean.result
                    val payAuthInfo = PayAuthInfo(jsonObject)
                    callBack(true, payAuthInfo, "")
                    // Stores local time minus server time in milliseconds. This runs after the
                    // callback, so code inside the callback still sees the previous offset. For
                    // example, a local clock of 1,000,500 ms and 1000 server seconds give 500.
                    ServerTimeStore.setDeltaT(
                        System.currentTimeMillis() - ServerClock.getServerSeconds() * 1000L
                    )
                } else {
                    callBack(false, null, bean.responseMsg)
                }
            },
            Response.ErrorListener { error: VolleyError ->
                callBack(false, null, VolleyErrorHelper.getMessage(error))
            }
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 查询用户付款设置
     * @param callBack 回调：(success, 设置是否开启)
     */
    fun queryPaymentSetting(
        callBack: (success: Boolean, openFree: Boolean) -> Unit
    ) {
        // This request carries no data parameter; the service name in the query string is its only
        // argument.
        val url = (EnvironmentUrls.getFtis2TradeUrl()
                + "payQrcode/queryPaymentSetting.do?service=userSettingPayment")
        val request = PaymentCodeRequest(
            url,
            Response.Listener { bean: NetworkBean ->
                LogUtils.json(bean.result.toString())
                if ("0000" == bean.responseCode) {
                    // Only state "1" means enabled; any other value, including an absent key,
                    // gives false.
                    val state = bean.result.optString("state")
                    callBack(true, "1" == state)
                } else {
                    // A non-0000 code and a network failure both report (false, false), so callers
                    // must check the first flag before trusting openFree.
                    callBack(false, false)
                }
            },
            Response.ErrorListener { error: VolleyError ->
                callBack(false, false)
            }
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 查询待支付订单状态
     * @param callBack 回调：PaymentOrderStatus
     */
    fun queryNoPayOrder(callBack: (PaymentOrderStatus) -> Unit) {
        // The device is identified two ways. equipmentNo is the IMEI read directly, unlike
        // requestAuthorizationCodeAging, which accepts one from the caller, and terminalNo comes
        // from getDeviceId.
        val objectJSON = JSONObject()
        val user = ExchangeRmdNumUtil.getUser()
        objectJSON.put("accountNo", user.accountNo)
        objectJSON.put("equipmentNo", DeviceInfoUtil.getPhoneIMEI(EpaKitsApplication.getInstance()))
        objectJSON.put("buildVersion", "2")
        objectJSON.put("bundleID", EpaKitsApplication.getInstance().packageName)
        objectJSON.put("phoneSystem", "ANDROID")
        objectJSON.put("channel", PaymentCodeConfig.getChannel())
        objectJSON.put("terminalNo", DeviceInfoUtil.getDeviceId(EpaKitsApplication.getInstance()))
        val data = EpaEncrypt.pbeLocalEncrypt(objectJSON.toString())

        val preUrl = (EnvironmentUrls.getFtis2TradeUrl()
                + "payQrcode/queryNoPayOrder.do?data="
                + URLEncoder.encode(data, "UTF-8"))

        // The request time and its string hash are only logged; neither is sent with the request.
        val requestTime = System.currentTimeMillis().toString()
        LogUtils.i("PaymentCodeMainPresenter", "${requestTime.hashCode()}:$requestTime")
        // The callback fires only for 0000. Other codes are ignored and network errors go to
        // SilentErrorListener, so a caller hears nothing on failure.
        val request = PaymentCodeRequest(
            preUrl,
            Response.Listener { bean: NetworkBean ->
                if ("0000" == bean.responseCode) {
                    callBack(PaymentOrderStatus(bean.result))
                }
            },
            SilentErrorListener
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 查询用户支付方式列表
     * @param source 来源标识
     * @param callBack 回调：PayTypeList
     */
    fun queryUserPayTypes(
        source: String,
        callBack: (PayTypeList) -> Unit
    ) {
        // source is appended as given as the sourceSign query value.
        val url = (EnvironmentUrls.getFtis2TradeUrl()
                + "paytype/queryUserPayTypes.do?sourceSign=" + source)
        val request = PaymentCodeRequest(url,
            Response.Listener { bean: NetworkBean ->
                LogUtils.json(bean.result.toString())
                // Only a 0000 response reaches the callback, with a parsed PayTypeList. Other
                // codes and network errors, which go to PayTypesErrorListener, are only logged.
                if ("0000" == bean.responseCode) {
                    callBack(PayTypeList(bean.result))
                    LogUtils.d("queryUserPayTypes success")
                } else {
                    LogUtils.d("queryUserPayTypes failed")
                }
            },
            PayTypesErrorListener
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 设置用户支付方式
     * @param bean 支付方式
     * @param callBack 回调：(success, errorMsg)
     */
    fun defineUserPayTypes(
        bean: PayTypeList.PayType,
        callBack: (success: Boolean, errorMsg: String) -> Unit
    ) {
        // The flag fields are fixed literals and sourceSign is always 1 here, whereas
        // queryUserPayTypes takes its source from the caller.
        val objectJSON = JSONObject()
        objectJSON.put("isAvailable", "00")
        objectJSON.put("isSimplepwd", "00")
        objectJSON.put("password", "")
        objectJSON.put("sourceSign", "1")
        // The chosen type's rawJson is sent as the single element of payTypeInfo, so the server
        // receives the same object queryUserPayTypes returned for it.
        val payTypeInfo = JSONArray()
        payTypeInfo.put(bean.rawJson)
        objectJSON.put("payTypeInfo", payTypeInfo)
        val json = objectJSON.toString()
        val data = EpaEncrypt.pbeLocalEncrypt(json)

        val httpParams = ArrayList<BasicNameValuePair>()
        httpParams.add(BasicNameValuePair("service", "defineUserPayTypes"))
        httpParams.add(BasicNameValuePair("data", URLEncoder.encode(data, "UTF-8")))

        val url = (EnvironmentUrls.getFtis2TradeUrl()
                + "paytype/defineUserPayTypes.do?data="
                + URLEncoder.encode(data, "UTF-8"))
        val request = PaymentCodeRequest(
            url,
            Response.Listener { response: NetworkBean ->
                LogUtils.json(response.result.toString())
                // On failure the callback gets the server's responseMsg; on a network error it
                // gets the VolleyErrorHelper text.
                if ("0000" == response.responseCode) {
                    callBack(true, "")
                } else {
                    callBack(false, response.responseMsg)
                }
            },
            Response.ErrorListener { error: VolleyError ->
                callBack(false, VolleyErrorHelper.getMessage(error))
            }
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 查询支付成功状态
     * @param orderId 商户订单ID
     * @param callBack 回调：JSONObject result（null表示未成功）
     */
    fun queryPaySuccess(orderId: String, callBack: (result: JSONObject?) -> Unit) {
        val objectJSON = JSONObject()
        objectJSON.put("merchantOrderId", orderId)
        val data = EpaEncrypt.pbeLocalEncrypt(objectJSON.toString())

        val httpParams = ArrayList<BasicNameValuePair>()
        httpParams.add(BasicNameValuePair("service", "queryPaySuccess"))
        httpParams.add(BasicNameValuePair("data", URLEncoder.encode(data, "UTF-8")))

        // Unlike the other requests, this one uses the getFtisUrl base. It also sends the service
        // name in the query alongside the encrypted merchantOrderId.
        val preUrl = (EnvironmentUrls.getFtisUrl()
                + "paySuccess/queryPaySuccess.do?service=queryPaySuccess&data="
                + URLEncoder.encode(data, "UTF-8"))

        val request = PaymentCodeRequest(
            preUrl,
            Response.Listener { bean: NetworkBean ->
                LogUtils.json(bean.result.toString())
                // null stands for any non-success, either a non-0000 code or a network error, so
                // callers cannot tell which one occurred.
                if ("0000" == bean.responseCode) {
                    callBack(bean.result)
                } else {
                    callBack(null)
                }
            },
            Response.ErrorListener { error: VolleyError ->
                callBack(null)
            }
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }

    /**
     * 查询人脸账户配置
     * @param callBack 回调：(success, 配置值或错误信息)
     */
    fun queryFaceAccount(
        callBack: (success: Boolean, faceType: String) -> Unit
    ) {
        // Sends no parameters beyond the path.
        val url = EnvironmentUrls.getFtis2TradeUrl() + "payment/faceAccountQuery"
        val request = PaymentCodeRequest(url,
            Response.Listener { bean: NetworkBean ->
                LogUtils.json(bean.result.toString())
                // Success here is read from errorCode inside the result, not from responseCode as
                // in the other methods. The second callback argument is configureFileValue on
                // success and desc on failure.
                if ("0000" == bean.result.optString("errorCode")) {
                    val faceType = bean.result.optString("configureFileValue")
                    callBack(true, faceType)
                } else {
                    callBack(false, bean.result.optString("desc"))
                }
            },
            Response.ErrorListener { error: VolleyError ->
                callBack(false, VolleyErrorHelper.getMessage(error))
            }
        )
        VolleyRequestController.getInstance()
            .addToRequestQueueWithoutCache(request, "PaymentCodeMainPresenter")
    }
}
