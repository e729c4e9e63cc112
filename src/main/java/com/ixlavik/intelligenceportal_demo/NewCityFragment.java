/*
 * Drives a city home screen fragment: it inflates a fixed layout plus a template-driven section,
 * fills both from cached preferences first and then from network responses, and routes taps to
 * module pages, verification or other activities. A refresh (pull-to-refresh, resume or becoming
 * visible) calls refreshData, which sends the template request 2987 and the location-based request
 * 2985. Their answers arrive in the onPostHandle overloads, which persist parts to
 * PreferenceStore, rebuild the template and grid, and feed news items into the banner through
 * setAdData. handleRequestResult ends the pull-to-refresh once both tracked request types have
 * reported. Background work (a step-count thread, a Timer that snaps the header and a scheduler
 * that rotates the banner) hands its results to Handlers that update the views.
 */
package com.ixlavik.intelligenceportal_demo;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.bytedance.applog.tracker.Tracker;
import com.ixlavik.intelligenceportal.BaseActivity;
import com.ixlavik.intelligenceportal.BaseFragment;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.city.NJZXWebActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationConfirmActivity;
import com.ixlavik.intelligenceportal.activity.city.newreservation.ReservationWaitingActivity;
import com.ixlavik.intelligenceportal.activity.city.weather.WeatherActivity;
import com.ixlavik.intelligenceportal.activity.family.HelpActivity;
import com.ixlavik.intelligenceportal.activity.personalcenter.PersonalCenterActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.activity.search.ModuleSearchActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.components.banner.BannerPagerAdapter;
import com.ixlavik.intelligenceportal.components.banner.MynjViewPage;
import com.ixlavik.intelligenceportal.model.WeatherIndexEntity;
import com.ixlavik.intelligenceportal.model.city.CityMainName;
import com.ixlavik.intelligenceportal.model.city.module.CityModuleEntity;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersion;
import com.ixlavik.intelligenceportal.model.city.plug.PlugVersionList;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;
import com.ixlavik.intelligenceportal.model.newcity.ArtInfo;
import com.ixlavik.intelligenceportal.model.newcity.BondInfo;
import com.ixlavik.intelligenceportal.model.newcity.HomeInfo;
import com.ixlavik.intelligenceportal.model.newcity.NewsInfo;
import com.ixlavik.intelligenceportal.model.newcity.TransInfo;
import com.ixlavik.intelligenceportal.model.newcity.Weather;
import com.ixlavik.intelligenceportal.net.RequestSender;
import com.ixlavik.intelligenceportal.step.stepdb.StepDao;
import com.ixlavik.intelligenceportal.utils.AppFileUtils;
import com.ixlavik.intelligenceportal.utils.AqiColorHelper;
import com.ixlavik.intelligenceportal.utils.BitmapUtil2;
import com.ixlavik.intelligenceportal.utils.ClickFilter;
import com.ixlavik.intelligenceportal.utils.ListUtils;
import com.ixlavik.intelligenceportal.utils.LocationConverter;
import com.ixlavik.intelligenceportal.utils.LogUtil;
import com.ixlavik.intelligenceportal.utils.ModuleDispatcher;
import com.ixlavik.intelligenceportal.utils.ScreenInfo;
import com.ixlavik.intelligenceportal.utils.VerifyManager;
import com.ixlavik.intelligenceportal.utils.plug.PlugVersionCache;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal.utils.sync.DataSyncManager;
import com.ixlavik.intelligenceportal.view.refresh.JRefreshLayout;
import com.ixlavik.intelligenceportal.adapter.CityMenuAdapter;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.intelligenceportal_demo.model.IconEntry;
import com.ixlavik.intelligenceportal_demo.model.NamePair;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateHelper;
import com.ixlavik.intelligenceportal_demo.lineartemplate.LinearTemplateParser;
import com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity;
import com.ixlavik.intelligenceportal_demo.view.MyScrollView;
import com.ixlavik.intelligenceportal_extends.BytedanceInterface;
import com.ixlavik.zxing.client.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCityFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Time in milliseconds of the latest onPageScrolled callback from the banner pager.
     * pageScrollHandler skips an automatic page change while less than 3000 ms have passed since
     * this value, so a user swipe is not overridden right away.
     */
    long lastScrollTime;

    /**
     * Background step of the banner rotation, run every 3 seconds by the scheduler started in
     * onStart. It advances currentPage modulo the current number of banner items and posts a
     * message to pageScrollHandler, which changes the page on the main thread. Example: with 4
     * items and currentPage 3, the next value is (3 + 1) % 4 = 0, which wraps to the first page.
     */
    final class PageScrollTask implements Runnable {
        private PageScrollTask() {
        }

        @Override
        public final void run() {
            synchronized (adViewPager) {
                new StringBuilder("currentItem: ").append(currentPage);
                // nothing to rotate while there are no banner items
                if (adItems == null || adItems.isEmpty()) {
                    return;
                }
                currentPage = (currentPage + 1) % adItems.size();
                // The message carries no data; pageScrollHandler reads currentPage itself when it
                // runs.
                pageScrollHandler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Step-count store created in onCreateView. dataThread reads it every 10 seconds, and
     * refreshStepCount reads it on the main thread.
     */
    StepDao stepDb;
    /**
     * Polling thread started in onCreateView. Its loop keeps running while this field is non-null,
     * and onDestroy sets it to null so the loop ends after its current 10-second sleep.
     */
    Thread dataThread;
    private JRefreshLayout refreshLayout;
    private MynjViewPage adViewPager;
    /**
     * Last HomeInfo bound by bindHomeInfo, kept so that an identical response (as judged by
     * ListUtils.isSame) is skipped instead of redrawing every view.
     */
    HomeInfo homeInfo;
    private List<IconEntry> gridItems;
    /**
     * Grid entries built by setGridData in the same order as the module key array, so a grid
     * position indexes straight into this list in onItemClick.
     */
    List<CityMainName> gridNames;
    private GridView gridView;
    Activity activity;
    /**
     * Request sender that reports results back through mHandler; created in onCreate and again in
     * onCreateView, and used by requestLocation and requestHomeTemplate.
     */
    private RequestSender netRequest;
    private BaseActivity baseActivity;
    private MyScrollView scrollView;
    private RelativeLayout headLayout, weatherLayout, aqiLayout,
            greenScoreLayout, adLayout, healthChildHosptial,
            govServiceLayout, parkLayout, publicBikeLayout,
            emergencyLayout, govHotlineLayout;
    private LinearLayout headInfoLayout, searchLayout, roadDataLayout,
            creditLoanLayout, wholeWeatherLayout, healthNjLayout;
    private CityMenuAdapter gridAdapter;
    ImageView headImg;
    private RelativeLayout todayStepLayout, shenzhengLayout, shangzhengLayout,
            chuangyeLayout;
    private RelativeLayout publicCoreValueLayout, cultureSchoolLayout,
            cultureShowLayout, cultureBookLayout, volunteerLayout;
    private LinearLayout moreTrafficLayout, moreCultureLayout,
            moreHealthLayout, moreWealthLayout, moreGovernmentLayout, morePublicLayout;
    private TextView trafficIndexText, trafficStatusText,
            healthNjNumText, shangzhengIndexText, shenzhengIndexText,
            chuangyeIndexText, shangzhengRateText, chuangyeRateText,
            shenzhengRateText, cultureShowTitle, loanRateText;
    private TextView searchText, weatherTempText, pmText, scoreText,
            todayStepText;
    private ImageView moreImg, weatherImg, cultureShowImg, moreDotImg;
    private int wealthRedColor, wealthGreenColor, trafficColorOne,
            trafficColorTwo, trafficColorThree, trafficColorFour,
            trafficColorFive;
    private Resources resources;
    private ImageView operateTemplateImg;
    /**
     * Parsed template from LinearTemplateParser; null until the first successful parse in
     * initTemplate, which is why callers check it before calling setData, refreshTexts or
     * updateUnreadCounts.
     */
    private LinearTemplateHelper cityTemplate;
    /**
     * Parser reused for every template rebuild in initTemplate.
     */
    LinearTemplateParser templateReader = new LinearTemplateParser();
    /**
     * Search hint text taken from the chinaso_keyword field of a 2985 response or from
     * keywordHandler, and shown in searchText.
     */
    private String chinaSoKeyword = "";

    /**
     * Factory returning a fresh fragment with no arguments.
     */
    public static NewCityFragment newInstance() {
        return new NewCityFragment();
    }

    /**
     * Caches the host activity, which must be a BaseActivity because of the cast. It also creates
     * the request sender that reports back through mHandler and registers locHandler with the
     * application, so that a message 0 sent to it triggers requestLocation. onDestroy unregisters
     * it by passing null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        baseActivity = (BaseActivity) activity;
        netRequest = new RequestSender(
                activity.getApplicationContext(), mHandler, baseActivity);

        IpApplication.getInstance()
                .setCityLocHandler(locHandler);
    }

    /**
     * Runs requestLocation when a message with what == 0 arrives; any exception is printed rather
     * than propagated. Returning false lets the Handler's own handleMessage run as well, which is
     * not overridden here.
     */
    private Handler locHandler = new Handler(
            new android.os.Handler.Callback() {
                @Override
                public final boolean handleMessage(
                        Message msg) {
                    if (msg.what == 0) {
                        try {
                            requestLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return false;
                }
            });

    /**
     * Puts the bitmap that onCreateView rendered from the new_city_head drawable into headImg. If
     * that rendering failed, headBitmap is null and the current image stays.
     */
    final void showDefaultHead() {
        try {
            if (headBitmap != null) {
                headImg.setImageBitmap(headBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the whole view: it renders the default head bitmap, looks up every view, sets up
     * listeners and the banner, picks the header photo, starts the header-snap Timer and the step
     * thread, then loads the cached or built-in template. Most network refreshes are started later
     * through onResume, setUserVisibleHint, pull-to-refresh or locHandler.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater
                .inflate(
                        R.layout.new_main_citytemplate,
                        null);
        // Replaces the sender made in onCreate with a new one bound to the same handler and
        // activity.
        netRequest = new RequestSender(
                activity.getApplicationContext(), mHandler, baseActivity);
        try {
            // Draws the drawable into an offscreen bitmap of its intrinsic size so showDefaultHead
            // can reuse it. getOpacity() == -1 is PixelFormat.OPAQUE, in which case the cheaper
            // RGB_565 config without alpha is used; any other opacity gets ARGB_8888.
            Drawable dr = getResources()
                    .getDrawable(R.drawable.new_city_head);
            headBitmap = Bitmap.createBitmap(
                    dr.getIntrinsicWidth(),
                    dr.getIntrinsicHeight(),
                    dr.getOpacity() != -1 ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(headBitmap);
            dr.setBounds(
                    0,
                    0,
                    dr.getIntrinsicWidth(),
                    dr.getIntrinsicHeight());
            dr.draw(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resources = getResources();
        stepDb = new StepDao(activity);
        refreshLayout = (JRefreshLayout) view
                .findViewById(R.id.refreshLayout);
        wholeWeatherLayout = (LinearLayout) view
                .findViewById(R.id.linearWholeWeather);
        scrollView = (MyScrollView) view
                .findViewById(R.id.myScrollView);
        gridView = (GridView) view
                .findViewById(R.id.newGridView);
        // The icon list depends on getIsRoleAuth: "0" gives ids 4, 0, 1, 2 and any other value
        // gives 0, 1, 2, 3, each with its own drawable.
        List<IconEntry> items = new ArrayList<IconEntry>();
        if ("0".equals(IpApplication.getInstance()
                .getIsRoleAuth())) {
            items.add(new IconEntry(
                    4,
                    R.drawable.new_city_grid_item_data,
                    ""));
            items.add(new IconEntry(
                    0,
                    R.drawable.new_city_grid_item_traffic,
                    ""));
            items.add(new IconEntry(
                    1,
                    R.drawable.new_city_grid_item_yuyue,
                    ""));
            items.add(new IconEntry(
                    2,
                    R.drawable.new_city_grid_item_show,
                    ""));
        } else {
            items.add(new IconEntry(
                    0,
                    R.drawable.new_city_grid_item_traffic,
                    ""));
            items.add(new IconEntry(
                    1,
                    R.drawable.new_city_grid_item_yuyue,
                    ""));
            items.add(new IconEntry(
                    2,
                    R.drawable.new_city_grid_item_show,
                    ""));
            items.add(new IconEntry(
                    3,
                    R.drawable.new_city_grid_item_njzx,
                    ""));
        }

        gridItems = items;
        // The grid stays hidden until setGridData receives a module array whose keys all resolve.
        gridView.setVisibility(View.GONE);
        headLayout = (RelativeLayout) view
                .findViewById(R.id.relateHead);
        headInfoLayout = (LinearLayout) view
                .findViewById(R.id.linearHead);
        headImg = (ImageView) view
                .findViewById(R.id.imgHead);
        searchText = (TextView) view
                .findViewById(R.id.textChinaSoSearch);
        moreImg = (ImageView) view
                .findViewById(R.id.imgMore);
        moreDotImg = (ImageView) view
                .findViewById(R.id.moredot);
        weatherImg = (ImageView) view
                .findViewById(R.id.imgWeather);
        weatherTempText = (TextView) view
                .findViewById(R.id.textWether);
        pmText = (TextView) view
                .findViewById(R.id.textPm);
        scoreText = (TextView) view
                .findViewById(R.id.textScore);
        parkLayout = (RelativeLayout) view
                .findViewById(R.id.trafficPark);
        publicBikeLayout = (RelativeLayout) view
                .findViewById(R.id.trafficPublicBike);
        roadDataLayout = (LinearLayout) view
                .findViewById(R.id.trafficRoadData);
        cultureShowLayout = (RelativeLayout) view
                .findViewById(R.id.cultureShow);
        cultureBookLayout = (RelativeLayout) view
                .findViewById(R.id.cultureBook);
        cultureSchoolLayout = (RelativeLayout) view
                .findViewById(R.id.cultureSchool);
        shangzhengLayout = (RelativeLayout) view
                .findViewById(R.id.wealthShangzheng);
        shenzhengLayout = (RelativeLayout) view
                .findViewById(R.id.wealthShenzheng);
        chuangyeLayout = (RelativeLayout) view
                .findViewById(R.id.wealthChuangye);
        creditLoanLayout = (LinearLayout) view
                .findViewById(R.id.wealthCreditLoan);
        healthNjLayout = (LinearLayout) view
                .findViewById(R.id.healthNj);
        healthNjNumText = (TextView) view
                .findViewById(R.id.healthNjNum);
        healthChildHosptial = (RelativeLayout) view
                .findViewById(R.id.healthChildHosptial);
        emergencyLayout = (RelativeLayout) view
                .findViewById(R.id.healthEmergency);
        volunteerLayout = (RelativeLayout) view
                .findViewById(R.id.publicVolunteer);
        publicCoreValueLayout = (RelativeLayout) view
                .findViewById(R.id.publicCoreValue);
        govServiceLayout = (RelativeLayout) view
                .findViewById(R.id.govService);
        govHotlineLayout = (RelativeLayout) view
                .findViewById(R.id.govHotLine);
        adViewPager = (MynjViewPage) view
                .findViewById(R.id.viewPagerAd_gif);
        view.findViewById(R.id.linearDot_gif);
        // The listener keeps two shared values current. Every scroll callback stamps
        // lastScrollTime, and each selected page is copied into currentPage so the next automatic
        // rotation continues from the page the user chose.
        adViewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset,
                                               int positionOffsetPixels) {
                        lastScrollTime = System.currentTimeMillis();
                    }

                    @Override
                    public void onPageSelected(int position) {
                        currentPage = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int position) {
                    }
                });
        adLayout = (RelativeLayout) view
                .findViewById(R.id.relateAd_gif);
        weatherLayout = (RelativeLayout) view
                .findViewById(R.id.relateWeather);
        aqiLayout = (RelativeLayout) view
                .findViewById(R.id.relateAQI);
        greenScoreLayout = (RelativeLayout) view
                .findViewById(R.id.relateGreenScore);
        searchLayout = (LinearLayout) view
                .findViewById(R.id.linearSearch);
        trafficIndexText = (TextView) view
                .findViewById(R.id.trafficLKIndex);
        trafficStatusText = (TextView) view
                .findViewById(R.id.trafficStatus);
        shangzhengIndexText = (TextView) view
                .findViewById(R.id.wealthShangZIndex);
        shangzhengRateText = (TextView) view
                .findViewById(R.id.wealthShangZRate);
        shenzhengIndexText = (TextView) view
                .findViewById(R.id.wealthShenZIndex);
        shenzhengRateText = (TextView) view
                .findViewById(R.id.wealthShenZRate);
        chuangyeIndexText = (TextView) view
                .findViewById(R.id.wealthCYIndex);
        chuangyeRateText = (TextView) view
                .findViewById(R.id.wealthCYRate);
        cultureShowImg = (ImageView) view
                .findViewById(R.id.cultureShowImg);
        cultureShowTitle = (TextView) view
                .findViewById(R.id.cultureShowTitle);
        todayStepLayout = (RelativeLayout) view
                .findViewById(R.id.relateTodayStep);
        todayStepText = (TextView) view
                .findViewById(R.id.textTodayStep);
        loanRateText = (TextView) view
                .findViewById(R.id.textLoanRate);
        moreTrafficLayout = (LinearLayout) view
                .findViewById(R.id.moreTraffic);
        moreHealthLayout = (LinearLayout) view
                .findViewById(R.id.moreHealth);
        moreCultureLayout = (LinearLayout) view
                .findViewById(R.id.moreCulture);
        moreWealthLayout = (LinearLayout) view
                .findViewById(R.id.moreWealth);
        moreGovernmentLayout = (LinearLayout) view
                .findViewById(R.id.moreGovernmentaffairs);
        morePublicLayout = (LinearLayout) view
                .findViewById(R.id.morePublicinterest);
        templateContainer = (LinearLayout) view
                .findViewById(R.id.templatecontent);
        operateTemplateImg = (ImageView) view
                .findViewById(R.id.operate_template);
        // Colors are resolved once here; trafficColor and wealthColor pick from them when the
        // index texts are bound.
        wealthRedColor = resources
                .getColor(R.color.new_city_wealth_red);
        wealthGreenColor = resources
                .getColor(R.color.new_city_wealth_green);
        trafficColorOne = resources
                .getColor(R.color.new_city_traffic_one);
        trafficColorTwo = resources
                .getColor(R.color.new_city_traffic_two);
        trafficColorThree = resources
                .getColor(R.color.new_city_traffic_three);
        trafficColorFour = resources
                .getColor(R.color.new_city_traffic_four);
        trafficColorFive = resources
                .getColor(R.color.new_city_traffic_five);
        // Called with null while cityTemplate is still null, so the duplicate check is skipped.
        // The banner is sized and gets an adapter with no items until news arrives.
        setAdData((JSONArray) null);
        gridView.setOnItemClickListener(this);
        moreImg.setOnClickListener(this);
        headInfoLayout.setOnClickListener(this);
        aqiLayout.setOnClickListener(this);
        greenScoreLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        todayStepLayout.setOnClickListener(this);
        operateTemplateImg.setOnClickListener(this);
        // Pull-to-refresh waits 500 ms on mHandler before calling refreshData; handleRequestResult
        // later ends the refreshing state.
        refreshLayout.setRefreshEnable(true);
        refreshLayout
                .setJRefreshListener(new JRefreshLayout.JRefreshListener() {
                    @Override
                    public void onRefresh() {
                        new StringBuilder("------refreshLayout-----refresh---").append(Thread.currentThread().getId());
                        mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshData();
                                    }
                                },
                                500L);
                    }
                });
        // Header photo selection. The saved file under registerImageDir/<user id>/user.jpg is
        // decoded and rounded only when it exists and getRealNameState is "0"; a failed decode, or
        // any other state, falls back to the default head. When the file is missing, states "0"
        // and "2" show the default, and other states leave headImg as the layout set it.
        try {
            userPhotoPath = AppFileUtils.registerImageDir
                    + "/"
                    + IpApplication.getInstance()
                    .getCurrentUserId() + "/" + "user.jpg";
            File file = new File(userPhotoPath);
            if (file.exists()) {
                if ("0".equals(IpApplication.getInstance()
                        .getRealNameState())) {
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(userPhotoPath);
                    if (bitmap == null) showDefaultHead();
                    else headImg.setImageBitmap(BitmapUtil2
                                .toHeadBitmap(bitmap));
                } else showDefaultHead();
            } else if ("0".equals(IpApplication.getInstance()
                    .getRealNameState())) {
                showDefaultHead();
            } else if ("2".equals(IpApplication.getInstance()
                    .getRealNameState())) showDefaultHead();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scroll view itself never takes focus, while its descendants may. The touch listener
        // returns false, so every touch keeps its normal handling.
        scrollView
                .setDescendantFocusability(
                        ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        scrollView
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v,
                                           MotionEvent event) {
                        return false;
                    }
                });
        // The Timer is created once per fragment instance, because only onDestroy nulls it. It
        // runs scrollTask on a daemon thread after 5 s and then every 5 s.
        if (adTimer == null) {
            adTimer = new Timer(true);
            adTimer.schedule(scrollTask, 5000L, 5000L);
        }

        CustomerServiceClickListener
                .getInstance(baseActivity).bindView(view);
        // Reads today's step count every 10 seconds off the main thread and sends it to
        // stepHandler as message 0 holding an Integer. A read failure is printed and the loop
        // continues, while an interrupt during the sleep ends the thread.
        dataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (dataThread != null) {
                            // post the current step count to the UI thread
                            try {
                                Message message = new Message();
                                message.what = 0;
                                message.obj = stepDb.readTodayStepsClamped();
                                stepHandler.sendMessage(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Thread.sleep(10000L);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        dataThread.start();
        // loadHomeTemplate runs first because, when it falls back to the built-in asset, it is
        // what writes the default module list under homemodule for loadHomeModules to read.
        String templateContent = loadHomeTemplate();
        JSONArray moduleData = loadHomeModules();
        initTemplate(templateContent, moduleData);
        new StringBuilder("--------initColorMode-----").append(IpApplication.getInstance().isNightColorMode());
        if (IpApplication.getInstance()
                .isNightColorMode()) {
            headLayout.setBackgroundColor(Color.parseColor(""));
            wholeWeatherLayout
                    .setBackgroundColor(Color.parseColor(""));
        } else {
            headLayout
                    .setBackgroundResource(R.drawable.new_city_top);
            wholeWeatherLayout
                    .setBackgroundResource(R.drawable.new_city_top1);
        }
        return view;
    }

    /**
     * Returns the module key array cached under homemodule, or null when the value is missing or
     * not valid JSON; setGridData hides the grid on null.
     */
    private JSONArray loadHomeModules() {
        JSONArray moduleData = null;
        try {
            String checkdata = PreferenceStore.getInstance(getActivity())
                    .getString("homemodule");
            moduleData = new JSONArray(checkdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moduleData;
    }

    /**
     * Returns the template JSON text: the cached hometemplate value when it is non-empty,
     * otherwise the built-in asset chosen by isGaoChun. On the asset path, both the template and
     * module assets must parse as JSON before the module list is written to homemodule. The
     * template text is not cached here, so the asset is read again on each call until a 2987
     * response stores one. On a read or parse error, whatever text was obtained so far is returned
     * for initTemplate to try.
     */
    private String loadHomeTemplate() {
        String templateContent = "";
        try {
            templateContent = PreferenceStore.getInstance(getActivity())
                    .getString("hometemplate");
            if (templateContent != null
                    && !templateContent.equals("")) return templateContent;
            String homeModelContent;
            if (IpApplication.getInstance().isGaoChun()) {
                templateContent = LinearTemplateParser
                        .readStream(getActivity()
                                .getAssets()
                                .open("defaulthome_gaochun.hometemplate"));
                homeModelContent = LinearTemplateParser
                        .readStream(getActivity()
                                .getAssets()
                                .open("defaulthomemodule_gaochun.hometemplate"));
            } else {
                IpApplication.getInstance().isPuKou();
                templateContent = LinearTemplateParser
                        .readStream(getActivity()
                                .getAssets()
                                .open("defaulthome.hometemplate"));
                homeModelContent = LinearTemplateParser
                        .readStream(getActivity()
                                .getAssets()
                                .open("defaulthomemodule.hometemplate"));
            }

            // make sure both defaults parse before caching the module list
            new JSONObject(templateContent);
            new JSONArray(homeModelContent);
            PreferenceStore.getInstance(getActivity()).putString(
                    "homemodule",
                    homeModelContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return templateContent;
    }

    /**
     * Path of the locally saved head photo. It is rebuilt from registerImageDir and the current
     * user id whenever a photo is downloaded, and showHeaderBitmap deletes the file when no usable
     * picture comes back.
     */
    String userPhotoPath = "";

    /**
     * Rebuilds the banner from an array of objects with androidImg and key fields. When a template
     * exists and isSameJsonArray reports the array equal to the previous adArray, nothing happens,
     * so repeated refreshes with the same news do not reset the pager. Otherwise the banner height
     * is scaled to the screen, adItems and the adapter's parameter list are rebuilt in matching
     * order, and both click paths open the module named by the tapped item's key.
     */
    private void setAdData(JSONArray jsonArray) {
        if ((cityTemplate != null)
                && (cityTemplate.isSameJsonArray(jsonArray,
                this.adArray))) {
            return;
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) adLayout
                .getLayoutParams();
        BaseActivity context = this.baseActivity;
        if (ScreenInfo.instance == null) {
            ScreenInfo.instance = new ScreenInfo(context);
        }
        ScreenInfo screenInfo = ScreenInfo.instance;
        new StringBuilder("screenHeigh = ").append(screenInfo.screenHeight);
        // Scales the design height by the actual screen height. For example, adBaseHeight 300,
        // screenHeight 1920 and baseHeight 1280 give 300 * 1920 / 1280 = 450 pixels.
        params.height = ((int) (screenInfo.adBaseHeight * screenInfo.screenHeight / screenInfo.baseHeight));
        adLayout.setLayoutParams(params);
        this.adItems = new ArrayList<NamePair>();
        final List<JSONObject> adParams = new ArrayList<JSONObject>();
        // A null array leaves both lists empty, which PageScrollTask treats as nothing to rotate.
        if (jsonArray != null)
            for (int i = 0; i < jsonArray.length(); i++) {
                NamePair pair = new NamePair();
                JSONObject json = jsonArray.optJSONObject(i);
                pair.imageUrl = json.optString("androidImg");
                pair.key = json.optString("key");
                adItems.add(pair);
                try {
                    // Each item is copied into a new object under the key_image_netpath and key
                    // field names that BannerPagerAdapter receives; the adItems entry keeps the
                    // same two values.
                    JSONObject dd = new JSONObject();
                    dd.put(
                            "key_image_netpath",
                            json.optString("androidImg"));
                    dd.put(
                            "key",
                            json.optString("key"));
                    adParams.add(dd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        // Stored after the lists are rebuilt so the next call can compare against it.
        this.adArray = jsonArray;
        final BannerPagerAdapter adapter = new BannerPagerAdapter(
                getActivity(), adParams);
        adapter.placeholderResId = R.drawable.ad_default;
        adViewPager.setAdapter(adapter);
        // A tap on the pager itself uses getCurrentItem as the index into adParams. Items with an
        // empty key are ignored, and exceptions inside the try are swallowed.
        adViewPager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    try {
                        new StringBuilder("---MynjViewPage---onClick---").append(adViewPager.getCurrentItem());

                        int position = adViewPager.getCurrentItem();
                        JSONObject model = adParams.get(position);
                        String key = model.optString("key");

                        if ((key != null) && (!key.equals("")))
                        {
                            BytedanceInterface.setAppClickEntryName("");
                            BytedanceInterface.homepagBannerClick(
                                    String.valueOf(position),
                                    key);

                            ModuleNavigator.getInstance();
                            ModuleNavigator.openModule(
                                    baseActivity,
                                    key,
                                    adViewPager.getId());
                        }
                    } catch (Exception localException) {
                    }
                }
            });
        // The item-click path takes its position from MynjViewPage but reports currentPage to the
        // analytics call. Both click paths clear the entry name before opening the module.
        adViewPager
                .setOnItemClickListener(new MynjViewPage.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        try {
                            JSONObject model = adParams.get(position);
                            String key = model.optString("key");

                            if ((key != null) && (!key.equals("")))
                            {
                                BytedanceInterface.setAppClickEntryName("");
                                BytedanceInterface.homepagBannerClick("" + currentPage, key);

                                ModuleNavigator.getInstance();
                                ModuleNavigator.openModule(
                                        baseActivity,
                                        key,
                                        adViewPager.getId());
                            }
                        } catch (Exception localException) {
                        }
                    }
                });
    }

    /**
     * Sets the grid's height to the sum of its row heights so the grid sits fully expanded inside
     * the scroll view. Items are counted four to a row, giving ceil(size / 4) rows, and row i is
     * measured with the adapter view at position i under unspecified size constraints. Example: 10
     * items give 10 / 4 + 1 = 3 rows, so views 0, 1 and 2 are measured and their heights added.
     */
    private static void measureGridHeight(GridView gridView, CityMenuAdapter adapter, int size) {
        int totalHeight = 0;
        int itemscount = size;
        for (int i = 0; i < (itemscount % 4 == 0 ? itemscount / 4
                : itemscount / 4 + 1); i++)
        {
            View item = adapter.getView(i, null , gridView);
            item.measure(0, 0);
            totalHeight+=item.getMeasuredHeight();
        }
        android.view.ViewGroup.LayoutParams params = gridView
                .getLayoutParams();
        params.height = totalHeight;

        gridView.setLayoutParams(params);
    }

    /**
     * Opens the module whose key sits at the tapped position in gridNames. Clicks from any other
     * AdapterView only reach the tracker call.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        if(parent.getId() == R.id.newGridView
                ) {
            BytedanceInterface.setAppClickEntryName("");
            ModuleNavigator.getInstance();
            ModuleNavigator.openModule(
                    (BaseActivity) getActivity(),
                    gridNames.get(position).getKey(),
                    parent.getId());
        }
    }

    /**
     * Handles every click registered with this fragment. ClickFilter drops fast repeat clicks
     * before anything else. The application is then given this fragment's verifyHandler, whose
     * cases match the view ids passed to requestVerify below. The first switch handles targets
     * that behave the same in every real-name state; the second part branches on getRealNameState.
     */
    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        if(ClickFilter.isFastClick()) return;
        IpApplication.getInstance()
                .setVerifyHandler(verifyHandler);
        switch (v.getId()) {
            case R.id.imgMore:
                // Starts the QR scanner through the activity rather than the fragment, so the
                // result with request code 1234 goes to the host activity's onActivityResult. The
                // extras carry the real-name state, a prompt text, a text color and showbottom set
                // to false.
                Intent scanIntent = new Intent(
                        getActivity(), CaptureActivity.class);
                scanIntent.putExtra(
                        "realnamestate",
                        IpApplication.getInstance()
                                .getRealNameState());
                scanIntent.putExtra(
                        "title",
                        "");
                scanIntent.putExtra(
                        "description",
                        "将二维码放框内，即可自动扫描");
                scanIntent.putExtra(
                        "showbottom",
                        false);
                scanIntent.putExtra(
                        "textcolor",
                        getResources()
                                .getColor(R.color.color_new_tool));
                getActivity().startActivityForResult(
                        scanIntent,
                        1234);
                BytedanceInterface
                        .openScanning("首页右上角扫一扫");
                break;
            case R.id.linearSearch:
                startActivity(new Intent(
                        getActivity(), ModuleSearchActivity.class));
                break;
            case R.id.linearHead:
                startActivity(new Intent(activity,
                        PersonalCenterActivity.class));
                break;
            case R.id.trafficRoadData:
                // Launches an outside activity by its explicit component name, passing the current
                // user id and the stored verifyToken value as extras.
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName(getActivity(), "com.dalravia.fangxun.MainActivity");
                intent.setComponent(componentName);
                intent.putExtra("userId", IpApplication.getInstance()
                        .getCurrentUserId());
                intent.putExtra("token", IpApplication.getInstance().getSPData("verifyToken"));
                startActivity(intent);
                logUse("");
                break;
            case R.id.trafficPark:
                openModule("");
                break;
            case R.id.trafficPublicBike:
                // The module lookup must exist and report type "2" before it is opened; the use is
                // logged in either case.
                CityModuleEntity moduleEntity = IpApplication
                        .getInstance()
                        .getModule("");
                if ((moduleEntity != null)
                        && ("2".equals(moduleEntity
                        .getMOUDLETYPE())))
                    openModule(
                            "");
                logUse("");
                break;
            case R.id.cultureShow:
                openModule("");
                break;
            case R.id.cultureSchool:
                openModule("");
                break;
            case R.id.publicVolunteer:
                openModule(
                        "");
                break;
            case R.id.publicCoreValue:
                openModule(
                        "");
                break;
            case R.id.wealthShenzheng:
                openModule(
                        "cs_shen");
                break;
            case R.id.wealthShangzheng:
                openModule(
                        "cs_shang");
                break;
            case R.id.wealthChuangye:
                openModule(
                        "");
                break;
            case R.id.relateWeather:
                startActivity(new Intent(activity,
                        WeatherActivity.class));
                break;
            case R.id.relateAQI:
                ModuleNavigator.getInstance();
                ModuleNavigator.openModule(
                        (BaseActivity) getActivity(),
                        "",
                        v.getId());
                break;
            // Each "more" section opens NewMoreActivity with its own moduelFlag value (traffic 1,
            // health 4, culture 2, wealth 3, government affairs 6, public interest 5), always with
            // the same right slide-in animation.
            case R.id.moreTraffic:
                Intent moreTrafficIntent = new Intent(getActivity(),
                        NewMoreActivity.class);
                moreTrafficIntent.putExtra("moduelFlag", "1");
                startActivity(moreTrafficIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;
            case R.id.moreHealth:
                Intent moreHealthIntent = new Intent(getActivity(),
                        NewMoreActivity.class);
                moreHealthIntent.putExtra("moduelFlag", "4");
                startActivity(moreHealthIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;
            case R.id.moreCulture:
                Intent moreCultureIntent = new Intent(
                        getActivity(), NewMoreActivity.class);
                moreCultureIntent.putExtra(
                        "moduelFlag",
                        "2");
                startActivity(moreCultureIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;
            case R.id.moreWealth:
                Intent moreWealthIntent = new Intent(getActivity(),
                        NewMoreActivity.class);
                moreWealthIntent.putExtra(
                        "moduelFlag",
                        "3");
                startActivity(moreWealthIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;
            case R.id.moreGovernmentaffairs:
                Intent moregovernmentaffairsIntent = new Intent(
                        getActivity(), NewMoreActivity.class);
                moregovernmentaffairsIntent.putExtra(
                        "moduelFlag",
                        "6");
                startActivity(moregovernmentaffairsIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;

            case R.id.morePublicinterest:
                Intent morePublicinterestIntent = new Intent(
                        getActivity(), NewMoreActivity.class);
                morePublicinterestIntent.putExtra(
                        "moduelFlag",
                        "5");
                startActivity(morePublicinterestIntent);
                getActivity().overridePendingTransition(
                        R.anim.new_base_slide_right_in, 0);
                break;
            case R.id.operate_template:
                BytedanceInterface.personalityHomepageClick();

                Intent operateTemplateIntent = new Intent(getActivity(), OperateMainActivity.class);
                startActivity(operateTemplateIntent);
                break;
            default:
                break;
        }

        // When the real-name state is "0", these targets either open web modules directly or ask
        // VerifyManager for verification tagged with the view id; verifyHandler has cases for
        // those same ids.
        if ("0".equals(IpApplication.getInstance().getRealNameState())) {
            switch (v.getId()) {
                case R.id.relateTodayStep:
                    ModuleDispatcher.create(baseActivity)
                            .openModuleWeb("");
                    break;
                case R.id.relateGreenScore:
                    ModuleDispatcher.create(baseActivity)
                            .openModuleWeb("jia_score");
                    break;
                case R.id.govService:
                    VerifyManager.getInstance(activity)
                            .requestVerify(
                                    false,
                                    "",
                                    R.id.govService);
                    break;
                case R.id.cultureBook:
                    openModule("");
                    break;
                case R.id.healthChildHosptial:
                    VerifyManager.getInstance(activity)
                            .requestVerify(
                                    false,
                                    "",
                                    R.id.healthChildHosptial);
                    break;
                case R.id.healthNj:
                    VerifyManager.getInstance(activity)
                            .requestVerify(
                                    false,
                                    "",
                                    R.id.healthNj);
                    break;
                case R.id.healthEmergency:
                    openModule("");
                    break;
                case R.id.wealthCreditLoan:
                    VerifyManager.getInstance(activity)
                            .requestVerify(
                                    false,
                                    "",
                                    R.id.wealthCreditLoan);
                    break;
                case R.id.govHotLine:
                    openModule("");
                    break;
                default:
                    break;
            }
        } else {
            // In every other state, the module key starts from a CityModuleEntity stored as the
            // view's tag, and some targets overwrite it. Something opens only in state "2" with a
            // non-empty key. A module flagged isNeedGuard shows HelpActivity with its id and title
            // and returns. Any other key goes through openModule, which does nothing for an
            // unknown key.
            String mk = "";
            if ((v.getTag() != null)
                    && ((v.getTag() instanceof CityModuleEntity)))
                mk = ((CityModuleEntity) v.getTag()).getKEY();
            switch (v.getId()) {
                case R.id.relateTodayStep:
                    mk = "";
                    break;
                case R.id.govService:
                    mk = "";
                    break;
                case R.id.govHotLine:
                    mk = "";
                    break;
                case R.id.cultureBook:
                    logUse(mk = "");
                    break;
                case R.id.healthChildHosptial:
                    mk = "";
                    break;
                case R.id.healthNj:
                    mk = "";
                    break;
                case R.id.healthEmergency:
                    mk = "";
                    break;
                case R.id.wealthCreditLoan:
                    logUse(mk = "");
                    break;
                default:
                    break;
            }

            if (("2".equals(
                    IpApplication.getInstance().getRealNameState())) &&
                    (!"".equals(mk))) {
                CityModuleEntity m = IpApplication
                        .getInstance()
                        .getModule(mk);
                if ((m != null)
                        && (m.isNeedGuard())) {
                    Intent i = new Intent(getActivity(),
                            HelpActivity.class);
                    String title = m
                            .getVALUE();
                    i.putExtra(
                            "moduleid",
                            m.getMODULEID());
                    i.putExtra(
                            "title",
                            title);
                    startActivity(i);
                    return;
                }
                openModule(mk);
            }
        }
    }

    /**
     * Creates a new single-thread scheduler on every start and shuts it down in onStop, so the
     * banner rotates only while the fragment is started; the first tick comes 3 seconds after
     * start. The EventBus registration pairs with the unregister in onStop and enables
     * onEventMainThread.
     */
    @Override
    public void onStart() {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new PageScrollTask(), 3L, 3L, TimeUnit.SECONDS);
        EventBus.getDefault().register(this);
        super.onStart();
    }

    /**
     * Refreshes network data only when the fragment is marked visible to the user; the rest always
     * runs. It resets the score text and head image outside state "0", updates the step count, and
     * pushes unread counts into the template when its modules are not ready or the application
     * flags a change, then clears that flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) refreshData();

        if (!"0".equals(IpApplication
                .getInstance()
                .getRealNameState())) {
            scoreText.setText("- -");
            showDefaultHead();
        }
        refreshStepCount();
        if ((cityTemplate != null)
                && ((!cityTemplate.moduleReady) ||
                (IpApplication.getInstance()
                        .isUnreadCountChangedCity()))) {
            cityTemplate.updateUnreadCounts();

            if (IpApplication.getInstance()
                    .isUnreadCountChangedCity()) IpApplication
                    .getInstance()
                    .setUnreadCountChangedCity(false);
        }
        // A template-changed flag on the application makes this reload the cached template and
        // modules and rebuild, then clears the flag so the rebuild happens once per change.
        if (IpApplication.getInstance()
                .isCityTemplateChanged()) {
            String templateContent = loadHomeTemplate();
            JSONArray moduleJa = loadHomeModules();
            initTemplate(templateContent, moduleJa);
            IpApplication.getInstance()
                    .setCityTemplateChanged(false);
        }
        // The operate-template button is shown only while the application returns a module for
        // this lookup.
        if (IpApplication
                .getInstance()
                .getModule("") != null) {
            operateTemplateImg.setVisibility(View.VISIBLE);
        } else {
            operateTemplateImg.setVisibility(View.GONE);
        }
    }

    /**
     * Results of the tracked requests in the current refresh round, keyed by request type.
     * refreshData replaces the map, and handleRequestResult fills and clears it.
     */
    private HashMap<Integer, Boolean> netMap = new HashMap<Integer, Boolean>();
    /**
     * Set on each handleRequestResult call to either the login or the logout list; isOur and
     * isSuccess read it. Both lists hold 2985 and 2987, the two requests refreshData sends.
     */
    private int[] requestTypes;
    private int[] loginRequestTypes = {2985, 2987};
    private int[] logoutRequestTypes = {2985, 2987};
    private List<NamePair> adItems;
    private Timer adTimer;
    /**
     * Header snap: every 5 seconds this posts a check to the main thread. If the user is not
     * dragging the refresh layout, and the scroll position has not changed since the previous tick
     * while lying between 0 and the weather block's height, the view scrolls smoothly to just
     * below that block. Example: with a weather block 300 px high, scrollY 120 on two ticks in a
     * row scrolls the view to 300. A change from 120 to 150 does nothing, and 150 becomes the new
     * baseline.
     */
    TimerTask scrollTask = new TimerTask() {
        @Override
        public void run() {
            try {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshLayout.isDragged()) return;
                        scrollY = scrollView
                                .getScrollY();
                        if ((wholeWeatherLayout != null)
                                && (scrollY >= 0)
                                && (scrollY <= wholeWeatherLayout
                                .getHeight())
                                && (wholeWeatherLayout.getHeight() != 0)
                                && (scrollY == lastScrollY))
                            scrollView
                                    .smoothScrollTo(
                                            0,
                                            wholeWeatherLayout
                                                    .getHeight());
                        lastScrollY = scrollY;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private int lastScrollY = 0;
    private int scrollY = 0;
    /**
     * Default head image rendered in onCreateView; null if that rendering failed.
     */
    private Bitmap headBitmap;
    /**
     * Index of the banner page to show. PageScrollTask writes it on the scheduler thread, and
     * onPageSelected writes it on the main thread.
     */
    int currentPage = 0;
    /**
     * Latest 2985 response with its citycardInfo, payConfig and msgNumber parts removed.
     * initTemplate hands it to each new template; it is null before the first response.
     */
    private JSONObject homeJson;
    /**
     * Previous banner source array, compared by setAdData to skip unchanged input.
     */
    private JSONArray adArray;

    /**
     * Handles responses delivered without a characteristic string. Every response first closes an
     * open popup and updates the refresh tracking; only successful ones are bound. Type 2915
     * carries the user profile, 512 a list of plug versions and 65539 the weather index.
     */
    @Override
    public void onPostHandle(int requestType, Object response,
                             boolean result, int requestState) {
        super.onPostHandle(
                requestType,
                response,
                result,
                requestState);
        if ((mPopupDialog != null) &&
                (mPopupDialog
                        .isShowing()))
            mPopupDialog.dismiss();
        handleRequestResult(
                requestType,
                result);
        if (result) {
            if (requestType == 2915) {
                if (response != null) {
                    MeNewEntity me = (MeNewEntity) response;
                    if (me.getMeInfo() != null) {
                        // The nickname goes into both the static MY_NICKNAME and the application's
                        // user name.
                        IpApplication.MY_NICKNAME = me
                                .getMeInfo()
                                .getUserName();

                        IpApplication.getInstance()
                                .setUserName(IpApplication.MY_NICKNAME);
                    }
                    userPhotoPath = (AppFileUtils.registerImageDir
                            + "/" +
                            IpApplication
                                    .getInstance()
                                    .getCurrentUserId() +
                            "/" + "user.jpg");
                    if (me.getMeInfo() == null) return;
                    String imgid = me.getMeInfo().getPictureId();
                    String nfc = me.getMeInfo().getCitizenCard();
                    // Keeps only the last 12 characters of the card number. For example, a
                    // 16-character value keeps its characters 5 through 16, while a null, empty or
                    // shorter value stores an empty string.
                    if ((nfc == null) || ("".equals(nfc)) ||
                            (nfc.length() < 12)) IpApplication
                            .getInstance().setNFCCardNum("");
                    else
                        IpApplication.getInstance()
                                .setNFCCardNum(nfc.substring(nfc
                                        .length() - 12));
                    IpApplication.getInstance()
                            .setIdNumber(me
                                    .getMeInfo()
                                    .getIdNumber());
                    if ((imgid == null) ||
                            ("".equals(imgid))) {
                        return;
                    }
                    // Downloads the profile picture. A non-null bitmap is shown rounded and saved
                    // to userPhotoPath, and a null one shows the default head. Errors are ignored,
                    // so the current image stays.
                    IpApplication
                            .getInstance()
                            .getDefaultImageLoader()
                            .get(AppConstants.fileDownloadPath +
                                    imgid,
                                    new ImageLoader.ImageListener() {
                                        @Override
                                        public void onErrorResponse(
                                                VolleyError arg0) {
                                        }

                                        @Override
                                        public void onResponse(
                                                ImageLoader.ImageContainer response,
                                                boolean arg1) {
                                            if (response.getBitmap() != null) {
                                                userPhotoPath = (AppFileUtils.registerImageDir
                                                        + "/" +
                                                        IpApplication
                                                                .getInstance()
                                                                .getCurrentUserId() +
                                                        "/" + "user.jpg");
                                                Bitmap out = BitmapUtil2
                                                        .toHeadBitmap(response
                                                                .getBitmap());
                                                headImg.setImageBitmap(out);
                                                AppFileUtils.getInstance();
                                                AppFileUtils.saveBitmap(
                                                        activity,
                                                        response.getBitmap(),
                                                        userPhotoPath);
                                            } else {
                                                showDefaultHead();
                                            }
                                        }
                                    });
                }
            } else if (requestType == 512) {
                    LogUtil.debug(
                            "onPostHandle",
                            String.valueOf(response));
                    PlugVersionList beans = (PlugVersionList) response;
                    List<PlugVersion> plugs = beans.getPlugList();
                    int lenth = plugs.size();
                    // Each plug version is stored in the shared PlugVersionCache map under its
                    // getVersionPlug key, so a later entry with the same key replaces an earlier
                    // one.
                    for (int index = 0; index < lenth; index++) {
                        PlugVersion plugVersion = (PlugVersion) plugs
                                .get(index);
                        PlugVersionCache.plugVersions.put(
                                plugVersion.getVersionPlug(),
                                plugVersion);
                    }
                } else if (requestType == 65539) {
                        // The entity is first stored as the application-wide weather snapshot in
                        // DataSyncManager, then read back from there for display.
                        WeatherIndexEntity weather = (WeatherIndexEntity) response;
                        DataSyncManager.WeatherState.WeatherSnapshot weatherStateData = new DataSyncManager.WeatherState.WeatherSnapshot();
                        weatherStateData.weatherIndex = weather;
                        DataSyncManager.getInstance().weatherState = weatherStateData;
                        WeatherIndexEntity weatherIndexEntity = DataSyncManager
                                .getInstance().weatherState.weatherIndex;
                        if (weatherIndexEntity != null) {
                            ImageView icon = weatherImg;
                            AqiColorHelper.getInstance();
                            icon.setImageResource(AqiColorHelper.getWeatherIconRes(
                                    "" + weatherIndexEntity.getCode()));
                            // The temperature shows "- -" when either the night or the day value
                            // is empty, otherwise the two values joined. The AQI text falls back
                            // to "- -" the same way.
                            if (("".equals(weatherIndexEntity
                                    .getNightTemper())) ||
                                    ("".equals(weatherIndexEntity
                                            .getDayTemper())))
                                weatherTempText
                                        .setText(
                                                "- -");
                            else
                                weatherTempText
                                        .setText(weatherIndexEntity
                                                .getNightTemper()
                                                + ""
                                                +
                                                weatherIndexEntity
                                                        .getDayTemper() +
                                                "");
                            if (!"".equals(weatherIndexEntity
                                    .getAqi()))
                                pmText.setText(weatherIndexEntity.getAqi());
                            else
                                pmText.setText("- -");
                        }
                    }
        }
    }

    /**
     * Binds a HomeInfo response to the fixed index views. A null response resets every field to
     * its placeholder, and a response equal to the last one per ListUtils.isSame is ignored.
     * Otherwise the header photo, traffic, health, the three stock indexes, culture, credit rate,
     * banner news and weather are all updated from it.
     */
    private void bindHomeInfo(Object response) {
        if (response == null) {
            trafficIndexText.setText("- -");
            trafficStatusText.setText("");
            healthNjNumText.setText("- -");
            shangzhengIndexText.setText("- -");
            shangzhengRateText.setText("- -");
            shenzhengIndexText.setText("- -");
            shenzhengRateText.setText("- -");
            chuangyeIndexText.setText("- -");
            chuangyeRateText.setText("- -");
            cultureShowTitle.setText("");
            loanRateText.setText("- -");
            cultureShowImg.setImageResource(R.drawable.new_city_culture_pic);
            return;
        }
        HomeInfo info = (HomeInfo) response;
        if (ListUtils.isSame(this.homeInfo, info)) {
            return;
        }
        this.homeInfo = info;
        showHeaderBitmap(info.getPictureId());
        TransInfo traffic = homeInfo.getTransInfo();
        String pInfo = traffic.getTrafficIndex();
        String pUnit = traffic.getTrafficRate();
        String children_hospitalNum2 = homeInfo.getHosOrder();
        List<BondInfo> wealth = homeInfo.getBondInfo();
        ArtInfo cultureInfo = homeInfo.getArtInfo();
        String imgUrl = cultureInfo.getImgUrl();
        String cultureTitle = cultureInfo.getTitle();
        String rate = homeInfo.getCreditRate();
        List<NewsInfo> news = homeInfo.getNewsInfo();
        String shIndex = "";
        String shRate = "- -";
        String szIndex = "- -";
        String szRate = "- -";
        String cyIndex = "- -";
        String cyRate = "- -";
        // A non-empty bond list is read as three fixed entries: index 0 feeds the shangzheng
        // views, 1 the shenzheng views and 2 the chuangye views. With a null or empty list the
        // defaults above remain.
        if ((wealth != null) && (wealth.size() > 0)) {
            shIndex = ((BondInfo) wealth.get(0)).getIndex();
            shRate = ((BondInfo) wealth.get(0)).getRate();
            szIndex = ((BondInfo) wealth.get(1)).getIndex();
            szRate = ((BondInfo) wealth.get(1)).getRate();
            cyIndex = ((BondInfo) wealth.get(2)).getIndex();
            cyRate = ((BondInfo) wealth.get(2)).getRate();
        }
        // News entries are converted to the androidImg/key shape that setAdData reads, taken from
        // imgUrl and newsId.
        if (news != null) {
            JSONArray jsonAry = new JSONArray();
            for (int i = 0; i < news.size(); i++) {
                JSONObject json = new JSONObject();
                try {
                    json.put(
                            "androidImg",
                            ((NewsInfo) news.get(i)).getImgUrl());
                    json.put(
                            "key",
                            ((NewsInfo) news.get(i)).getNewsId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonAry.put(json);
            }
            setAdData(jsonAry);
        }
        trafficIndexText.setText(pInfo);
        trafficStatusText.setText(pUnit);
        // Both traffic texts are colored by the index value, not by the rate text.
        trafficIndexText.setTextColor(trafficColor(pInfo));
        trafficStatusText.setTextColor(trafficColor(pInfo));
        healthNjNumText.setText(children_hospitalNum2);
        shangzhengIndexText.setText(shIndex);
        shangzhengRateText.setText(shRate);
        shenzhengIndexText.setText(szIndex);
        shenzhengRateText.setText(szRate);
        chuangyeIndexText.setText(cyIndex);
        chuangyeRateText.setText(cyRate);
        // Each index and its rate share the color chosen from the sign of the rate.
        shangzhengIndexText.setTextColor(wealthColor(shRate));
        shangzhengRateText.setTextColor(wealthColor(shRate));
        shenzhengIndexText.setTextColor(wealthColor(szRate));
        shenzhengRateText.setTextColor(wealthColor(szRate));
        chuangyeIndexText.setTextColor(wealthColor(cyRate));
        chuangyeRateText.setTextColor(wealthColor(cyRate));
        cultureShowTitle.setText(cultureTitle);
        loadCultureImage(imgUrl);
        loanRateText.setText(rate);
        Weather weatherData = homeInfo.getWeather();
        if (weatherData != null) {
            ImageView icon = weatherImg;
            AqiColorHelper.getInstance();
            icon.setImageResource(AqiColorHelper.getWeatherIconRes(
                    "" + weatherData.getCode()));
            if (("".equals(weatherData
                    .getNightTemper())) ||
                    ("".equals(weatherData
                            .getDayTemper())))
                weatherTempText.setText("- -");
            else
                weatherTempText
                        .setText(weatherData
                                .getNightTemper() +
                                ""
                                +
                                weatherData
                                        .getDayTemper() +
                                "");
            if (!"".equals(weatherData
                    .getAqi()))
                pmText.setText(weatherData.getAqi());
            else
                pmText.setText("- -");
        }
    }

    /**
     * Handles responses delivered with a characteristic string, again closing the popup and
     * updating refresh tracking first. On success, 2987 updates the template, 2982 binds HomeInfo,
     * 2976 binds a JSON form of the same index data, and 2985 splits the home JSON into stored
     * preferences, template data, search keyword, header photo, banner and weather. On failure,
     * 2976 resets the index views, and 2982 passes the response to bindHomeInfo, which resets them
     * when it is null.
     */
    @Override
    public void onPostHandle(int requestType, Object response,
                             boolean result, int requestState, String characteristic) {
        super.onPostHandle(
                requestType,
                response,
                result,
                requestState,
                characteristic);
        if ((mPopupDialog != null) &&
                (mPopupDialog
                        .isShowing()))
            mPopupDialog.dismiss();
        handleRequestResult(
                requestType,
                result);
        if (result) {
            if (requestType == 2987) {
                JSONObject json = (JSONObject) response;
                // Both templateData and moduleList must be present and non-blank. Otherwise the
                // cached module list fills the grid, but only when no grid adapter exists yet.
                if ((json.has("templateData")) &&
                        (!json.optString("templateData").trim()
                                .equals("")) &&
                        (json.has("moduleList")) &&
                        (!json.optString("moduleList")
                                .trim().equals(""))) {
                    String templateData = json
                            .optString("templateData");
                    String version = json
                            .optString("version");
                    String version_user = json
                            .optString("userversion");
                    JSONArray tmpAry = json
                            .optJSONArray("moduleList");
                    String oldversion = ""
                            + PreferenceStore
                            .getInstance(getActivity())
                            .getString("homeversion");
                    String oldversion_user = ""
                            + PreferenceStore
                            .getInstance(getActivity())
                            .getString("homeversionuser");
                    // The template is rebuilt when either version differs from the stored one or a
                    // stored version is empty. Example: stored 3/7 with response 3/7 leaves the
                    // template alone and only fills an empty grid, while stored 3/7 with response
                    // 4/7 saves all four values and rebuilds.
                    if ((!oldversion.equals("")) &&
                            (oldversion
                                    .equals(version)) &&
                            (!oldversion_user.equals("")) &&
                            (oldversion_user
                                    .equals(version_user))) {
                        if (this.gridAdapter == null) setGridData(tmpAry);
                    } else {
                        // All four values are written before initTemplate runs, so a parse failure
                        // there can blank them again and force the built-in template on the next
                        // load.
                        PreferenceStore.getInstance(
                                getActivity())
                                .putString("homeversion",
                                        version);
                        PreferenceStore.getInstance(
                                getActivity())
                                .putString("homeversionuser",
                                        version_user);
                        PreferenceStore.getInstance(
                                getActivity())
                                .putString("hometemplate",
                                        templateData);
                        PreferenceStore.getInstance(
                                getActivity())
                                .putString("homemodule",
                                        tmpAry.toString());
                        initTemplate(templateData,
                                tmpAry);
                    }
                } else if (this.gridAdapter == null) {
                    JSONArray moduleData = loadHomeModules();
                    setGridData(moduleData);
                }
            } else if (requestType == 2982) {
                bindHomeInfo(response);
            } else if (requestType == 2976) {
                // Fills the same index views as bindHomeInfo but from raw JSON field names:
                // showIndex supplies the culture image URL and title, and new_list supplies the
                // banner items.
                JSONObject json = (JSONObject) response;
                String trafficIndex = json.optString("trafficIndex");
                String trafficRate = json.optString("trafficRate");
                String reservationIndex = json.optString("reservationIndex");
                JSONArray stockIndex = json.optJSONArray("stockIndex");
                JSONObject showIndex = json.optJSONObject("showIndex");
                String imgUrl = showIndex.optString("imgUrl");
                String showTitle = showIndex.optString("title");
                String creditRate = json.optString("creditRate");
                JSONArray newList = json.optJSONArray("new_list");
                String shIndex = "- -";
                String shRate = "- -";
                String szIndex = "- -";
                String szRate = "- -";
                String cyIndex = "- -";
                String cyRate = "- -";
                // Stock entries are read by position as in bindHomeInfo: 0 for shangzheng, 1 for
                // shenzheng and 2 for chuangye, each with index and rate fields.
                if (stockIndex != null) {
                    shIndex = stockIndex.optJSONObject(0).optString("index");
                    shRate = stockIndex.optJSONObject(0).optString("rate");
                    szIndex = stockIndex.optJSONObject(1).optString("index");
                    szRate = stockIndex.optJSONObject(1).optString("rate");
                    cyIndex = stockIndex.optJSONObject(2).optString("index");
                    cyRate = stockIndex.optJSONObject(2).optString("rate");
                }
                if (newList != null) {
                    setAdData(newList);
                }
                trafficIndexText.setText(trafficIndex);
                trafficStatusText.setText(trafficRate);
                trafficIndexText.setTextColor(trafficColor(trafficIndex));
                trafficStatusText.setTextColor(trafficColor(trafficIndex));
                healthNjNumText.setText(reservationIndex);
                shangzhengIndexText.setText(shIndex);
                shangzhengRateText.setText(shRate);
                shenzhengIndexText.setText(szIndex);
                shenzhengRateText.setText(szRate);
                chuangyeIndexText.setText(cyIndex);
                chuangyeRateText.setText(cyRate);
                shangzhengIndexText.setTextColor(wealthColor(shRate));
                shangzhengRateText.setTextColor(wealthColor(shRate));
                shenzhengIndexText.setTextColor(wealthColor(szRate));
                shenzhengRateText.setTextColor(wealthColor(szRate));
                chuangyeIndexText.setTextColor(wealthColor(cyRate));
                chuangyeRateText.setTextColor(wealthColor(cyRate));
                cultureShowTitle.setText(showTitle);
                loadCultureImage(imgUrl);
                loanRateText.setText(creditRate);
            } else if (requestType == 2985) {
                            // Each of the three try blocks pulls one section out of the response,
                            // stores it and removes it from homeJson. A missing section only
                            // aborts its own block, so the other blocks still run.
                            homeJson = (JSONObject) response;
                            try {
                                JSONObject citycardInfo = homeJson
                                        .optJSONObject("person")
                                        .optJSONObject("citycardInfo");
                                // The card info is stored in preferences as JSON text under
                                // cityzencardnew, then removed from the person object.
                                PreferenceStore.getInstance(getActivity())
                                        .putString("cityzencardnew",
                                                citycardInfo.toString());
                                homeJson.optJSONObject("person").remove("citycardInfo");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject payConfig = homeJson
                                        .optJSONObject("payConfig");
                                String payRecord = payConfig
                                        .optString("payRecord");
                                String payInstr = payConfig
                                        .optString("instruction");
                                String citycardFlag = payConfig
                                        .optString("citycardFlag");
                                String barcodeFlag = payConfig
                                        .optString("barcodeFlag");
                                PreferenceStore cts = PreferenceStore.getInstance(
                                        getActivity());
                                // The pay settings are kept in preferences under
                                // barcode_payrecord, barcode_instruction, havegrid_citycard and
                                // havegrid_barcode before the section is dropped.
                                cts.putString("barcode_payrecord", payRecord);
                                cts.putString("barcode_instruction", payInstr);
                                cts.putString("havegrid_citycard", citycardFlag);
                                cts.putString("havegrid_barcode", barcodeFlag);
                                homeJson.remove("payConfig");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                JSONObject msgNumber = homeJson
                                        .optJSONObject("msgNumber");
                                // Outside real-name state "0", all unread counts are cleared
                                // first, so keys missing from msgNumber do not keep old values.
                                // Every key and value in msgNumber then becomes an unread count,
                                // and updateModule runs once afterwards.
                                if (!"0".equals(IpApplication.getInstance()
                                        .getRealNameState()))
                                    IpApplication.getInstance()
                                            .clearUnreadCount();
                                if (msgNumber != null) {
                                    Iterator<?> iterator = msgNumber.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next().toString();
                                        String value = msgNumber.optString(key);

                                        IpApplication.getInstance()
                                                .setUnreadCount(key, value);
                                    }
                                    IpApplication.getInstance()
                                            .updateModule();
                                }
                                homeJson.remove("msgNumber");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The trimmed JSON is handed to the template and saved as homeinfodata
                            // text in preferences.
                            if (cityTemplate != null) {
                                cityTemplate.setData(homeJson);
                            }

                            PreferenceStore
                                    .getInstance(IpApplication.getInstance())
                                    .putString(
                                            "homeinfodata",
                                            homeJson.toString());
                if (response != null) {
                    chinaSoKeyword = homeJson
                            .optString("chinaso_keyword");
                    // The keyword is shown in the search bar except when isPuKou is true.
                    if (IpApplication.getInstance()
                            .isPuKou()) searchText.setText("");
                    else
                        searchText
                                .setText(
                                        "" + chinaSoKeyword);
                    showHeaderBitmap(homeJson.optString("pictureId"));
                    // The newsInfo array is converted item by item, and an item that fails
                    // conversion is skipped. The resulting array, possibly empty, always reaches
                    // setAdData.
                    JSONArray news = homeJson.optJSONArray("newsInfo");
                    JSONArray newsArr = new JSONArray();
                    if (news != null)
                        for (int i = 0; i < news.length(); i++)
                            try {
                                JSONObject newsJo = news.getJSONObject(i);
                                JSONObject newss = new JSONObject();
                                newss.put("androidImg",
                                        newsJo.optString("imgUrl"));
                                newss.put("key",
                                        newsJo.optString("newsId"));
                                newsArr.put(newss);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                    setAdData(newsArr);

                    JSONObject weatherJson = homeJson.optJSONObject("weather");
                    if (weatherJson != null) {
                        ImageView icon = weatherImg;
                        AqiColorHelper.getInstance();
                        icon.setImageResource(AqiColorHelper.getWeatherIconRes(
                                "" + weatherJson.optString("code")));
                        if (("".equals(weatherJson
                                .optString("nightTemper")))
                                ||
                                ("".equals(weatherJson
                                        .optString("dayTemper"))))
                            weatherTempText
                                    .setText(
                                            "- -");
                        else
                            weatherTempText
                                    .setText(weatherJson
                                            .optString("nightTemper")
                                            +
                                            ""
                                            +
                                            weatherJson
                                                    .optString("dayTemper") +
                                            "");
                        if (!"".equals(weatherJson
                                .optString("")))
                            pmText.setText(weatherJson.optString(""));
                        else
                            pmText.setText("- -");
                    }
                }
            }
        } else if (requestType == 2976) {
            trafficIndexText.setText("- -");
            trafficStatusText.setText("");
            healthNjNumText.setText("- -");
            shangzhengIndexText.setText("- -");
            shangzhengRateText.setText("- -");
            shenzhengIndexText.setText("- -");
            shenzhengRateText.setText("- -");
            chuangyeIndexText.setText("- -");
            chuangyeRateText.setText("- -");
            cultureShowTitle.setText("");
            loanRateText.setText("- -");
            cultureShowImg.setImageResource(R.drawable.new_city_culture_pic);
        } else if (requestType == 2982) {
            bindHomeInfo(response);
        }
    }

    /**
     * Shows the culture image from imgUrl, using the placeholder for a missing URL, a load error
     * or a null bitmap. Volley's ImageLoader calls onResponse immediately with a null bitmap when
     * the image is not cached, so the placeholder shows until a second onResponse brings the
     * loaded bitmap.
     */
    private void loadCultureImage(String imgUrl) {
        if ((imgUrl == null) ||
                ("".equals(imgUrl))) {
            cultureShowImg.setImageResource(R.drawable.new_city_culture_pic);
            return;
        }
        IpApplication.getInstance().getAutoFitImageLoader().get(imgUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(
                            VolleyError arg0) {
                        cultureShowImg
                                .setImageResource(
                                        R.drawable.new_city_culture_pic);
                    }

                    @Override
                    public void onResponse(
                            ImageLoader.ImageContainer response,
                            boolean arg1) {
                        if (response.getBitmap() != null) {
                            cultureShowImg
                                    .setImageBitmap(response
                                            .getBitmap());
                        } else {
                            cultureShowImg
                                    .setImageResource(R.drawable.new_city_culture_pic);
                        }
                    }
                });
    }

    /**
     * Opens a module's web page by key. The entity registered with the application supplies the
     * URL, title and key for MoudleWebActivity, and the use is logged. An unknown key does
     * nothing.
     */
    private void openModule(String moudlekey) {
        CityModuleEntity mem = IpApplication
                .getInstance().getModule(
                        moudlekey);
        if (mem != null) {
            String moudleKey = mem.getKEY();
            String moudleUrl = mem.getMOUDLEURL();
            String title = mem.getVALUE();
            Intent interlocIntent = new Intent(
                    getActivity(), MoudleWebActivity.class);
            interlocIntent.putExtra(
                    "url",
                    moudleUrl);
            interlocIntent.putExtra(
                    "title",
                    title);
            interlocIntent
                    .putExtra(
                            "key",
                            moudleKey);
            startActivity(interlocIntent);
            logUse(moudleKey);
        }
    }

    /**
     * EventBus calls this on the main thread, by its onEventMainThread naming rule, whenever a
     * ModulesChangedEvent is posted. The grid is rebuilt from the cached module list only while
     * the fragment is attached, and bindView is then called again with the current view.
     */
    public void onEventMainThread(DataSyncManager.ModuleState.ModulesChangedEvent event) {
        try {
            if (isAdded()) {
                setGridData(loadHomeModules());
            }
            CustomerServiceClickListener
                    .getInstance(baseActivity).bindView(getView());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends request 2985 with the latest known location. Coordinates go through LocationConverter
     * only when both latitude and longitude exceed 1e-10, so a zero or negative value is sent
     * unconverted. With no location at all, the parameter map stays empty and the request is still
     * sent.
     */
    final void requestLocation() {
        Map params = new HashMap();
        BDLocation curLocation = IpApplication.getInstance().getCurLocation();
        if (curLocation != null) {
            LatLng latLng = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
            double latitude = latLng.latitude;
            double longitude = latLng.longitude;
            if (latLng.latitude > 1e-10 && latLng.longitude > 1e-10) {
                LocationConverter.getInstance();
                LatLng converted = LocationConverter.convert(latLng);
                latitude = converted.latitude;
                longitude = converted.longitude;
            }
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
        }
        netRequest.sendRequest(2985, params, true);
    }

    /**
     * Sends request 2987 with the stored template version and user version, the same two values
     * the 2987 handler compares against the response.
     */
    private void requestHomeTemplate() {
        Map params = new HashMap();
        params.put("templateVer", PreferenceStore.getInstance(getActivity()).getString("homeversion"));
        params.put("templateUserVer", PreferenceStore.getInstance(getActivity()).getString("homeversionuser"));
        netRequest.sendRequest(2987, params, false);
    }

    /**
     * Parses the template into templateContainer, registers it with the application and gives it
     * the latest home JSON, which is null before the first 2985 response. It then fills the grid
     * and the unread counts. If parseTemplate throws, cityTemplate keeps its previous value.
     */
    private void initTemplate(String templateContent, JSONArray moduleData) {
        try {
            cityTemplate = templateReader.parseTemplate(getActivity(), templateContainer, templateContent);
            IpApplication.getInstance().setCityTempalte(cityTemplate);
            cityTemplate.setData(homeJson);
            setGridData(moduleData);
            cityTemplate.updateUnreadCounts();
        } catch (Exception e) {
            // drop the cached template so the default one is used next time
            PreferenceStore.getInstance(getActivity()).putString("homeversion", "");
            PreferenceStore.getInstance(getActivity()).putString("hometemplate", "");
            PreferenceStore.getInstance(getActivity()).putString("homemodule", "");
            PreferenceStore.getInstance(getActivity()).putString("homeversionuser", "");
            e.printStackTrace();
        }
    }

    /**
     * Receives messages whose what value is 3, 4 or one of the view ids passed to
     * VerifyManager.requestVerify in onClick. Every message first sets VERIFY_BLNSHOWGRID to true
     * on the application, then opens the matching page.
     */
    private Handler verifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            IpApplication.getInstance()
                    .setVERIFY_BLNSHOWGRID(true);
            switch (msg.what) {
                // Opens NJZXWebActivity with a URL taken from the application config map when the
                // entry exists; otherwise the url extra is left blank. The use is logged.
                case 3:
                    Intent i = new Intent(
                            getActivity(), NJZXWebActivity.class);
                    String moudleid = "";
                    IpApplication.getInstance();
                    if (IpApplication.configMap
                            .containsKey("")) {
                        IpApplication.getInstance();
                        moudleid = IpApplication.configMap
                                .get("")
                                .getValue();
                    }
                    i.putExtra(
                            "url",
                            moudleid);
                    i.putExtra(
                            "title",
                            "");
                    startActivity(i);
                    logUse("");
                    break;
                case 4:
                    openModule("");
                    break;
                case R.id.govService:
                    openModule("");
                    break;
                // For the gridView id, a config entry equal to "1" together with a
                // yygh_alert_content entry opens ReservationConfirmActivity carrying that alert
                // text. Every other combination opens ReservationWaitingActivity.
                case R.id.gridView:
                    if ((IpApplication.configMap
                            .containsKey("")) &&
                            ("1".equals(IpApplication.configMap
                                    .get("")
                                    .getValue()))) {
                        if (IpApplication.configMap
                                .containsKey(
                                        "yygh_alert_content")) {
                            String alertmsg = IpApplication.configMap
                                    .get("yygh_alert_content")
                                    .getValue();
                            Intent appointmentIntent = new Intent(
                                    getActivity(),
                                    ReservationConfirmActivity.class);
                            appointmentIntent
                                    .putExtra(
                                            "alertmsg",
                                            alertmsg);
                            startActivity(appointmentIntent);
                        } else {
                            startActivity(new Intent(
                                    activity,
                                    ReservationWaitingActivity.class));
                        }
                    } else {
                        startActivity(new Intent(
                                activity,
                                ReservationWaitingActivity.class));
                    }
                    break;
                case R.id.healthChildHosptial:
                    openModule("");
                    logUse("");
                    break;
                case R.id.healthNj:
                    openModule("");
                    break;
                case R.id.wealthCreditLoan:
                    openModule("");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Parses the JSON string in message 0 and shows its keyword field in the search bar, also
     * storing it in chinaSoKeyword. Parse errors and a null object are printed and ignored.
     */
    private Handler keywordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str;
            switch (msg.what) {
                case 0:
                    str = (String) msg.obj;
                    try {
                        JSONObject json = new JSONObject(str);
                        chinaSoKeyword = json
                                .optString("keyword");
                        searchText.setText(chinaSoKeyword);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

            }
        }
    };
    /**
     * Applies the page chosen by PageScrollTask unless the pager reported a scroll within the last
     * 3000 ms. Example: a swipe 1200 ms ago leaves the current page as it is.
     */
    private Handler pageScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (System.currentTimeMillis() - lastScrollTime > 3000L)
                adViewPager.setCurrentItem(currentPage);
            new StringBuilder("-----pagescroll----scroll--").append(System.currentTimeMillis() - lastScrollTime).append("||").append(System.currentTimeMillis() - lastScrollTime > 3000L);
        }
    };
    /**
     * Message 0 carries an Integer step count from dataThread and updates the step text and the
     * template texts. Message 1 reloads the count from the store and reschedules itself 10 seconds
     * later. Removing pending 1 messages first keeps a single repeating chain even if several
     * start messages arrive.
     */
    public Handler stepHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    int stepCount = (Integer) msg.obj;
                    if (todayStepText != null) {
                        todayStepText.setText(String.valueOf(stepCount));
                    }
                    if (cityTemplate != null) {
                        cityTemplate.refreshTexts();
                        return;
                    }
                    break;
                case 1:
                    refreshStepCount();
                    NewCityFragment.this.stepHandler.removeMessages(1);
                    NewCityFragment.this.stepHandler.sendEmptyMessageDelayed(1, 10000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Builds the module grid from an array of module keys, and a null array hides the grid. Each
     * key must resolve through getModule; the first unknown key hides the grid and stops, leaving
     * gridNames and the application's grid map partly filled. When all keys resolve, a new adapter
     * is set, the grid is shown and sized by measureGridHeight, and the adapter is registered with
     * the application.
     */
    private void setGridData(JSONArray moduleData) {
        try {
            if (moduleData == null) {
                gridView.setVisibility(View.GONE);
                return;
            }
            IpApplication.getInstance().clearCityGridMap();
            gridNames = new ArrayList<CityMainName>();
            new StringBuilder("----setDataGrid--").append(moduleData);
            for (int i = 0; i < moduleData.length(); i++) {
                String name = moduleData.optString(i);
                CityModuleEntity cm = IpApplication
                        .getInstance().getModule(name);
                if (cm == null) {
                    gridView.setVisibility(View.GONE);
                    return;
                }
                CityMainName m1 = new CityMainName(
                        cm.getKEY(),
                        R.drawable.city_webdefault,
                        cm.getVALUE());
                m1.setMoudleUrl(cm.getMOUDLEURL());
                m1.setMoudlePicUrl(cm.getMOUDLEPIC());
                m1.setMoudleType(cm.getMOUDLETYPE());
                m1.setCityClassid(cm.getCITYCLASSID());
                gridNames.add(m1);
                IpApplication.getInstance()
                        .addCityGridMap(cm.getKEY(),
                                0);
            }
            this.gridAdapter = new CityMenuAdapter(
                    getActivity(), gridNames);
            gridView.setAdapter(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
            measureGridHeight(gridView, gridAdapter, moduleData.length());
                IpApplication
                        .getInstance()
                        .setCityGridAdapter(
                                gridAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the banner scheduler created in onStart and unregisters from EventBus; both calls rely
     * on onStart having run first.
     */
    @Override
    public void onStop() {
        scheduler.shutdown();
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The pager host may call this before onCreate and onCreateView, so the null checks on
     * netRequest and weatherImg return early until both have run. On becoming visible it refreshes
     * the template texts and network data, resets the score and head outside state "0", and
     * updates the step count. The operate-template button is shown only in state "0" with the
     * module present. Unread counts are then pushed to the template on any visibility change when
     * needed, as in onResume.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (netRequest == null) return;
        if (weatherImg == null) return;
        if (isVisibleToUser) {
            if (cityTemplate != null) cityTemplate.refreshTexts();
            refreshData();

            if (!"0".equals(IpApplication
                    .getInstance()
                    .getRealNameState())) {
                scoreText.setText("- -");
                showDefaultHead();
            }
            refreshStepCount();

            if ("0".equals(IpApplication
                    .getInstance()
                    .getRealNameState())) {
                if (IpApplication.getInstance()
                        .getModule("") != null) {
                    operateTemplateImg.setVisibility(View.VISIBLE);
                } else operateTemplateImg
                        .setVisibility(View.GONE);
            } else operateTemplateImg
                    .setVisibility(View.GONE);
        }
        if ((cityTemplate != null) &&
                ((!cityTemplate.moduleReady) ||
                        (IpApplication.getInstance()
                                .isUnreadCountChangedCity()))) {
            cityTemplate.updateUnreadCounts();

            if (IpApplication.getInstance()
                    .isUnreadCountChangedCity())
                IpApplication.getInstance()
                        .setUnreadCountChangedCity(false);
        }
    }

    /**
     * Starts a refresh round. A fresh netMap discards results from earlier rounds, then the
     * template request 2987 and the location request 2985 are sent; these are the two types
     * handleRequestResult waits for.
     */
    final void refreshData() {
        this.netMap = new HashMap<Integer, Boolean>();
        "0".equals(IpApplication
                .getInstance()
                .getRealNameState());
        requestHomeTemplate();
        requestLocation();
    }

    /**
     * Maps a traffic index string to one of five colors in two-unit bands: [0,2) one, [2,4) two,
     * [4,6) three, [6,8) four, [8,10) five. Values outside 0 to 10, and text that is not a number,
     * get the first color. Example: "5.3" falls in [4,6) and gets trafficColorThree.
     */
    private int trafficColor(String pu) {
        int color = trafficColorOne;
        try {
            double a = Double.parseDouble(pu);
            if ((a >= 0.0D) && (a < 2.0D)) color = trafficColorOne;
            else if ((a >= 2.0D) && (a < 4.0D)) color = trafficColorTwo;
            else if ((a >= 4.0D) && (a < 6.0D)) color = trafficColorThree;
            else if ((a >= 6.0D) && (a < 8.0D)) color = trafficColorFour;
            else if ((a >= 8.0D) && (a < 10.0D)) color = trafficColorFive;
        } catch (NumberFormatException e) {
            color = trafficColorOne;
        }
        return color;
    }

    /**
     * Colors a rate red when its number is zero or positive and green when it is negative; a
     * percent sign is handled by parsing only the text before the first "%". Example: "-1.25%"
     * parses to -1.25 and gives wealthGreenColor, while text that is not a number gives red.
     */
    private int wealthColor(String rate) {
        int color;
        try {
            double a;
            if (rate.contains("%")) {
                String[] t = rate.split("%");
                a = Double.parseDouble(t[0]);
            } else {
                a = Double.parseDouble(rate);
            }

            if (a >= 0.0D) color = wealthRedColor;
            else color = wealthGreenColor;
        } catch (NumberFormatException e) {
            color = wealthRedColor;
        }
        return color;
    }

    /**
     * Decides whether the current pull-to-refresh can end. Request types outside the tracked list
     * are ignored, and when no refresh is in progress the map is only cleared. Otherwise the
     * result is recorded: a failed tracked request ends the refresh as failed at once, and once
     * every tracked type has an entry the refresh ends as successful. Example: 2987 succeeding and
     * then 2985 succeeding gives refreshComplete(true) on the second response; 2985 failing first
     * gives refreshComplete(false) right away.
     */
    private void handleRequestResult(int requestType, boolean result) {
        if ("0".equals(IpApplication
                .getInstance()
                .getRealNameState()))
            requestTypes = this.logoutRequestTypes;
        else requestTypes = this.loginRequestTypes;
        if (!isOur(requestType)) return;
        if (!refreshLayout.isRefreshing()) {
            netMap.clear();
            return;
        }
        new StringBuilder("---refresh----requesttype---").append(requestType)
                .append("result:").append(result);
        netMap.put(
                requestType,
                Boolean.valueOf(result));
        if (!result) {
            for (int i = 0; i < requestTypes.length; i++)
                if (requestTypes[i] == requestType) {
                    netMap.clear();
                    refreshLayout.refreshComplete(false);
                    return;
                }
        }
        if (isSuccess())
            refreshLayout.refreshComplete(true);
    }

    /**
     * True when the type appears anywhere in requestTypes; the loop checks every entry.
     */
    private boolean isOur(int requestType) {
        boolean isour = false;
        for (int i = 0; i < requestTypes.length; i++) {
            if (requestTypes[i] == requestType) isour = true;
        }

        return isour;
    }

    /**
     * True only when every tracked type has a recorded result. The values are not checked, because
     * a failure clears the map before this method is reached.
     */
    private boolean isSuccess() {
        boolean isSuccess = false;
        for (int i = 0; i < requestTypes.length; i++)
            if (!netMap.containsKey(Integer.valueOf(requestTypes[i]))) {
                new StringBuilder("----postResult---false--------").append(requestTypes[i]);
                return isSuccess;
            }
        isSuccess = true;
        return isSuccess;
    }

    private ScheduledExecutorService scheduler;

    /**
     * Reads today's steps synchronously on the calling thread and shows them; a negative count is
     * shown as 0, and errors are printed.
     */
    private void refreshStepCount() {
        try {
            if (todayStepText != null) {
                int stepCount = stepDb.readTodayStepsClamped();
                if (stepCount < 0) stepCount = 0;
                todayStepText.setText(String
                        .valueOf(stepCount));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches locHandler from the application and lets dataThread's loop end. It also cancels and
     * drops the banner Timer, so scrollTask stops running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        IpApplication.getInstance()
                .setCityLocHandler(null);
        dataThread = null;

        if (this.adTimer != null) {
            this.adTimer.cancel();
            this.adTimer.purge();
            this.adTimer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Loads the header photo for a picture id from the download path's loadpic.jsp. A null or
     * empty id deletes the saved photo file and returns. A loaded bitmap is shown rounded and
     * saved to userPhotoPath; an error or a null bitmap shows the default head and deletes the
     * saved file.
     */
    private void showHeaderBitmap(String imgId) {
        new StringBuilder("------showHeaderBitmap-----").append(AppConstants.fileDownloadPath)
                .append("loadpic.jsp?path=").append(imgId);
        final String url = AppConstants.fileDownloadPath
                + "loadpic.jsp"
                + "?path=" + imgId;
        if ((imgId == null) ||
                ("".equals(imgId))) {
            if ((this.userPhotoPath != null)
                    && (!this.userPhotoPath.equals(""))) {
                File file = new File(this.userPhotoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            return;
        }

        IpApplication.getInstance().getDefaultImageLoader().get(
                AppConstants.fileDownloadPath
                        + "loadpic.jsp"
                        + "?path=" + imgId,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onErrorResponse(
                            VolleyError arg0) {
                        new StringBuilder("----showHeaderBitmap--onErrorResponse-----").append(url);
                        showDefaultHead();
                        if ((userPhotoPath != null)
                                && (!userPhotoPath.equals(""))) {
                            File file = new File(userPhotoPath);
                            if (file.exists()) file.delete();
                        }
                    }

                    @Override
                    public void onResponse(
                            ImageLoader.ImageContainer response,
                            boolean arg1) {
                        if (response.getBitmap() != null) {
                            new StringBuilder("----showHeaderBitmap--onResponse-----").append(url);
                            userPhotoPath = (AppFileUtils.registerImageDir
                                    + "/" +
                                    IpApplication
                                            .getInstance()
                                            .getCurrentUserId() +
                                    "/" + "user.jpg");
                            Bitmap bitmap = BitmapUtil2
                                    .toHeadBitmap(response.getBitmap());
                            headImg.setImageBitmap(bitmap);
                            AppFileUtils.getInstance();
                            AppFileUtils.saveBitmap(
                                    activity,
                                    response.getBitmap(),
                                    userPhotoPath);
                        } else {
                            showDefaultHead();

                            if ((userPhotoPath != null)
                                    && (!userPhotoPath.equals(""))) {
                                File file = new File(userPhotoPath);
                                if (file.exists())
                                    file.delete();
                            }
                        }
                    }
                });
    }

    /**
     * Layout that LinearTemplateParser fills with the parsed template in initTemplate.
     */
    private LinearLayout templateContainer;
}
