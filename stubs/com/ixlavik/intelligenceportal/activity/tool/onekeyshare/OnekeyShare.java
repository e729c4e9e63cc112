/* Stand-in for ShareSDK's one-key share panel (vendor share SDK sample code, normally copied into the app):
 * keeps what the caller sets and shares it to the first platform not hidden: to the platform's client app when
 * one on this phone takes a share (ACTION_SEND), else through the ShareSDK stand-in platform; only a completed
 * share reaches the caller's handler (what 0, obj "1"). */
package com.ixlavik.intelligenceportal.activity.tool.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    /** The platform the stand-in panel offers once the hidden ones are taken out. */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo", "TencentWeibo"};

    /** The client apps the client-side platforms hand a share to. */
    private static final HashMap<String, String> CLIENTS = new HashMap<String, String>();

    static {
        CLIENTS.put("Wechat", "com.tencent.mm");
        CLIENTS.put("WechatMoments", "com.tencent.mm");
        CLIENTS.put("QQ", "com.tencent.mobileqq");
    }

    private final Handler handler;
    private final List<String> hidden = new ArrayList<String>();
    private final Platform.ShareParams params = new Platform.ShareParams();
    private boolean shouldCallback = true;
    /** With a platform set, the share goes straight to it, no panel. */
    private String platform;

    public OnekeyShare(Handler handler) {
        this.handler = handler;
    }

    /** No handler: nothing is reported back. */
    public OnekeyShare() {
        this(null);
    }

    public void setLatitude(float latitude) {
    }

    public void setLongitude(float longitude) {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setNotification(int icon, String title) {
    }

    public void setAddress(String address) {
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void addHiddenPlatform(String name) {
        hidden.add(name);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
    }

    public void setImageData(Bitmap bitmap) {
    }

    public void setUrl(String url) {
        params.setUrl(url);
        params.setShareType(Platform.SHARE_WEBPAGE);
    }

    public void setSilent(boolean silent) {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setShouldCallback(boolean shouldCallback) {
        this.shouldCallback = shouldCallback;
    }

    public void show(Context context) {
        for (String name : platform != null ? new String[] {platform} : PLATFORMS) {
            if (hidden.contains(name)) {
                continue;
            }
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(CLIENTS.get(name))
                    .putExtra(Intent.EXTRA_SUBJECT, params.title)
                    .putExtra(Intent.EXTRA_TEXT, params.url != null ? params.text + "\n" + params.url : params.text)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (CLIENTS.containsKey(name) && context.getPackageManager().resolveActivity(send, 0) != null) {
                context.startActivity(send);
                if (shouldCallback && handler != null) {
                    handler.sendMessage(Message.obtain(handler, 0, "1"));
                }
                return;
            }
            Platform platform = ShareSDK.getPlatform(context, name);
            platform.setPlatformActionListener(new PlatformActionListener() {
                public void onComplete(Platform p, int action, HashMap<String, Object> result) {
                    if (shouldCallback && handler != null) {
                        handler.sendMessage(Message.obtain(handler, 0, "1"));
                    }
                }

                public void onError(Platform p, int action, Throwable throwable) {
                }

                public void onCancel(Platform p, int action) {
                }
            });
            platform.share(params);
            return;
        }
    }
}
