package com.mivaro.statistics.tools;

import android.webkit.WebChromeClient;

/**
 * The WebChromeClient a page hands to SNInstrumentation.setWebViewListener.
 */
public class JSWebChromeClient extends WebChromeClient {
}
