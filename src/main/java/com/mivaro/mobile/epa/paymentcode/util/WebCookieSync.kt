/*
 * Copies the cookies held by the shared Volley request controller into the WebView CookieManager
 * under the cashier URL, so web pages share the same cookies. Existing WebView cookies are cleared
 * first, so when the Volley cookie store is null the WebView is left with no cookies at all.
 */
package com.mivaro.mobile.epa.paymentcode.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.mivaro.mobile.epa.NetworkKits.net.VolleyRequestController
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls

/**
 * 同步cookie给web使用
 */
object WebCookieSync {

    fun syncWebCookies(url: String, context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //API 21以下需先创建CookieSyncManager实例
            CookieSyncManager.createInstance(context)
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        cookieManager.removeAllCookie()

        val cookie = StringBuffer()
        //从request获取cookie并转换为所需格式
        val cookieStore = VolleyRequestController.getInstance().cookieStore
                ?: return
        val cookies = cookieStore.cookies
        for (cookiet in cookies) {
            val name = cookiet.name
            val value = cookiet.value
            // Cookies with an empty name or value are dropped, and each kept cookie is appended as
            // name=value; to the buffer.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                cookie.append("$name=")
                cookie.append("$value;")
            }
        }
        val cookieString = cookie.toString()
        // Splitting on semicolons turns the buffer back into single name=value pairs, and
        // dropLastWhile removes the empty piece left after the trailing semicolon.
        val cookieList = cookieString.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        for (cTemp in cookieList) {
            cookieManager.setCookie(EnvironmentUrls.getCashierUrl(), cTemp)
        }
        // Asks the legacy sync manager to push the new cookies through; the manager is created
        // here on every API level, not only below 21.
        CookieSyncManager.createInstance(context).sync()
    }
}
