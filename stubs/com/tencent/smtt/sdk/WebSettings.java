// Stand-in for the Tencent X5 web core (vendor SDK): the settings of a WebView, handed on to the
// system WebView's (called members only).
package com.tencent.smtt.sdk;

public class WebSettings {

    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) {
        this.s = s;
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean b) {
        s.setJavaScriptCanOpenWindowsAutomatically(b);
    }

    public void setSupportMultipleWindows(boolean b) {
        s.setSupportMultipleWindows(b);
    }

    public void setJavaScriptEnabled(boolean b) {
        s.setJavaScriptEnabled(b);
    }

    public void setDatabaseEnabled(boolean b) {
        s.setDatabaseEnabled(b);
    }

    /** The system WebView keeps its own geolocation database. */
    public void setGeolocationDatabasePath(String path) {
    }

    public void setGeolocationEnabled(boolean b) {
        s.setGeolocationEnabled(b);
    }

    public void setDomStorageEnabled(boolean b) {
        s.setDomStorageEnabled(b);
    }

    public void setAllowFileAccess(boolean b) {
        s.setAllowFileAccess(b);
    }

    public void setUseWideViewPort(boolean b) {
        s.setUseWideViewPort(b);
    }

    public void setLoadWithOverviewMode(boolean b) {
        s.setLoadWithOverviewMode(b);
    }

    public void setBuiltInZoomControls(boolean b) {
        s.setBuiltInZoomControls(b);
    }

    public void setSupportZoom(boolean b) {
        s.setSupportZoom(b);
    }

    public void setUserAgentString(String ua) {
        s.setUserAgentString(ua);
    }
}
