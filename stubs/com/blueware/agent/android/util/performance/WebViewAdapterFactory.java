/* Stand-in for the OneAPM agent's web-view wrapper factory (vendor monitoring SDK). */
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public final class WebViewAdapterFactory {
    private WebViewAdapterFactory() {
    }

    public static WebViewAdapter newWebViewAdapter(WebView webView) {
        return new WebViewAdapter(webView);
    }
}
