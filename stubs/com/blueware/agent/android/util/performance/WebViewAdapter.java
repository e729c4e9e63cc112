/* Stand-in for the OneAPM agent's web-view wrapper (vendor monitoring SDK): holds the WebView it watches. */
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public class WebViewAdapter {
    private final WebView webView;

    public WebViewAdapter(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }
}
