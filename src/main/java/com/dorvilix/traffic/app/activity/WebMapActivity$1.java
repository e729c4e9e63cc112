package com.dorvilix.traffic.app.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class WebMapActivity$1
        extends WebViewClient
{
    final WebMapActivity activity;

    WebMapActivity$1(WebMapActivity activity)
    {
        this.activity = activity;
    }

    public void onPageFinished(WebView view, String url)
    {
        // 8 is View.GONE. The waiting layout is removed once the page finishes loading.
        this.activity.waitLay.setVisibility(8);
    }
}
