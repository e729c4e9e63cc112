/*
 * Title callback for the web view. A non-empty received title makes it show the stack's stored
 * title for that view, while an empty one falls back to the activity's default title.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.webkit.WebView;

import com.ixlavik.intelligenceportal.utils.WebViewManager;

class WebTitleListener implements WebViewManager.WebViewMarker {
    
    final MoudleWebActivity activity;
    
    WebTitleListener(MoudleWebActivity activity) {

        this.activity = activity;
    }

    public void onReceiveTitle(WebView view, String loadTitle) {
        if (!"".equals(loadTitle)) {
            String orTitle = activity.stack.getTitle(view);
            activity.textTitle.setText("" + orTitle);
        } else {
            activity.textTitle.setText("" + activity.title);
        }
    }

}
