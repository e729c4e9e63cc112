/*
 * Shows the bills page, whose URL comes from AppConfig. Cookies for that URL are always synced
 * before it loads, and the title is fixed to "账单" once loading finishes.
 */
package com.mivaro.epafusion.h5;

import android.webkit.WebView;

import com.mivaro.epafusion.base.EPAPluginH5BaseActivity;
import com.mivaro.epafusion.cookie.AppConfig;
import com.mivaro.epafusion.cookie.CookieSyncUtils;
import com.mivaro.mobile.epa.kits.utils.LogUtils;

public class MyBillsActivity extends EPAPluginH5BaseActivity {


    @Override
    public String getStartUrl() {
        String url = AppConfig.getInstance().getBillUrl();
        // The URL is logged at error level each time the start URL is requested.
        LogUtils.e("url",url);
        return url;
    }

    @Override
    public void setupPage() {
        CookieSyncUtils.syncCookies(hostActivity, getStartUrl());
        webView.loadUrl(getStartUrl());
    }

    @Override
    public void onPageLoaded() {
        super.onPageLoaded();
        titleBar.setTitleText("账单");
    }

    @Override
    public boolean handleUrlOverride(WebView view, String url) {
        // Returning false leaves every navigation to the WebView's default handling.
        return false;
    }
}
