package com.mivaro.statistics.tools;

import android.webkit.WebViewClient;

/**
 * The WebViewClient a page hands to SNInstrumentation.setWebViewListener.
 */
public class JSWebViewClient extends WebViewClient {
}
