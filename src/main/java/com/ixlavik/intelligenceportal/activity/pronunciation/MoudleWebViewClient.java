/*
 * Drives the activity's loading UI and page bookkeeping from WebView events. Page starts, resource
 * loads and history updates restart the stack's timer. A finished page is tagged by the upload or
 * hash checks, then the wait layer hides, the current URL is parsed and GPS access is checked.
 * Load errors replace the web view with the tip. Every navigation request this callback receives
 * passes through the monitoring API and then the activity's loadUrl.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;
import com.ixlavik.intelligenceportal.R;

class MoudleWebViewClient extends WebViewClient {
    /**
     * Created lazily by whichever of onPageFinished or shouldOverrideUrlLoading runs first, then
     * reused.
     */
    private OneapmWebViewClientApi webViewApi;

    final MoudleWebActivity activity;
    
    MoudleWebViewClient(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // 开始加载网页时要做的工作
        activity.waitLay.setVisibility(View.VISIBLE);
        activity.no_tip.setVisibility(View.INVISIBLE);
        Log.d("onPageStarted", "url=" + url);
        activity.stack.resetTimer();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (webViewApi == null) {
            webViewApi = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory
                    .newWebViewAdapter(view));
        }
        webViewApi.onPageFinished(WebViewAdapterFactory
                .newWebViewAdapter(view), url);
        Log.d("onPageFinished", "onPageFinished" + url);
        // Starts true so pages accepted by checkUploadImg are always tagged. Otherwise the tag is
        // set only when loadUrlHash succeeds, and a failure leaves any earlier tag in place.
        boolean isLayImgSuc = true;
        if (activity.checkUploadImg(url)) {
            view.setTag(R.id.layout, isLayImgSuc);
        } else {
            isLayImgSuc = activity.loadUrlHash(view, url);

            if (isLayImgSuc) {
                view.setTag(R.id.layout, isLayImgSuc);
            }
        }
        activity.waitLay.setVisibility(View.GONE);
        activity.stack.stopTimer();
        // Parses webView.getUrl() rather than the callback's url argument.
        activity.parseUrl(activity.webView.getUrl());
        activity.stack.resetTimer();
        // 如果获取导航信息权限
        activity.checkGpsInfo();
        super.onPageFinished(view, url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        activity.no_tip.setVisibility(View.VISIBLE);
        activity.waitLay.setVisibility(View.GONE);
        // Hides the web view along with the wait layer, leaving the tip visible.
        activity.webView.setVisibility(View.GONE);
        activity.stack.onError();
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        activity.stack.resetTimer();
        super.onLoadResource(view, url);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
            boolean isReload) {
        activity.stack.resetTimer();
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (webViewApi == null) {
            webViewApi = OneapmWebViewClientApiImpl
                    .newApi(WebViewAdapterFactory.newWebViewAdapter(view));
        }
        if (!webViewApi.shouldOverrideUrlLoading(WebViewAdapterFactory
                .newWebViewAdapter(view), url)) {
            System.out.println("----webviewshouldOverrideUrlLoading-----" + url);
            activity.loadUrl(view, url);
        }
        // Always returns true, so the WebView never navigates by itself; URLs the monitoring API
        // does not claim are loaded by the activity's loadUrl.
        return true;
    }

}
