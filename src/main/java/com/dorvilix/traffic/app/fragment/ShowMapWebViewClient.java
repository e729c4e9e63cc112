/*
 * Whenever a page finishes loading in a FragmentShowMap's WebView, calls that fragment's reload
 * and then closes its progress dialog.
 */
package com.dorvilix.traffic.app.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ShowMapWebViewClient extends WebViewClient {
    final FragmentShowMap fragment;

    ShowMapWebViewClient(FragmentShowMap fragmentshowmap) {
        super();
        fragment = fragmentshowmap;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.reload();
        fragment.closeProgressDialog();
    }
}
