/*
 * An activity that receives WeChat callbacks through ShareSDK's WechatHandlerActivity. A message
 * request from WeChat relaunches this app. A show-message request carrying app extension content
 * displays its extInfo as a toast and logs it.
 */
package com.ixlavik.intelligenceportal.wxapi;

import android.content.Intent;
import android.widget.Toast;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.ixlavik.intelligenceportal.utils.LogUtil;

public class WXEntryActivity extends WechatHandlerActivity {
    
    @Override
    public void onGetMessageFromWXReq(WXMediaMessage msg) {
        // Uses the package's own launcher intent, so the app opens at its main entry screen.
        Intent iLaunchMyself = getPackageManager().getLaunchIntentForPackage(getPackageName());
        startActivity(iLaunchMyself);
    }
    
    @Override
    public void onShowMessageFromWXReq(WXMediaMessage msg) {
        // Requests without a WXAppExtendObject are ignored silently.
        if (msg != null && msg.mediaObject != null && (msg.mediaObject instanceof WXAppExtendObject)) {
            WXAppExtendObject obj = (WXAppExtendObject)msg.mediaObject;
            Toast.makeText(this, obj.extInfo, Toast.LENGTH_SHORT).show();
            LogUtil.debug("obj.extInfo", obj.extInfo);
        }
    }
    
}
