package com.mivaro.epafusion.payment

import com.android.volley.Response
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.NetworkKits.net.basic.EpaEncrypt
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean
import com.mivaro.mobile.epa.exchangerandomnum.session.ExchangeSession
import com.mivaro.mobile.epa.kits.common.Environment_Config
import com.mivaro.mobile.epaencryption.RSAEncrypt
import com.mivaro.mobile.epa.paymentcode.net.PaymentCodeRequest
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Binding of the host app's user to a pay account. The binding query opens the SDK session: it
 * registers a new random pass with the server (RSA-encrypted, as the random-number exchange does),
 * so the later pay-code requests can be encrypted with it; its session cookie is kept as the
 * exchange's session token, so the pay-password manager finds the session open. The callback gets
 * the answer, or null when the request failed.
 */
object MerchantBindingApi {

    private fun baseUrl() = Environment_Config.getInstance()
            .getFTIS2Url(true, Environment_Config.FTIS2ServerName.basic)

    fun queryBindingRelations(accessToken: String, callBack: (NetworkBean?) -> Unit) {
        val pass = EpaEncrypt.createRandomPass()
        EpaEncrypt.setRandomPass(pass)
        val data = JSONObject().put("accessToken", accessToken).put("randomPwd", pass).toString()
        val encrypted = RSAEncrypt.encryptByFTISPublicKey(data, Environment_Config.getInstance().isPrd)
        send(baseUrl() + "merchantBinding/queryBindingRelations.do?data=" + URLEncoder.encode(encrypted, "UTF-8")) {
            ExchangeSession.setSessionToken(VolleyRequestController.getInstance().cookieStore)
            callBack(it)
        }
    }

    fun bindAccount(accessCode: String, callBack: (NetworkBean?) -> Unit) {
        val data = EpaEncrypt.pbeLocalEncrypt(JSONObject().put("accessCode", accessCode).toString())
        send(baseUrl() + "merchantBinding/bindAccount.do?data=" + URLEncoder.encode(data, "UTF-8"), callBack)
    }

    private fun send(url: String, callBack: (NetworkBean?) -> Unit) {
        val request = PaymentCodeRequest(url,
                Response.Listener { bean: NetworkBean -> callBack(bean) },
                Response.ErrorListener { callBack(null) })
        VolleyRequestController.getInstance().addToRequestQueueWithoutCache(request, "MerchantBindingApi")
    }
}
