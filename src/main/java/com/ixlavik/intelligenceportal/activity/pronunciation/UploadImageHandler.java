/*
 * Handler that, on what 0, passes the message's string object to the page's uploadImgOver
 * JavaScript function; it ignores all other message codes.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Handler;
import android.os.Message;

class UploadImageHandler extends Handler {
    
    final MoudleWebActivity activity;
    
    UploadImageHandler(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            activity.webView.loadUrl("javascript:uploadImgOver('" + (String) msg.obj + "')");
        }
    }

}
