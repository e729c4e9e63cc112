/*
 * Hosts a web cashier page for a payment token and reports the outcome through a shared static
 * callback. onCreate wires the back and close buttons, configures the WebView, syncs cookies for
 * the cashier URL, then loads the cashier URL with the URL-encoded token as its query. The
 * WebViewClient watches navigations: a URL starting with returnUrl reports success, and one
 * containing "path=error" reports failure, each closing the activity. Back navigation walks web
 * history first and reports failure only when no history is left. Callers set the companion
 * callback before starting the activity, since results are delivered only through it.
 */
package com.mivaro.mobile.epa.paymentcode.h5

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.applog.tracker.Tracker
import com.mivaro.epafusion.R
import com.mivaro.mobile.epa.kits.utils.DeviceInfoUtil
import com.mivaro.mobile.epa.kits.utils.LogUtils
import com.mivaro.mobile.epa.paymentcode.net.EnvironmentUrls
import com.mivaro.mobile.epa.paymentcode.util.WebCookieSync
import java.net.URLEncoder
import org.json.JSONObject

class PaymentPayH5Activity : Activity() {
    companion object {
        /**
         * Receives true only when the return URL is reached; receives false on close, on back with
         * no web history left, or on an error URL.
         */
        var callback: PayResultCallback? = null
    }

    // Navigating to a URL containing this marks the payment as completed
    private var returnUrl = "https://snjr.h5tonative.mivaro.com/type=doneThenClose"
    /**
     * Filled from the "token" intent extra in onCreate and sent to the cashier page as its token
     * query parameter.
     */
    private var token = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_h5)
        // Same rule as onBackPressed: step back through web history when possible, otherwise
        // report failure and close.
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            Tracker.onClick(it)
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
            } else {
                callback?.onResult(false)
                finish()
            }
        }

        // Closing abandons the payment at once, whatever page the WebView is on.
        findViewById<TextView>(R.id.closeBtn).setOnClickListener {
            Tracker.onClick(it)
            callback?.onResult(false)
            finish()
        }

        // Runs before loadUrl so the settings, user agent and client are in place for the first
        // page.
        initWebView()
        token = intent.getStringExtra("token")

        WebCookieSync.syncWebCookies(EnvironmentUrls.getCashierUrl(), this)

        JSONObject().put("token=", URLEncoder.encode(token, "UTF-8"))

        // URLEncoder uses form encoding, so a token "a b&c" becomes "token=a+b%26c".
        val queryStr = "token=" + URLEncoder.encode(token, "UTF-8")

        val url = EnvironmentUrls.getCashierUrl()
        findViewById<WebView>(R.id.webView).loadUrl("$url?$queryStr")
    }

    /**
     * Hardware back behaves like the back button: history first, then a failure result before the
     * activity finishes.
     */
    override fun onBackPressed() {
        if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
            return
        }

        callback?.onResult(false)
        super.onBackPressed()
    }

    /**
     * Sets up JavaScript, DOM storage and viewport settings, extends the user agent, drops named
     * JavaScript interfaces, and installs the client that turns navigations into payment results.
     */
    private fun initWebView() {
        val wv = findViewById<WebView>(R.id.webView)
        val settings = wv.settings
        if (settings != null) {
            settings.setAllowFileAccess(false)
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.javaScriptEnabled = true
            settings.minimumFontSize = 12
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
        }

        val versionName = DeviceInfoUtil.getVerName(applicationContext)
        // The second assignment reads the already extended string, so both suffixes accumulate,
        // version marker first, then the plugin marker.
        settings!!.userAgentString = "${settings.userAgentString}; EBuy-SNYifubao/$versionName"
        settings.userAgentString = "${settings.userAgentString}; SNYifubaoPlugin/2.9.4.2"

        wv.isHorizontalFadingEdgeEnabled = true
        wv.isVerticalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = false
        wv.isHorizontalScrollBarEnabled = true
        wv.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        try {
            // Removes any JavaScript bridges registered under these names; exceptions are ignored
            // so setup continues.
            wv.removeJavascriptInterface("searchBoxJavaBridge_")
            wv.removeJavascriptInterface("accessibility")
            wv.removeJavascriptInterface("accessibilityTraversal")
        } catch (e: Exception) {
        }

        wv.requestFocus()
        wv.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL. A null or empty URL falls
            // back to default loading. The success check runs first, so a URL that starts with
            // returnUrl counts as success even if it also contains "path=error".
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.d("payment web overriding $url")
                if (TextUtils.isEmpty(url)) {
                    return false
                } else if (url!!.startsWith(returnUrl)) {
                    callback?.onResult(true)
                    finish()
                    return true
                } else if (url!!.contains("path=error")) {
                    callback?.onResult(false)
                    finish()
                    return true
                } else {
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            // The close button appears only when there is history to go back through; on the first
            // page the back button already closes the activity.
            override fun onPageFinished(view: WebView?, url: String?) {
                Tracker.onPageFinished(this, view, url)
                if (findViewById<WebView>(R.id.webView).canGoBack()) {
                    findViewById<TextView>(R.id.closeBtn).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.closeBtn).visibility = View.GONE
                }
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                Tracker.onPageStarted(this, view, url, favicon)
                super.onPageStarted(view, url, favicon)
            }
        }
    }

    /**
     * Each touch goes to Tracker before normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        Tracker.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Implemented by the code that launches the activity to learn whether payment finished.
     */
    interface PayResultCallback {
        fun onResult(payOK: Boolean)
    }
}
