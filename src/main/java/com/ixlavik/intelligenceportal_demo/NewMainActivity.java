package com.ixlavik.intelligenceportal_demo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationUtil;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebFragment;
import com.ixlavik.intelligenceportal.common.RegisterPrefs;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.login.LoginUtils;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.step.StepServiceManager;
import com.ixlavik.intelligenceportal.step.UserPresentReceiver;
import com.ixlavik.intelligenceportal.utils.VoiceManager;
import com.ixlavik.intelligenceportal.utils.VoiceSynthesizer;
import com.ixlavik.intelligenceportal.utils.CrashLogger;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.utils.plug.PluginManager2;
import com.ixlavik.intelligenceportal.utils.push.ModuleLauncher;
import com.ixlavik.intelligenceportal.utils.viewpage.CustomViewPager;
import com.ixlavik.intelligenceportal.view.TransparentProgressDialog;
import com.ixlavik.intelligenceportal.view.elecsocialcard.SocialCard;
import com.ixlavik.intelligenceportal_demo.adapter.FragmentListPagerAdapter;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_extends.GzqInterface;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;
import com.ixlavik.zxing.client.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewMainActivity extends BaseActivity implements View.OnClickListener {
    private PowerManager.WakeLock wakeLock;
    UserPresentReceiver userPresentReceiver;
    /* 工作圈红点 */
    private ImageView workDot;
    /* 城市红点 */
    private ImageView cityDot;
    /* 我的红点 */
    private ImageView myDot;
    /* 创客红点 */
    private ImageView markerDot;
    /**
     * 城市信息
     */
    private RelativeLayout relateNewCity;

    private ImageView imgNewCity;

    private TextView textCity;

    private RelativeLayout relateNewMy;

    private ImageView imgNewMy;

    private TextView textMy;

    private RelativeLayout relateNewWork;

    private ImageView imgNewWork;

    private TextView textWork;

    private RelativeLayout relateNewMaker;

    private ImageView imgNewMaker;

    private TextView textMaker;

    /* 工作圈: the chat module's session list */
    private View frameWork;

    private ImageView newMainCenter;
    /**
     * viewPage
     */
    private CustomViewPager viewPager;
    private FragmentManager fragmentManager; // for fragment manager
    private ArrayList<Fragment> fragments; // for fragments used
    private FragmentListPagerAdapter pagerAdapter;
    private long lastBackPressTime;
    private int currentTab = 0;
    private int unselectedColor;
    private int selectedColor;
    private RelativeLayout relateBottom;
    private int installedPackageCount;
    private static NewMainActivity instance = null;

    public static NewMainActivity getInstance() {
        return instance;
    }

    private boolean firstResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (IpApplication.getInstance().isDevelop()) {
            setContentView(R.layout.new_main);
        } else {
            setContentView(R.layout.new_main_gaochun);
        }

        workDot = (ImageView) findViewById(R.id.workdot);
        myDot = (ImageView) findViewById(R.id.mydot);
        cityDot = (ImageView) findViewById(R.id.citydot);
        markerDot = (ImageView) findViewById(R.id.markerdot);

        instance = this;

        fragmentManager = getSupportFragmentManager();
        unselectedColor = this.getResources().getColor(R.color.new_main_bottom_gray);
        selectedColor = this.getResources().getColor(R.color.new_main_bottom_green);
        relateNewCity = (RelativeLayout) findViewById(R.id.relateNewCity);
        imgNewCity = (ImageView) findViewById(R.id.imgNewCity);
        textCity = (TextView) findViewById(R.id.textCity);

        relateNewMy = (RelativeLayout) findViewById(R.id.relateNewMy);
        imgNewMy = (ImageView) findViewById(R.id.imgNewMy);
        textMy = (TextView) findViewById(R.id.textMy);

        relateNewWork = (RelativeLayout) findViewById(R.id.relateNewWork);
        imgNewWork = (ImageView) findViewById(R.id.imgNewWork);
        textWork = (TextView) findViewById(R.id.textWork);

        relateNewMaker = (RelativeLayout) findViewById(R.id.relateNewMaker);
        imgNewMaker = (ImageView) findViewById(R.id.imgNewMaker);
        textMaker = (TextView) findViewById(R.id.textMaker);

        newMainCenter = (ImageView) findViewById(R.id.newMainCenter);

        relateBottom = (RelativeLayout) findViewById(R.id.relateBottom);
        viewPager = (CustomViewPager) findViewById(R.id.viewpagerMain);
        frameWork = findViewById(R.id.frameWork);
        fragmentManager.beginTransaction().add(R.id.frameWork, GzqInterface.gzqMainActivityGetFragment()).commit();
        showWorkTab(false);
        viewPager.setCurrentItem(1, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                if (pos == 0) {
                    selectCityTab();
                } else if (pos == 1) {
                    selectMyTab();
                } else if (pos == 2) {
                    selectMakerTab();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        fragments = new ArrayList<Fragment>();
        fragments.add(NewCityFragment.newInstance());
        fragments.add(NewMyFragment.newInstance());
        addModuleFragment();
        pagerAdapter = new FragmentListPagerAdapter(fragmentManager, fragments);
        viewPager.setAdapter(pagerAdapter);

        relateNewCity.setOnClickListener(this);
        relateNewMy.setOnClickListener(this);

        if (IpApplication.getInstance().isDevelop()) {
            relateNewWork.setOnClickListener(this);
            relateNewMaker.setOnClickListener(this);
        }

        newMainCenter.setOnClickListener(this);
        // 语音初始化
        VoiceManager.init(this);
        VoiceSynthesizer.init(this); // the module dispatcher leaves the channel keys there, as on the older home

        installedPackageCount = IpApplication.pm.getInstalledPackages(0).size();

        // 保持CPU运行
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "main");
            wakeLock.acquire();
        }
        // 计步服务
        new StepServiceManager(this).ensureServiceRunning();
        if (IpApplication.getInstance().getNewVersionObj() != null) {
            openUpdateDialog(this, IpApplication.getInstance().getNewVersionObj());
        }
        // 注册屏幕开关广播
        userPresentReceiver = new UserPresentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(userPresentReceiver, filter);

        mPopupDialog = new TransparentProgressDialog(this);
        mPopupDialog.setCancelable(true);
        mPopupDialog.setCanceledOnTouchOutside(false);
        mPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (currentTask != null) currentTask.cancel(true);
                mPopupDialog.dismiss();
            }
        });
        // the tabs' dots follow IpApplication.updateTabUnreadCount
        IpApplication.getInstance().setmMainActivtyHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                updateUnreadDots();
            }
        });
        GzqInterface.gzqMainActivityOnCreate();
    }

    /** The work tab's session list stands in place of the pager while shown; the chat module is told. */
    final void showWorkTab(boolean show) {
        frameWork.setVisibility(show ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(show ? View.GONE : View.VISIBLE);
        GzqInterface.gzqMainActivitySwitchTab(show);
    }

    final void selectWorkTab() {
        currentTab = 3;
        showWorkTab(true);
        imgNewCity.setBackgroundResource(R.drawable.new_city);
        textCity.setTextColor(unselectedColor);

        imgNewMy.setBackgroundResource(R.drawable.new_my);
        textMy.setTextColor(unselectedColor);

        if (IpApplication.getInstance().isDevelop()) {
            textWork.setTextColor(selectedColor);

            imgNewMaker.setBackgroundResource(R.drawable.new_maker);
            textMaker.setTextColor(unselectedColor);
        }
    }

    final void selectCityTab() {
        currentTab = 0;
        showWorkTab(false);
        viewPager.setCurrentItem(0, false);
        imgNewCity.setBackgroundResource(R.drawable.new_city1);
        textCity.setTextColor(selectedColor);

        imgNewMy.setBackgroundResource(R.drawable.new_my);
        textMy.setTextColor(unselectedColor);

        if (IpApplication.getInstance().isDevelop()) {
            imgNewWork.setBackgroundResource(R.drawable.new_work);
            textWork.setTextColor(unselectedColor);

            imgNewMaker.setBackgroundResource(R.drawable.new_maker);
            textMaker.setTextColor(unselectedColor);
        }
    }

    final void selectMyTab() {
        currentTab = 1;
        showWorkTab(false);
        viewPager.setCurrentItem(1, false);
        imgNewCity.setBackgroundResource(R.drawable.new_city);
        textCity.setTextColor(unselectedColor);

        imgNewMy.setBackgroundResource(R.drawable.new_my1);
        textMy.setTextColor(selectedColor);

        if (IpApplication.getInstance().isDevelop()) {
            imgNewWork.setBackgroundResource(R.drawable.new_work);
            textWork.setTextColor(unselectedColor);

            imgNewMaker.setBackgroundResource(R.drawable.new_maker);
            textMaker.setTextColor(unselectedColor);
        }
    }

    final void selectMakerTab() {
        if (pagerAdapter.getCount() > 2) {
            currentTab = 2;
            showWorkTab(false);
            viewPager.setCurrentItem(2, false);

            imgNewCity.setBackgroundResource(R.drawable.new_city);
            textCity.setTextColor(unselectedColor);
            imgNewMy.setBackgroundResource(R.drawable.new_my);
            textMy.setTextColor(unselectedColor);

            imgNewWork.setBackgroundResource(R.drawable.new_work);
            textWork.setTextColor(unselectedColor);

            imgNewMaker.setBackgroundResource(R.drawable.new_maker1);
            textMaker.setTextColor(selectedColor);
        }
    }

    @Override
    public void onDestroy() {
        System.out.println("--onDestory--");
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
            userPresentReceiver = null;
        }
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        GzqInterface.gzqMainActivityOnDestroy();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        switch (v.getId()) {
        case R.id.relateNewCity:
            if (currentTab != 0) {
                selectCityTab();
            }
            break;
        case R.id.relateNewMy:
            if (currentTab != 1) {
                selectMyTab();
            }
            break;
        case R.id.relateNewWork:
            String realNameStatus = IpApplication.getInstance().getRealNameState();
            if ("2".equals(realNameStatus)) {
                IpApplication.getInstance().setAdModuleKey("cs_gzq");
                LoginUtils.loginIntent(NewMainActivity.this);
            } else {
                ModuleLauncher.getInstance().openModule(this, "cs_gzq", R.id.relateNewWork);
            }
            break;
        case R.id.relateNewMaker:
            if (currentTab != 2) {
                selectMakerTab();
            }

            break;
        case R.id.newMainCenter:
            RegisterPrefs.flagZ = false;
            Intent captureIntent = new Intent(NewMainActivity.this, CaptureActivity.class);
            captureIntent.putExtra("title", "扫一扫");
            captureIntent.putExtra("description", "将二维码放框内，即可自动扫描");
            captureIntent.putExtra("textcolor", this.getResources().getColor(R.color.color_new_tool));
            String citycardjson = PreferenceStore.getInstance(NewMainActivity.this).getString("cityzencard");
            // ----扫一扫跳转实名登录
            captureIntent.putExtra("realnamestate", IpApplication.getInstance().getRealNameState());
            try {
                JSONObject cityJson = new JSONObject(citycardjson);
                // ----cardcode为0表示有市民卡; 为1表示没有市民卡
                String cardcode = cityJson.optString("cardcode");
                // -----市民卡背面图片
                String photofrompersonal = cityJson.optString("citycardPhoto");
                // -----用户自定义银行卡图片
                String userDefinedPhoto = cityJson.optString("bankImage");
                if (userDefinedPhoto != null && !userDefinedPhoto.equals("")) {
                    SocialCard.preloadImage(userDefinedPhoto);
                }
                if (photofrompersonal != null && !photofrompersonal.equals("")) {
                    SocialCard.preloadImage(photofrompersonal);
                }
                // ----如果用户有市民卡
                if ("0".equals(cardcode)) {
                    captureIntent.putExtra("hascitycard", true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if ("0".equals(IpApplication.getInstance().getRealNameState())) {
                captureIntent.putExtra("tabindex", 1);
            }
            startActivityForResult(captureIntent, 1234);
            break;
        default:
            break;
        }
    }

    final void addModuleFragment() {
        if (IpApplication.getInstance().isDevelop()) {
            // 创客监听获取
            if (IpApplication.getInstance().configMap.isEmpty()) {
                checkUpdateAppByAllQueryConfig();
            }
            if (fragments.size() <= 2) {
                if (IpApplication.getInstance().configMap.containsKey("chuangke_key") && IpApplication.getInstance().configMap.get("chuangke_key") != null) {
                    String markerKey = IpApplication.getInstance().configMap.get("chuangke_key").getValue();
                    CityModuleEntity markerEntity = IpApplication.getInstance().getModule(markerKey);
                    if (markerEntity != null) {
                        fragments.add(MoudleWebFragment.newInstance(markerEntity.getMOUDLEURL(), markerEntity.getVALUE(), markerKey, false, false));
                        if (null != pagerAdapter) {
                            pagerAdapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // tabId
        String tabId = getIntent().getStringExtra("tabid");
        if (tabId != null && !tabId.equals("")) {
            IpApplication.getInstance().setTabId(tabId);
        }

        // a chat notification's session: its notice is cleared and the work tab shows the sessions,
        // applied on resume (applyPendingTab), also for the intent that creates this home
        GzqInterface.gzqMainActivityOnNewIntent(intent, this, new Runnable() {
            @Override
            public void run() {
                IpApplication.getInstance().setTabId("3");
            }
        });
    }

    public final void updateUnreadDots() {
        if (IpApplication.getInstance().isDevelop()) {
            if (IpApplication.getInstance().getUnReadCount("cs_gzq") > 0) {
                workDot.setVisibility(View.VISIBLE);
            } else {
                workDot.setVisibility(View.INVISIBLE);
            }
            // 创客监听获取
            if (IpApplication.getInstance().configMap.containsKey("chuangke_key") && IpApplication.getInstance().configMap.get("chuangke_key") != null) {
                String markerKey = IpApplication.getInstance().configMap.get("chuangke_key").getValue();
                if (IpApplication.getInstance().getUnReadCount(markerKey) > 0) {
                    markerDot.setVisibility(View.VISIBLE);
                } else {
                    markerDot.setVisibility(View.INVISIBLE);
                }
            }
        }
        if (IpApplication.getInstance().getUnReadCount("city") > 0) {
            cityDot.setVisibility(View.VISIBLE);
        } else {
            cityDot.setVisibility(View.INVISIBLE);
        }
        if (IpApplication.getInstance().getUnReadCount("home") > 0) {
            myDot.setVisibility(View.VISIBLE);
        } else {
            myDot.setVisibility(View.INVISIBLE);
        }
    }

    public final void applyPendingTab() {
        String tabId = IpApplication.getInstance().getTabId();
        if (tabId != null && !tabId.equals("")) {
            if (viewPager != null && Integer.parseInt(tabId) <= (fragments.size() + 1)) {
                IpApplication.getInstance().setTabId("");
                showWorkTab(false); // a tab of the pager, or the work tab below
                if ("1".equals(tabId)) {
                    // 城市
                    viewPager.setCurrentItem(0, false);
                } else if ("2".equals(tabId)) {
                    // 我的
                    viewPager.setCurrentItem(1, false);
                } else if ("3".equals(tabId)) {
                    // 不切换页面
                    selectWorkTab(); // 工作圈: the chat module's session list
                } else if ("4".equals(tabId)) {
                    // 创客
                    viewPager.setCurrentItem(2, false);
                }
            }
        }
    }

    @Override
    public void onResume() {
        // 打开版本更新
        if (IpApplication.getInstance().getNewVersionObj() != null) {
            openUpdateDialog(this, IpApplication.getInstance().getNewVersionObj());
        }
        if (installedPackageCount != 0) {
            // 获取已安装插件列表
            PluginManager2.refreshPlugins(IpApplication.pm);
        } else {
            installedPackageCount++;
        }
        if (!firstResume) {
            firstResume = true;
        } else {
            // 刷新系统配置
            DataSyncManager.getInstance().reloadAll();
        }
        // 重置验证身份flag
        if (IpApplication.getInstance().isVERIFY_BLNSHOWGRID() || "INPUT_PAS_WRONG".equals(getIntent().getStringExtra("INPUT_PAS_WRONG"))) {
            IpApplication.getInstance().setVERIFY_BLNSHOWGRID(false);
        } else {
            IpApplication.getInstance().setVERIFY_BLNSHOWGRID(false);
            RegisterPrefs.flagG = false;
        }
        applyPendingTab();
        // the home's channel cells (城市频道, 我的家) leave their key here, read once
        if (VoiceSynthesizer.getInstance().currentText != null) {
            String text = VoiceSynthesizer.getInstance().currentText;
            if (text.equals("myfamily")) {
                selectMyTab();
            } else if (text.equals("citychannel")) {
                selectCityTab();
            }
            VoiceSynthesizer.getInstance().currentText = null;
        }

        updateUnreadDots();
        GzqInterface.gzqMainActivityOnResume();
        super.onResume();
    }

    /** 再按一次退出程序 ****/
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2000) {
            RecordManager.getInstance(this).addLogin("exit", "关闭app");
            IpApplication.getInstance().setSPData("verifyToken", "");
            IpApplication.getInstance().exit();
            logUse("logout");
        } else {
            lastBackPressTime = currentTime;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outstate) {
        outstate.putString("telPhone", IpApplication.getInstance().getTelPhone());
        System.out.println("--onsavedinstancestate--" + IpApplication.getInstance().getTelPhone());
        super.onSaveInstanceState(outstate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            String s = savedInstanceState.getString("telPhone", null);
            IpApplication.getInstance().setTelPhone(s);
            System.out.println("--onrestoresavedinstancestate--" + IpApplication.getInstance().getTelPhone());
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
            CrashLogger.saveExceptionToFile(e, MainActivity.class, "MainActivity on Restore SavedInstanceState");
        }
    }

    @Override
    protected void onStart() {
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(DataSyncManager.ConfigState.ConfigUpdated event) {
        System.out.println("-----NewMainOnEventMainThread------");
        addModuleFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1234:
                String zxingInfo = data.getStringExtra("result");
                // 将返回的数据上送给服务器进行解析
                RequestSender httpManager = new RequestSender(this, mHandler);
                Map<String, String> params = new HashMap<String, String>();
                params.put("qrContent", zxingInfo);
                httpManager.sendRequest(2989, params, false);
                if (mPopupDialog != null && !mPopupDialog.isShowing()) {
                    mPopupDialog.show();
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onPostHandle(final int what, Object obj, final boolean isResp, int cmd) {
        super.onPostHandle(what, obj, isResp, cmd);
        // 500毫秒后关掉进度条
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (what != 2423) {
                    mPopupDialog.dismiss();
                }

            }
        }, 500);
        if (isResp) {
            switch (what) {
            case 2919:
            case 2989:
                JSONObject respObj = ((JSONObject) obj).optJSONObject("resp");
                String respCode = respObj.optString("respCode");// 0：成功，>0：失败
                String respMsg = respObj.optString("respMsg");
                String url = respObj.optString("url");
                if ("0".equals(respCode)) {
                    Intent intent_webview = new Intent(NewMainActivity.this, MoudleWebActivity.class);
                    intent_webview.putExtra("url", url);
                    intent_webview.putExtra("title", "扫一扫");
                    intent_webview.putExtra("key", "gjshao");
                    intent_webview.putExtra("fromqrcode", true);
                    startActivity(intent_webview);
                    break;
                } else if("1".equals(respCode)){
                    
                }       
                Toast.makeText(NewMainActivity.this, respMsg, Toast.LENGTH_SHORT).show();
                break;
            }
        } else {
            switch (what) {
            // 语音播报不显示错误dialog
            case 157:
                break;
            default:
                ReservationUtil.showNetWorkError(NewMainActivity.this, cmd);
                break;
            }
        }
    }

    @Override
    public void onPause() {
        VoiceManager.getInstance().stop();
        GzqInterface.gzqMainActivityOnPause();
        super.onPause();
    }
}
