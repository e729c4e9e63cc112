/* Stand-in for the OneAPM agent's web-page monitor (vendor monitoring SDK). */
package com.blueware.agent.android.util.performance;

public interface OneapmWebViewClientApi {
    void onPageFinished(WebViewAdapter webView, String url);

    /** True when the monitor takes the URL itself; the stand-in takes none. */
    boolean shouldOverrideUrlLoading(WebViewAdapter webView, String url);
}
