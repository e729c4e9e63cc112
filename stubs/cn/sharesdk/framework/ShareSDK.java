/* Stand-in for ShareSDK's entry class (vendor share SDK): hands out platforms by name; see Platform. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

public final class ShareSDK {
    private static Context appContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (name == null) {
            return null;
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(context);
        }
        if (TencentWeibo.NAME.equals(name)) {
            return new TencentWeibo(context);
        }
        return new Platform(context, name);
    }

    public static Platform getPlatform(String name) {
        return getPlatform(appContext, name);
    }
}
