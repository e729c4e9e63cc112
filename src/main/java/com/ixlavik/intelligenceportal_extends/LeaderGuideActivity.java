/*
 * Shows the introduction pager and manages first-run state around it. With no "isagain" extra the
 * run counts as fresh: caches, databases, shared preferences and app storage folders are wiped
 * before the pages are built. With the extra, a top bar is shown whose back button records the
 * version code and closes. Three pages feed GuidePagerAdapter together with a RequestSender, and
 * its responses come back through onPostHandle. Response 37 either stores the login result and
 * routes to the home screen, or shows an error, and then requests update check 544; a 37 not from
 * the network falls back to loadLocal.
 */
package com.ixlavik.intelligenceportal_extends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.adapter4.GuidePagerAdapter;
import com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.CacheUtils;
import com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil;
import com.ixlavik.intelligenceportal.utils.gird.GridLaunchRouter;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LeaderGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private final int blnAutoLogin = 0;
    private final int spLoginout = 0;
    private final boolean isLoginGuest = false;
    private RequestSender httpManger;
    private ViewPager vp;
    private GuidePagerAdapter vpAdapter;
    private List<View> views;

    /**
     * One indicator per page, taken from the children of lin_dots; the disabled dot marks the
     * current page.
     */
    private ImageView[] dots;
    private int currentIndex;
    /**
     * Becomes "0" on a fresh run; any other non-empty value means the guide was reopened.
     */
    private String isagain;
    private LinearLayout lin_dots;
    private RelativeLayout btn_left;
    private RelativeLayout item_top;
    private ImageView image_top;
    private TextView text_title;
    private SharedPreferences sp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // Read before initViews because initViews branches on it.
        isagain = getIntent().getStringExtra("isagain");
        // Created before initViews because the adapter receives it.
        httpManger = new RequestSender(this, mHandler, this);
        sp = getSharedPreferences("spName", Context.MODE_PRIVATE);
        initViews();
        // Must follow initViews, since the dot array is sized from views.
        initDots();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(this);

        lin_dots = (LinearLayout) findViewById(R.id.lin_dots);
        btn_left = (RelativeLayout) findViewById(R.id.btn_left);
        item_top = (RelativeLayout) findViewById(R.id.item_top);
        image_top = (ImageView) findViewById(R.id.image_top);
        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText("介绍页面");
        text_title.setTextColor(getResources().getColor(R.color.color_new_city));
        // An empty or missing extra marks a first run, so all local data is removed and the app
        // starts with no earlier login or cache.
        if (TextUtils.isEmpty(isagain)) {
            isagain = "0";
            Context context = getApplicationContext();
            CacheUtils.deleteFilesIn(context.getCacheDir());
            // The external cache is only touched while external storage is mounted.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                CacheUtils.deleteFilesIn(context.getExternalCacheDir());
            }
            CacheUtils.deleteFilesIn(new File("/data/data/" + context.getPackageName() + "/databases"));
            // Clearing through the editor also empties the copy sp keeps in memory, which deleting
            // the prefs files alone would leave in place.
            sp.edit().clear().commit();
            CacheUtils.deleteFilesIn(new File("/data/data/" + context.getPackageName() + "/shared_prefs"));
            CacheUtils.clearAppFiles(context);
            String path = AppFileUtils.getIxlavikDir();
            CacheUtils.deleteFilesIn(new File(path));
            String p1 = AppFileUtils.getStorageRootPath() + "/InteligencePortal" + "/intel_image";
            CacheUtils.deleteFilesIn(new File(p1));
            String p2 = AppFileUtils.getStorageRootPath() + "/intel_image";
            CacheUtils.deleteFilesIn(new File(p2));
        } else {
            // A reopened guide swaps the top image for the title bar.
            image_top.setVisibility(View.GONE);
            item_top.setVisibility(View.VISIBLE);
        }
        // The pages are what_new_two, what_new_four, and then what_new_zero appended at the end,
        // so views holds three entries with index 0 being the "two" page.
        views = new ArrayList<View>();
        views.add(inflater.inflate(R.layout.what_new_two, null));
        // inflated and filled in, but not shown as a page
        View threeView = inflater.inflate(R.layout.what_new_three, null);
        views.add(inflater.inflate(R.layout.what_new_four, null));

        // Kept aside so its district-specific text and logo are filled in before it is added as
        // the last page.
        View freecomon = inflater.inflate(R.layout.what_new_zero, null);

        // Picks the strings and about logo by district: isGaoChun is tried first, then isPuKou,
        // and every other case uses the default resources.
        if (IpApplication.getInstance().isGaoChun()) {
            TextView mTextView1 = (TextView) views.get(0).findViewById(R.id.title_device);
            mTextView1.setText(R.string.guide_two_title_gaochun);
            TextView mTextView2 = (TextView) views.get(0).findViewById(R.id.types_city);
            mTextView2.setText(R.string.guide_two_city_gaochun);

            TextView mTextView3 = (TextView) threeView.findViewById(R.id.title_device);
            mTextView3.setText(R.string.guide_three_title_gaochun);
            TextView mTextView4 = (TextView) threeView.findViewById(R.id.traffic);
            mTextView4.setText(R.string.guide_three_traffic_gaochun);
            TextView unit_txt = (TextView) freecomon.findViewById(R.id.unit_txt);
            // The eight leading spaces indent the first line of the paragraph text.
            String unit_txt_string = "        " + getResources().getText(R.string.guide_zero_unit_gaochun);
            unit_txt.setText(unit_txt_string);
            TextView sunit_text = (TextView) freecomon.findViewById(R.id.sunit_text);
            String sunit_text_string = "        " + getResources().getText(R.string.guide_zero_sunit_gaochun);
            sunit_text.setText(sunit_text_string);
            ImageView about_icon = (ImageView) freecomon.findViewById(R.id.about_icon);
            about_icon.setImageResource(R.drawable.logo_about_gaochun);

        } else if (IpApplication.getInstance().isPuKou()) {
            TextView mTextView1 = (TextView) views.get(0).findViewById(R.id.title_device);
            mTextView1.setText(R.string.guide_two_title_pukou);
            TextView mTextView2 = (TextView) views.get(0).findViewById(R.id.types_city);
            mTextView2.setText(R.string.guide_two_city_pukou);

            TextView mTextView3 = (TextView) threeView.findViewById(R.id.title_device);
            mTextView3.setText(R.string.guide_three_title_pukou);

            TextView mTextView4 = (TextView) threeView.findViewById(R.id.traffic);
            mTextView4.setText(R.string.guide_three_traffic_pukou);
            TextView unit_txt = (TextView) freecomon.findViewById(R.id.unit_txt);
            String unit_txt_string = "        " + getResources().getText(R.string.guide_zero_unit_pukou);
            unit_txt.setText(unit_txt_string);
            TextView sunit_text = (TextView) freecomon.findViewById(R.id.sunit_text);
            String sunit_text_string = "        " + getResources().getText(R.string.guide_zero_sunit_pukou);
            sunit_text.setText(sunit_text_string);
            ImageView about_icon = (ImageView) freecomon.findViewById(R.id.about_icon);
            about_icon.setImageResource(R.drawable.logo_about_pukou);
        } else {
            TextView mTextView1 = (TextView) views.get(0).findViewById(R.id.title_device);
            mTextView1.setText(R.string.guide_two_title);
            TextView mTextView2 = (TextView) views.get(0).findViewById(R.id.types_city);
            mTextView2.setText(R.string.guide_two_city);

            TextView mTextView3 = (TextView) threeView.findViewById(R.id.title_device);
            mTextView3.setText(R.string.guide_three_title);
            TextView mTextView4 = (TextView) threeView.findViewById(R.id.traffic);
            mTextView4.setText(R.string.guide_three_traffic);
            TextView unit_txt = (TextView) freecomon.findViewById(R.id.unit_txt);
            String unit_txt_string = "        " + getResources().getText(R.string.guide_zero_unit);
            unit_txt.setText(unit_txt_string);
            TextView sunit_text = (TextView) freecomon.findViewById(R.id.sunit_text);
            String sunit_text_string = "        " + getResources().getText(R.string.guide_zero_sunit);
            sunit_text.setText(sunit_text_string);
            ImageView about_icon = (ImageView) freecomon.findViewById(R.id.about_icon);
            about_icon.setImageResource(R.drawable.logo_about);
        }
        views.add(freecomon);

        // The adapter gets isagain and the request sender, so pages can behave differently on a
        // first run and send requests.
        vpAdapter = new GuidePagerAdapter(views, this, httpManger, isagain);
        vp = (ViewPager) findViewById(R.id.viewpager);
        vp.setAdapter(vpAdapter);
        vp.setOnPageChangeListener(this);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // The running version code is stored as a string under "versionCode" in
                // first_pref.
                SharedPreferences shareDate = getSharedPreferences("first_pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = shareDate.edit();
                editor.putString("versionCode", IpApplication.versionCode + "");
                // commit writes synchronously, so the value is saved before finish.
                editor.commit();
                LeaderGuideActivity.this.finish();
            }
        });

    }

    /**
     * Expects lin_dots to hold at least views.size() ImageView children. A missing child comes
     * back null from getChildAt and fails at setEnabled. Every dot starts enabled, then dot 0 is
     * disabled to mark the first page.
     */
    private void initDots() {
        dots = new ImageView[views.size()];
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) lin_dots.getChildAt(i);
            dots[i].setEnabled(true);
        }
        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
    }

    private void setCurrentDot(int positon) {
        // Ignores positions outside 0..views.size()-1 and a repeat of the current one. Otherwise
        // it swaps the disabled dot: moving from 0 to 2 enables dot 0, disables dot 2 and sets
        // currentIndex to 2.
        if (positon < 0 || positon > views.size() - 1 || currentIndex == positon) {
            return;
        }
        dots[positon].setEnabled(false);
        dots[currentIndex].setEnabled(true);
        currentIndex = positon;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {

        // On the last page (index 2 of three), the dot row hides only on a first run ("0"). Any
        // other page shows the row again, so swiping back restores it.
        if (arg0 == dots.length - 1) {
            setCurrentDot(arg0);
            if ("0".equals(isagain)) {
                lin_dots.setVisibility(View.GONE);
            }

        } else {
            lin_dots.setVisibility(View.VISIBLE);
            setCurrentDot(arg0);
        }
    }

    @Override
    public void onPostHandle(int what, Object message, boolean fromNet, int flag) {
        super.onPostHandle(what, message, fromNet, flag);
        // Any open popup is dismissed before any response is handled.
        if (mPopupDialog != null && mPopupDialog.isShowing()) {
            mPopupDialog.dismiss();
        }
        if (fromNet) {
            switch (what) {

                case 37:
                    String retMessage = "";
                    JSONObject result = (JSONObject) message;
                    // resultFlag 1 is success and 2 to 5 map to specific messages. Any other value
                    // shows retMessage, or a generic text when it is empty; a missing flag reads
                    // as 0 and lands there.
                    int resultFlag = result.optInt("resultFlag");
                    retMessage = result.optString("retMessage");

                    if (resultFlag == 2) {
                        Toast.makeText(this, getResources().getString(R.string.login_user_not), Toast.LENGTH_LONG).show();
                    } else if (resultFlag == 3) {
                        Toast.makeText(this, getResources().getString(R.string.login_register_fail),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag == 4) {
                        Toast.makeText(this, getResources().getString(R.string.login_not_activated),
                                Toast.LENGTH_LONG).show();
                    } else if (resultFlag == 5) {
                        Toast.makeText(this, getResources().getString(R.string.login_system_error), Toast.LENGTH_LONG)
                                .show();
                    } else if (resultFlag == 1) {
                        // Success path: it saves realNameState, sets application state and the
                        // token pair, then routes to the home screen.
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("realNameState", result.optString("realNameState"));
                        edit.commit();
                        IpApplication.getInstance().setIsRoleAuth(result.optString("isRoleAuth"));
                        IpApplication.getInstance().setRealNameState(result.optString("realNameState"));
                        IpApplication.getInstance().setHasLianTong(result.optString("hasLianTong"));
                        IpApplication.getInstance().setCurTokenStatus(IpApplication.TokenStatus_NO);

                        NetEncryptUtil.setToken2(result.optString("token"), result.optString("encryptToken"));
                        IpApplication.getInstance().setSqured(result.optString("squred"));
                        // The prefs file name uses the current session login name, which this
                        // branch does not set. It ends up as "setting_date_" followed by whatever
                        // name was set earlier.
                        SharedPreferences settings = getSharedPreferences("setting_date_"
                                + IpApplication.getInstance().getSessionLoginName(), 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("gridpassword", IpApplication.getInstance().getSqured());
                        editor.commit();

                        IpApplication.MY_NICKNAME = result.optString("userName");
                        IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);

                        Context context = getApplicationContext();
                        String realNameState = IpApplication.getInstance().getRealNameState();
                        IpApplication.getInstance().getUserIdState();
                        boolean showVideo = false;
                        boolean showWeb = false;
                        // showVideo and showWeb are always false here, so the router decides from
                        // realNameState.
                        Intent intent = GridLaunchRouter.resolveLaunchIntent(context, realNameState, showVideo, showWeb);

                        RegisterPrefs.flagX = true;
                        RegisterPrefs.typeQ = RegisterPrefs.typeR;
                        startActivity(intent);
                        DataSyncManager.getInstance().reloadAll();
                        IpApplication.getInstance().startXmppService();
                        // The home activity is started before this one finishes.
                        LeaderGuideActivity.this.finish();
                    } else {
                        // A null or empty retMessage falls back to the generic login_other text.
                        if (retMessage == null || retMessage.equals("")) {
                            Toast.makeText(this, getResources().getString(R.string.login_other), Toast.LENGTH_LONG)
                                    .show();
                        } else
                            Toast.makeText(this, retMessage, Toast.LENGTH_LONG).show();
                    }
                    // 升级检查
                    new RequestSender(this, mHandler).sendEncryptedRequest(544, null);
                    // These follow-ups run after every network 37, on success or failure, even
                    // after finish() has been called. Requests 4114 and 1024 go out with an empty
                    // parameter map, each through its own RequestSender.
                    DataSyncManager.getInstance().reloadAll();
                    HashMap<String, String> autoLoginPara = new HashMap<String, String>();
                    RequestSender requestSender = null;
                    requestSender = new RequestSender(this, mHandler);
                    requestSender.sendRequest(4114, autoLoginPara, true);
                    requestSender = new RequestSender(this, mHandler);
                    requestSender.sendRequest(1024, autoLoginPara, true);
                    break;

                case 544:
                    JSONObject jsonObject = (JSONObject) message;
                    String downloadpath = jsonObject.optString("downloadpath");
                    // optDouble gives NaN for a missing curVersion. NaN fails the comparison
                    // below, so the else branch runs.
                    double curVersion = jsonObject.optDouble("curVersion");
                    IpApplication.serverVersionCode = curVersion;
                    String remark = jsonObject.optString("remark");

                    String versionName = jsonObject.optString("versionName");
                    String upgradeFlag = jsonObject.optString("upgradeFlag");

                    // For example, versionCode 5 against curVersion 6.0 opens the update dialog
                    // with the download details. Equal values instead reset "loginout" to 0 in sp.
                    if (IpApplication.versionCode < curVersion) {
                        Intent intent = new Intent(this, UpdDialogActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("remark", remark);
                        intent.putExtra("url", downloadpath);
                        intent.putExtra("upgradeFlag", upgradeFlag);
                        intent.putExtra("versionName", versionName);
                        startActivity(intent);
                    } else {
                        sp.edit().putInt("loginout", 0).commit();
                    }
                    break;

                default:
                    break;
            }
        } else {
            // When a 37 response did not come from the network, the app enters from saved or guest
            // data and still asks for the update check.
            switch (what) {
                case 37:
                    DataSyncManager.getInstance().reloadAll();
                    loadLocal();
                    //升级
                    new RequestSender(this, mHandler).sendEncryptedRequest(544, null);
                    break;

                case 544:
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * 使用本地保存的登录信息(或游客信息)进入首页
     */
    private void loadLocal() {

        // A non-empty saved loginName decides the path. If present, the token, random, login name
        // and real-name state are restored from sp. Otherwise a fixed guest identity is used, with
        // login name and user id "0000" and real-name state "2". Both paths then route by
        // realNameState, set the same RegisterPrefs flags as the online path, start the XMPP
        // service and close.
        DataSyncManager.getInstance().reloadAll();
        if (!sp.getString("loginName", "").equals("")) {
            IpApplication.getInstance().setSessionToken(sp.getString("sessionToken", ""));
            IpApplication.getInstance().setSessionRandom(sp.getString("sessionRandom", ""));
            IpApplication.getInstance().setSessionLoginName(sp.getString("loginName", ""));
            IpApplication.getInstance().setRealNameState(sp.getString("realNameState", ""));

            // The nickname is taken from the saved loginName.
            IpApplication.MY_NICKNAME = sp.getString("loginName", "");
            IpApplication.getInstance().setUserName(IpApplication.MY_NICKNAME);


        } else {
            IpApplication.getInstance().setSessionToken("YOUR_GUEST_SESSION_TOKEN");
            IpApplication.getInstance().setSessionRandom("YOUR_GUEST_SESSION_RANDOM");
            IpApplication.getInstance().setSessionLoginName("0000");
            IpApplication.getInstance().setRealNameState("2");
            IpApplication.getInstance().setUserId("0000");
        }

        Context context = getApplicationContext();
        String realNameState = IpApplication.getInstance().getRealNameState();
        IpApplication.getInstance().getUserIdState();
        boolean showVideo = false;
        boolean showWeb = false;
        Intent intent = GridLaunchRouter.resolveLaunchIntent(context, realNameState, showVideo, showWeb);
        RegisterPrefs.flagX = true;
        RegisterPrefs.typeQ = RegisterPrefs.typeR;
        startActivity(intent);
        IpApplication.getInstance().startXmppService();
        LeaderGuideActivity.this.finish();
    }
}
