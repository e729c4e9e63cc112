/*
 * Activity message handler. On what 0 it requests share score when the real-name state is "0", on
 * what 3 it toasts an upload failure, and on what 2 it passes the path in obj to the page's
 * uploadImgOver. It ignores other codes.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.ixlavik.intelligenceportal.IpApplication;

class WebActivityHandler extends Handler {
    
    final MoudleWebActivity activity;
    
    WebActivityHandler(MoudleWebActivity activity) {

        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // 分享加分
            if ("0".equals(IpApplication.getInstance().getRealNameState())) {

                activity.sendAddShareScore();
            }
            break;
        case 3:
            Toast.makeText(activity, "图片上传失败", Toast.LENGTH_SHORT).show();
            break;
        case 2:
            // obj must be a String here, or the cast throws.
            String path = (String) msg.obj;  
            activity.webView.loadUrl("javascript:uploadImgOver('" + path + "')");

            break;
        }
    }

}
