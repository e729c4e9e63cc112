/* Stand-in for the OneAPM agent's web-page monitor (vendor monitoring SDK): records nothing, takes no URL. */
package com.blueware.agent.android.util.performance;

public class OneapmWebViewClientApiImpl implements OneapmWebViewClientApi {

    public static OneapmWebViewClientApi newApi(WebViewAdapter webView) {
        return new OneapmWebViewClientApiImpl();
    }

    public void onPageFinished(WebViewAdapter webView, String url) {
    }

    public boolean shouldOverrideUrlLoading(WebViewAdapter webView, String url) {
        return false;
    }
}
