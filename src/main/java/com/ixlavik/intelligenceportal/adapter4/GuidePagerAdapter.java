/*
 * Pages a fixed list of guide views through a ViewPager, adding and removing each view by its
 * position. The last page's start_taste button is shown only when tasteFlag is "0" or empty.
 * Tapping it stores the app versionCode in the "first_pref" preferences. It then opens
 * LoginActivity or sets up a guest session and opens the screen GridLaunchRouter picks, depending
 * on blnAutoLogin in the "spName" preferences. The adapter keeps no pager state across saves.
 */
package com.ixlavik.intelligenceportal.adapter4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.login.LoginActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GuidePagerAdapter extends PagerAdapter {
    private final List<View> pages;
    private final BaseActivity activity;
    private final RequestSender apiClient;
    private int selectedIndex = 0;
    private String tasteFlag;
    private final SharedPreferences prefs;

    public GuidePagerAdapter(List<View> pages, BaseActivity activity, RequestSender apiClient, String tasteFlag) {
        this.pages = pages;
        this.activity = activity;
        this.apiClient = apiClient;
        this.tasteFlag = tasteFlag;
        // Read only when the start button is tapped, so the current blnAutoLogin value is used at
        // that moment.
        prefs = activity.getSharedPreferences("spName", Context.MODE_PRIVATE);
    }

    /**
     * Only detaches the view from the pager; the list keeps it, so the same page can be added
     * again later.
     */
    @Override
    public final void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager)arg0).removeView(pages.get(arg1));
    }

    @Override
    public final void finishUpdate(View arg0) {}

    @Override
    public final int getCount() {
        return pages!=null?pages.size():0;
    }
    
    @Override
    public final Object instantiateItem(View arg0, int arg1) {
        // The page view itself is returned as the key, which isViewFromObject matches by identity.
        View view = pages.get(arg1);
        ((ViewPager)arg0).addView(pages.get(arg1), 0);
        // The page is added before this check, so the lookup on the pager can reach the last
        // page's button.
        if(arg1 == pages.size()-1){
            Button btn = (Button)arg0.findViewById(R.id.start_taste);
            // Example: a null flag, "" and "0" show the button, while "1" hides it.
            if("0".equals(this.tasteFlag) || TextUtils.isEmpty(this.tasteFlag)){
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        SharedPreferences sp = activity.getSharedPreferences("first_pref", Context.MODE_PRIVATE);
                        Editor editor = sp.edit();
                        editor.putString("versionCode", IpApplication.versionCode + "");
                        // commit writes synchronously, so the version code is stored before any
                        // screen is started.
                        editor.commit();
                        
                        // 0 means auto login is off: go to the login screen, otherwise enter as guest
                        if(prefs.getInt("blnAutoLogin", -1) != 0){
                            // An absent blnAutoLogin key reads as -1, which also takes this guest
                            // path.
                            Map<String, String> params = new HashMap<String, String>();
                            IpApplication.getInstance().setLoginName("0000");
                            IpApplication.getInstance().setUserId("0000");
                            params.put("password", "guest");
                            // Sent after the login name and user id are set to "0000" and before
                            // the session fields below are filled.
                            apiClient.sendEncryptedRequest(514, params);
                            
                            IpApplication.getInstance().setSessionToken("YOUR_SESSION_TOKEN");
                            IpApplication.getInstance().setSessionRandom("YOUR_SESSION_RANDOM");
                            IpApplication.getInstance().setSessionLoginName("0000");
                            IpApplication.getInstance().setRealNameState("2");
                            IpApplication.getInstance().setUserId("0000");
                            Context context = activity.getApplicationContext();
                            // Read back after setRealNameState("2"), so the launch intent is
                            // resolved with that state.
                            String realNameState = IpApplication.getInstance().getRealNameState();
                            IpApplication.getInstance().loadUserId();
                            Intent intent = GridLaunchRouter.resolveLaunchIntent(context, realNameState, false, false);
                            RegisterPrefs.flagX = true;
                            RegisterPrefs.typeQ = RegisterPrefs.typeR;
                            activity.startActivity(intent);
                            // The data reload and the XMPP service start happen only after the
                            // next screen has been requested.
                            DataSyncManager.getInstance().reloadAll();
                            IpApplication.getInstance().startXmppService();
                        }else{
                            Intent intent = new Intent(activity, LoginActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
            }else{
                btn.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public final boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public final void restoreState(Parcelable arg0, ClassLoader arg1) {}

    @Override
    public final Parcelable saveState() {
        return null;
    }

    @Override
    public final void startUpdate(View arg0) {}

}
