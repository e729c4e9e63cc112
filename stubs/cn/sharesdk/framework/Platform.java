/* Stand-in for ShareSDK's Platform (vendor share SDK): no account is authorised and nothing leaves the device,
 * so every share reports onError to its listener, from a background thread as the SDK does; the last share's
 * parameters are kept. */
package cn.sharesdk.framework;

import android.content.Context;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_SHARE = 9;

    /** What the last share carried (it leaves the device nowhere). */
    public static volatile ShareParams lastShared;

    private final Context context;
    private final String name;
    private PlatformActionListener listener;

    public Platform(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        lastShared = params;
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                l.onError(Platform.this, ACTION_SHARE,
                        new IllegalStateException(name + ": no authorised account to share with"));
            }
        }).start();
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String url;
        public String imageUrl;
        public int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
