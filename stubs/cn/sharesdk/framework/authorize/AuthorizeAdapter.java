/* Stand-in for ShareSDK's authorisation-page adapter (vendor share SDK): the page that hosts it builds its
 * title bar with setActivity, then calls onCreate/onDestroy. */
package cn.sharesdk.framework.authorize;

import android.app.Activity;

import cn.sharesdk.framework.TitleLayout;

public class AuthorizeAdapter {
    private Activity activity;
    private TitleLayout titleLayout;

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.titleLayout = new TitleLayout(activity);
    }

    public Activity getActivity() {
        return activity;
    }

    public TitleLayout getTitleLayout() {
        return titleLayout;
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
