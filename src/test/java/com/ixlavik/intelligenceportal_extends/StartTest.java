package com.ixlavik.intelligenceportal_extends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.MainActivity;
import com.ixlavik.intelligenceportal.activity.dialog.PrivacyDialogActivity;
import com.ixlavik.intelligenceportal.activity.message.PushMsgActivity;
import com.ixlavik.intelligenceportal.activity.my.calendar.CalendarActivity;
import com.ixlavik.intelligenceportal.activity.pronunciation.MoudleWebActivity;
import com.ixlavik.intelligenceportal.db.SQLiteRing;
import com.ixlavik.intelligenceportal.model.my.calendar.RingTime;
import com.ixlavik.intelligenceportal.step.StepService;
import com.ixlavik.intelligenceportal.step.StepUtil;
import com.ixlavik.intelligenceportal.utils.alarm.AlarmAlert;
import com.ixlavik.intelligenceportal.utils.gird.SetGirdPasswordActivity;
import com.ixlavik.intelligenceportal_demo.cache.PreferenceStore;
import com.ixlavik.more.MoreActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.Md5Util;
import com.ixlavik.intelligenceportal.utils.gird.GridInputActivity;
import com.ixlavik.intelligenceportal.utils.gird.LocusPassWordView;
import com.ixlavik.intelligenceportal.utils.push.ModuleNavigator;
import com.ixlavik.intelligenceportal_demo.NewMainActivity;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityNetActivity;
import com.ixlavik.intelligenceportal_extends.authority.AuthorityWebView;
import com.ixlavik.zxing.client.android.CaptureActivity;
import com.ixlavik.zxing.client.android.camera.CameraManager2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.function.BooleanSupplier;

import stubserver.portal.PortalServer;
import stubserver.portal.StartActions;

/** The start jobs: launcher, gesture lock, home tabs, module routing and the QR scan. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Context context;

    @Before
    public void startServer() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the looper (and waits for the server) until the activity starts another screen (the permission
     * library's own request screen aside).
     */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.yanzhenjie.permission")) {
                continue;
            }
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen started; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the looper (and waits for the server) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("waited in vain; last toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The homes this test built. */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> homes =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    /** Builds a home (or the older home) and keeps it, so that the test's end closes it. */
    private <T extends Activity> T home(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> home = Robolectric.buildActivity(type, intent).setup();
        homes.add(home);
        return home.get();
    }

    /**
     * The homes this test built are gone with the test: closed, they and their tabs no longer take the app's events
     * (a pending module among them), and later tests must not find one as the running home.
     */
    @After
    public void closeTheHomes() throws Exception {
        for (org.robolectric.android.controller.ActivityController<?> home : homes) {
            home.pause().stop().destroy();
        }
        java.lang.reflect.Field home = NewMainActivity.class.getDeclaredField("instance");
        home.setAccessible(true);
        home.set(null, null);
    }

    private void signedIn() {
        IpApplication.getInstance().setSessionLoginName("13800000001");
        IpApplication.getInstance().setUserId("u1001");
        IpApplication.getInstance().setRealNameState("0");
        context.getSharedPreferences("spName", Context.MODE_PRIVATE).edit().putString("username", "13800000001").commit();
    }

    /** A guest who saw this version's guide: the launcher's home, started once the server's config and modules are in. */
    private NewMainActivity guestHome() throws Exception {
        seenThisVersion();
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        Intent home = nextStarted(launcher);
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        waitFor(() -> IpApplication.moduleMap.containsKey("wosmrl") && IpApplication.configMap.containsKey("is_keepforeground")
                && PreferenceStore.getInstance(context).getValue("privacyAgreement").length() > 0);
        return home(NewMainActivity.class, home);
    }

    private void seenThisVersion() {
        context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putString("versionCode", IpApplication.versionCode + "").commit();
        context.getSharedPreferences("guide", Context.MODE_PRIVATE).edit()
                .putString("IS_UPDATE_FIRST", "IS_UPDATE_FIRST_1").commit();
    }

    @Test
    public void firstRunShowsTheGuideWhoseLastPageEntersAsGuest() throws Exception {
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        Intent guide = nextStarted(launcher);
        assertEquals(LeaderGuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity pages = Robolectric.buildActivity(LeaderGuideActivity.class, guide).setup().get();
        ((ViewPager) pages.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        pages.findViewById(R.id.start_taste).performClick();
        assertEquals(NewMainActivity.class.getName(), nextStarted(pages).getComponent().getClassName());
        assertEquals("0000", IpApplication.getInstance().getSessionLoginName());
        assertEquals(IpApplication.versionCode + "",
                context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("versionCode", ""));
    }

    @Test
    public void returningUserIsLoggedInAgainAndAskedForALockType() throws Exception {
        seenThisVersion();
        context.getSharedPreferences("spName", Context.MODE_PRIVATE).edit()
                .putString("username", "13800000001")
                .putString(AppConstants.sessionLoginKey,
                        CipherUtil.encrypt(Md5Util.md5Salted("abc123"), AppConstants.defaultKey))
                .putInt("blnAutoLogin", 0).putInt("loginout", 0).commit();
        Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
        assertEquals(VerifyTypeActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        assertEquals("张明", IpApplication.getInstance().getUserName());
    }

    @Test
    public void newVersionShowsItsOwnGuideWhoseTapEntersAsGuest() throws Exception {
        context.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
                .putString("versionCode", (IpApplication.versionCode - 1) + "").commit();
        Intent guide = nextStarted(Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get());
        assertEquals(LeaderGuideNewActivity.class.getName(), guide.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(LeaderGuideNewActivity.class, guide).setup().get();
        page.findViewById(R.id.imgKnow).performClick();
        Intent home = nextStarted(page);
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(LeaderGuideNewActivity.SHOWGUIDE, home.getStringExtra(LeaderGuideNewActivity.SHOWGUIDE));
        assertEquals("0000", IpApplication.getInstance().getSessionLoginName());
        assertEquals("IS_UPDATE_FIRST_1", context.getSharedPreferences("guide", Context.MODE_PRIVATE).getString("IS_UPDATE_FIRST", ""));
    }

    @Test
    public void withoutNetworkTheSavedLoginEntersWithItsLocalSession() throws Exception {
        seenThisVersion();
        context.getSharedPreferences("spName", Context.MODE_PRIVATE).edit()
                .putString("username", "13800000001").putString("loginName", "13800000001").putString("realNameState", "2")
                .putString(AppConstants.sessionLoginKey, CipherUtil.encrypt(Md5Util.md5Salted("abc123"), AppConstants.defaultKey))
                .putInt("blnAutoLogin", 0).putInt("loginout", 0).commit();
        java.net.ProxySelector online = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() { // the phone is offline: no connection goes through
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        try {
            Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
            assertEquals(NewMainActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
        } finally {
            java.net.ProxySelector.setDefault(online);
        }
        assertEquals("13800000001", IpApplication.getInstance().getSessionLoginName());
    }

    @Test
    public void launcherOffersTheServersNewerRelease() throws Exception {
        JSONObject release = stubserver.portal.PortalServer.seed("start.json").getJSONObject("release");
        release.put("curVersion", IpApplication.versionCode + 1).put("versionName", "1.1");
        try {
            seenThisVersion();
            Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class).setup().get();
            Intent next = nextStarted(launcher);
            if (NewMainActivity.class.getName().equals(next.getComponent().getClassName())) {
                next = nextStarted(launcher);
            }
            assertEquals(com.ixlavik.intelligenceportal.activity.updateapp.UpdDialogActivity.class.getName(),
                    next.getComponent().getClassName());
            assertEquals("1.1", next.getStringExtra("versionName"));
        } finally {
            release.put("curVersion", IpApplication.versionCode).put("versionName", "1.0");
        }
    }

    @Test
    public void moduleNamedByTheCallerOpensOnTheHome() throws Exception {
        seenThisVersion();
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        waitFor(() -> com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.entries
                .containsKey("csxwzx")); // the app ran before: its module list is in
        // A slow network: the launcher's reload is answered only once the new home is up, so the module is taken by this
        // home, not by one an earlier test class left running (its answers reach every home on the event bus).
        java.util.concurrent.CountDownLatch homeUp = new java.util.concurrent.CountDownLatch(1);
        java.net.ProxySelector network = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                try {
                    if (Looper.myLooper() != Looper.getMainLooper()) { // the app's requests (the main thread's own calls pass)
                        homeUp.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return Collections.singletonList(java.net.Proxy.NO_PROXY);
            }

            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        NewMainActivity main;
        try {
            Activity launcher = Robolectric.buildActivity(LeaderLoginPreActivity.class,
                    new Intent().putExtra("module_id", "csxwzx")).setup().get();
            Intent started = shadowOf(launcher).getNextStartedActivity();
            while (!NewMainActivity.class.getName().equals(started.getComponent().getClassName())) {
                started = shadowOf(launcher).getNextStartedActivity();
            }
            main = home(NewMainActivity.class, started);
            assertEquals("", IpApplication.getInstance().getAdModuleKey()); // the home took the module
        } finally {
            homeUp.countDown();
            java.net.ProxySelector.setDefault(network);
        }
        Intent next = nextStarted(main);
        while (PrivacyDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(main);
        }
        assertEquals(MoudleWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://news.portal.example/index.html", next.getStringExtra("url"));
    }

    @Test
    public void homeBannersComeFromTheServerAndOpenTheirModule() throws Exception {
        NewMainActivity main = guestHome();
        ViewPager banners = (ViewPager) main.findViewById(R.id.viewPagerAd_gif);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2 && banners.getChildCount() > 0);
        shadowOf(main).clearNextStartedActivities();
        banners.getChildAt(0).performClick();
        Intent web = nextStarted(main);
        assertEquals(MoudleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.portal.example/index.html", web.getStringExtra("url"));
    }

    /** The texts of the views with this id under root, in layout order, each followed by "|". */
    private static String texts(View root, int id) {
        java.util.List<View> views = new java.util.ArrayList<View>();
        collect(root, id, views);
        StringBuilder all = new StringBuilder();
        for (View v : views) {
            all.append(((TextView) v).getText()).append('|');
        }
        return all.toString();
    }

    @Test
    public void myTabShowsTheSignedInUsersPersonalDataInTheServersTemplate() throws Exception {
        NewMainActivity main = guestHome();
        signedIn();
        IpApplication.getInstance().setUserName("张明");
        // before the server's template is in, the tab's list is the app's own (the asset)
        PreferenceStore.getInstance(context).putString("persontemplate", "");
        PreferenceStore.getInstance(context).putString("personversion", "");
        com.ixlavik.intelligenceportal_demo.NewMyFragment tab = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.ixlavik.intelligenceportal_demo.NewMyFragment) {
                tab = (com.ixlavik.intelligenceportal_demo.NewMyFragment) f;
            }
        }
        tab.renderTemplate(tab.loadTemplateJson());
        View list = main.findViewById(R.id.newmy_content);
        assertEquals("社保|公积金|", texts(list, R.id.myitem_title));

        main.findViewById(R.id.relateNewMy).performClick();
        // 张明 has no points, insurance, fund or car record: the server's rows keep the tab's empty state
        waitFor(() -> "绿色积分".equals(((TextView) main.findViewById(R.id.newmy_greenscore)).getText().toString())
                && "社保|公积金|违章|日历|".equals(texts(list, R.id.myitem_title)));
        assertEquals("||||", texts(list, R.id.myitem_value));
        assertEquals("张明", ((TextView) main.findViewById(R.id.text_name)).getText().toString());
        shadowOf(main).clearNextStartedActivities();
        java.util.List<View> rows = new java.util.ArrayList<View>();
        collect(list, R.id.myitem_layout, rows);
        rows.get(3).performClick();
        assertEquals(CalendarActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void developersHomeOpensTheConfiguredModuleInItsWebTab() throws Exception {
        Activity login = Robolectric.buildActivity(com.ixlavik.intelligenceportal.activity.login.LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.edit_name)).setText("13800000009");
        ((TextView) login.findViewById(R.id.edit_password)).setText("dev2026");
        login.findViewById(R.id.btn_login).performClick();
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        waitFor(() -> IpApplication.getInstance().isDevelop() && IpApplication.moduleMap.containsKey("csxwzx")
                && IpApplication.configMap.containsKey("chuangke_key"));
        NewMainActivity main = home(NewMainActivity.class, null);
        main.findViewById(R.id.relateNewMaker).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerMain);
        assertEquals(2, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView web = (android.webkit.WebView) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter())
                .getItem(2).getView().findViewById(R.id.voice_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://news.portal.example/index.html"));
    }

    @Test
    public void guestHomeShowsTheNoticeAndTheServersModuleGridWhoseTapOpensAModule() throws Exception {
        PreferenceStore.getInstance(context).put("privacy_accepted", ""); // a first run: the notice not yet accepted
        NewMainActivity main = guestHome();
        // first run: the privacy notice, until accepted
        Intent notice = nextStarted(main);
        assertEquals(PrivacyDialogActivity.class.getName(), notice.getComponent().getClassName());
        Robolectric.buildActivity(PrivacyDialogActivity.class, notice).setup().get().findViewById(R.id.privacy_accept).performClick();
        assertEquals("true", PreferenceStore.getInstance(context).getValue("privacy_accepted"));

        main.findViewById(R.id.relateNewMy).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpagerMain)).getCurrentItem());
        main.findViewById(R.id.relateNewCity).performClick();
        waitFor(() -> "3℃~12℃".equals(((TextView) main.findViewById(R.id.textWether)).getText().toString()));
        GridView grid = (GridView) main.findViewById(R.id.newGridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 3);
        View calendar = grid.getAdapter().getView(2, null, grid);
        grid.performItemClick(calendar, 2, 2);
        assertEquals(CalendarActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void homeCellsOfTheChannelsBringTheHomeForwardOnTheirTab() throws Exception {
        seenThisVersion();
        PreferenceStore.getInstance(context).put("privacy_accepted", "true"); // accepted on an earlier run
        com.ixlavik.intelligenceportal.activity.login.AccountTest.signIn("13800000001", "abc123");
        org.robolectric.android.controller.ActivityController<NewMainActivity> home = Robolectric.buildActivity(NewMainActivity.class).setup();
        homes.add(home);
        NewMainActivity main = home.get();
        main.findViewById(R.id.relateNewCity).performClick();
        GridView grid = (GridView) main.findViewById(R.id.newGridView);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpagerMain);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() >= 2);
        int[] tab = {0, 1}; // 城市频道: the city tab, 我的家: the my tab
        for (int i = 1; i >= 0; i--) { // 我的家, then 城市频道
            shadowOf(main).clearNextStartedActivities();
            grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            Intent channel = nextStarted(main);
            assertEquals(NewMainActivity.class.getName(), channel.getComponent().getClassName());
            assertTrue((channel.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
            // the manifest's launch mode hands the intent to the running home, not to a new one
            assertEquals(android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK,
                    main.getPackageManager().getActivityInfo(channel.getComponent(), 0).launchMode);
            home.pause().newIntent(channel).resume();
            assertEquals(tab[i], pager.getCurrentItem());
        }
    }

    @Test
    public void centreButtonScansAndOpensTheCodesPage() throws Exception {
        NewMainActivity main = guestHome();
        main.findViewById(R.id.newMainCenter).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("result", "https://portal.example/scan?id=42"));
        Intent page = nextStarted(main);
        assertEquals(MoudleWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://portal.example/scan?id=42", page.getStringExtra("url"));
    }

    @Test
    public void pedometerServiceCountsTheHardwareCountersSteps() throws Exception {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        // the service as StepServiceManager starts it (its start check reads android.text.format.Time,
        // which gives no time under Robolectric)
        Robolectric.buildService(StepService.class, new Intent(context, StepService.class)).create();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1200}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[] {1250}).build());
        assertEquals(50, StepUtil.getStepCount(context));
    }

    @Test
    public void screenOnBringsTheHomeBackToTheFront() throws Exception {
        NewMainActivity main = guestHome();
        shadowOf(main).clearNextStartedActivities();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, NewMainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        Intent front = nextStarted(main);
        assertEquals(NewMainActivity.class.getName(), front.getComponent().getClassName());
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0);
    }

    @Test
    public void moduleRoutingOpensWebModulesModulesByClassNameAndReportsAMissingApp() throws Exception {
        NewMainActivity main = guestHome();
        waitFor(() -> com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().moduleState.entries.containsKey("csxwzx"));
        shadowOf(main).clearNextStartedActivities();
        ModuleNavigator.getInstance().openModule(main, "csxwzx", R.id.relateNewCity);
        Intent web = nextStarted(main);
        assertEquals(MoudleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.portal.example/index.html", web.getStringExtra("url"));

        ModuleNavigator.getInstance().openModule(main, "cs_gjcx", R.id.relateNewCity);
        assertEquals("com.dorvilix.traffic.app.activity.TrafficSearchActivity", nextStarted(main).getComponent().getClassName());

        IpApplication.getInstance().setRealNameState("0");
        ModuleNavigator.getInstance().openModule(main, "yogqasx", R.id.relateNewCity);
        waitFor(() -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * A web module's page that asks for a UnionPay QR code before anyone has signed in: the portal refuses to sign
     * the call (2367), and the page hears it where it waits for the code.
     */
    @Test
    public void webModulesQrCodeRequestRefusedBeforeSignInReachesTheQrCallback() throws Exception {
        MoudleWebActivity page = home(MoudleWebActivity.class, new Intent(context, MoudleWebActivity.class)
                .putExtra("key", "citychannel").putExtra("title", "城市频道").putExtra("url", "http://127.0.0.1:18080/page"));
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.voice_webview);
        Object bridge = shadowOf(web).getJavascriptInterface("znmh");
        java.lang.reflect.Method qrCode = bridge.getClass().getMethod("getUnionQrcode", String.class);
        qrCode.setAccessible(true); // the bridge is a package-private inner class
        qrCode.invoke(bridge, "{\"cityCode\":\"320100\",\"serviceScope\":\"01\"}");
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("javascript:getUnionQrCodeCallback("));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("用户未登录"));
    }

    /** Draws the pattern through the given points (0-8, row by row) on the lock view. */
    private static void draw(LocusPassWordView view, int... points) {
        long t = SystemClock.uptimeMillis();
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3 + 0.5f), y = top + cell * (points[i] / 3 + 0.5f);
            view.onTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void gestureLockLetsOnlyTheSavedPatternIn() throws Exception {
        IpApplication.getInstance().setSessionLoginName("13800000001");
        context.getSharedPreferences("setting_date_13800000001", 0).edit().putString("gridpassword", "0,1,2,5").commit();
        GridInputActivity lock = Robolectric.buildActivity(GridInputActivity.class).setup().get();
        LocusPassWordView pattern = (LocusPassWordView) lock.findViewById(R.id.mLocusPassWordView);
        draw(pattern, 0, 3, 6);
        assertEquals("密码输入错误,请重新输入", ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 1, 2, 5);
        assertEquals(NewMainActivity.class.getName(), nextStarted(lock).getComponent().getClassName());
    }

    @Test
    public void gestureLockTypeLetsTheUserSetAPatternKeptByTheServer() throws Exception {
        signedIn();
        Activity type = Robolectric.buildActivity(VerifyTypeActivity.class).setup().get();
        type.findViewById(R.id.relateGesture).performClick();
        // the home, with the gesture check on top of it while no pattern is saved
        Intent check = nextStarted(type), home = nextStarted(type);
        if (!GridInputActivity.class.getName().equals(check.getComponent().getClassName())) {
            Intent first = check;
            check = home;
            home = first;
        }
        assertEquals(NewMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(GridInputActivity.class.getName(), check.getComponent().getClassName());
        GridInputActivity lock = Robolectric.buildActivity(GridInputActivity.class, check).setup().get();
        Intent set = nextStarted(lock);
        assertEquals(SetGirdPasswordActivity.class.getName(), set.getComponent().getClassName());
        SetGirdPasswordActivity setting = Robolectric.buildActivity(SetGirdPasswordActivity.class, set).setup().get();
        LocusPassWordView pattern = (LocusPassWordView) setting.findViewById(R.id.mLocusPassWordView);
        draw(pattern, 0, 4, 8, 5);
        assertEquals("请确认图案", ShadowToast.getTextOfLatestToast());
        draw(pattern, 0, 4, 8, 5);
        waitFor(setting::isFinishing);
        assertEquals("0,4,8,5", StartActions.squared("u1001"));
        assertEquals("0,4,8,5", context.getSharedPreferences("setting_date_13800000001", 0).getString("gridpassword", ""));
    }

    @Test
    public void passwordReCheckAcceptsOnlyTheAccountsPassword() throws Exception {
        signedIn();
        IpApplication.getInstance().setUserId("");
        Intent intent = new Intent(context, PasswordVerifyActivity.class).putExtra("onlyVerify", true);
        PasswordVerifyActivity verify = Robolectric.buildActivity(PasswordVerifyActivity.class, intent).setup().get();
        ((TextView) verify.findViewById(R.id.edit_password)).setText("abc123");
        verify.findViewById(R.id.btn_login).performClick();
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());
    }

    @Test
    public void expiredSessionIsRenewedWithTheSavedLoginAndTheRequestReplayed() throws Exception {
        signedIn();
        context.getSharedPreferences("spName", Context.MODE_PRIVATE).edit().putString(AppConstants.sessionLoginKey,
                CipherUtil.encrypt(Md5Util.md5Salted("abc123"), AppConstants.defaultKey)).commit();
        com.ixlavik.intelligenceportal.utils.net.NetEncryptUtil.setToken2("t-of-an-old-session", "");
        Robolectric.buildActivity(MoreActivity.class).setup(); // asks for the user's apps (2991)
        waitFor(() -> !"t-of-an-old-session".equals(IpApplication.getInstance().getSPData("verifyToken"))
                && IpApplication.getInstance().getTokenMap().isEmpty());
        assertTrue(IpApplication.getInstance().getSPData("verifyToken").startsWith("t"));
        assertEquals("u1001", IpApplication.getInstance().getUserId_2());
    }

    @Test
    public void walletsModuleGridShowsTheServersModulesAndOpensOne() throws Exception {
        signedIn();
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        waitFor(() -> com.ixlavik.intelligenceportal.utils.city.CityGridDataProvider.getCityList("").size() >= 6);
        Activity wallet = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.my.wallet.MyWalletNewActivity.class).setup().get();
        GridView grid = (GridView) wallet.findViewById(R.id.gridMoreService);
        int modules = PortalServer.seed("seed.json").getJSONArray("moduleList").length();
        assertEquals((modules + 3) / 4 * 4, grid.getAdapter().getCount()); // the server's modules, in rows of four
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        Intent web = nextStarted(wallet);
        // The wallet opens the BestPay screen itself once the server says the user's account is open
        // (an earlier test in this JVM may have opened it): that start is not the tapped module.
        while (web.getComponent().getClassName().endsWith("BestoayBindActivity")) {
            web = nextStarted(wallet);
        }
        assertEquals(MoudleWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://news.portal.example/index.html", web.getStringExtra("url"));
    }

    @Test
    public void moreScreenSavesTheUsersOwnApps() throws Exception {
        signedIn();
        IpApplication.moduleMap.clear();
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        waitFor(() -> IpApplication.moduleMap.containsKey("wosmrl"));
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        more.findViewById(R.id.textManger).performClick();
        android.widget.ListAdapter groups = ((android.widget.ListView) more.findViewById(R.id.moreListView)).getAdapter();
        View row = groups.getView(groups.getCount() - 1, null, (android.widget.ListView) more.findViewById(R.id.moreListView));
        GridView apps = (GridView) row.findViewById(R.id.newDragGridView);
        apps.performItemClick(apps.getAdapter().getView(0, null, apps), 0, 0);
        more.findViewById(R.id.textManger).performClick();
        waitFor(() -> StartActions.userApps("u1001") != null);
        assertEquals("citychannel", StartActions.userApps("u1001"));
    }

    @Test
    public void olderHomeShowsBothTabsAndRingsTheSavedReminder() throws Exception {
        RingTime ring = new RingTime();
        ring.setTaskId("t1");
        ring.setTaskContent("体检");
        String at = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + 3600000L));
        ring.setRemindTime(new JSONObject().put("temparray", new JSONArray()
                .put(new JSONObject().put("remindisremind", "1").put("reminddata", at))).toString());
        SQLiteRing.getInstance(context).insertSql(ring);
        MainActivity main = home(MainActivity.class, null);
        main.findViewById(R.id.bottom_citychannel).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager_main)).getCurrentItem());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertNotNull(alarm);
        shadowOf(main).clearNextStartedActivities();
        alarm.operation.send();
        Intent alert = nextStarted(main);
        assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
        Activity ringing = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
        assertEquals("体检", ((TextView) ringing.findViewById(R.id.text_content)).getText().toString());
        ringing.findViewById(R.id.ok).performClick();
        assertTrue(ringing.isFinishing());
    }

    @Test
    public void pluginAppsAreListedWhenInstalledAndDroppedWhenRemoved() throws Exception {
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.ixlavik.bodybuilding";
        plugin.versionCode = 21;
        plugin.versionName = "2.1";
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = plugin.packageName;
        plugin.applicationInfo.nonLocalizedLabel = "健身";
        shadowOf(context.getPackageManager()).installPackage(plugin);
        // the system's broadcast to the manifest's receiver (Robolectric matches no <data> of a manifest filter)
        com.ixlavik.intelligenceportal.utils.plug.BootReceiver receiver = new com.ixlavik.intelligenceportal.utils.plug.BootReceiver();
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.ixlavik.bodybuilding")));
        assertTrue(IpApplication.plugins.stream().anyMatch(p -> "com.ixlavik.bodybuilding".equals(p.getPakageName()) && p.getVersion() == 21));
        receiver.onReceive(context, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.ixlavik.bodybuilding")));
        assertTrue(IpApplication.plugins.stream().noneMatch(p -> "com.ixlavik.bodybuilding".equals(p.getPakageName())));
    }

    @Test
    public void openedPushNotificationShowsItsMessage() throws Exception {
        shadowOf((Application) context).clearNextStartedActivities();
        context.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(context.getPackageName()).setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", new JSONObject().put("m", "{\"msgId\":\"7\"}").toString())
                .putExtra("cn.jpush.android.ALERT", "您预约的体检明天上午开始"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(PushMsgActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("您预约的体检明天上午开始", shown.getStringExtra("msg_content"));
    }

    @Test
    public void thirdPartyAuthorisationIsAnsweredEmptyWhenTheUserDeclines() throws Exception {
        signedIn();
        IpApplication.getInstance().setUserName("张明");
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        waitFor(() -> PreferenceStore.getInstance(context).getValue("authLoginKey").contains("njfit"));
        String ask = "mynjAccredit://" + CipherUtil.encrypt(
                java.net.URLEncoder.encode("appName=健身&callBackScheme=njfit", "utf-8"), AuthorityNetActivity.AESPAS);
        Activity auth = Robolectric.buildActivity(AuthorityNetActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ask))).setup().get();
        assertEquals("健身", ((TextView) auth.findViewById(R.id.textApp)).getText().toString());
        assertEquals("张明", ((TextView) auth.findViewById(R.id.textName)).getText().toString());
        shadowOf(auth).clearNextStartedActivities();
        auth.findViewById(R.id.btn_cancelauthority).performClick();
        Intent back = nextStarted(auth);
        while (back.getData() == null) { // the portal itself, opened again when it was not running
            back = nextStarted(auth);
        }
        assertEquals("njfit", back.getData().getScheme());
        assertEquals("mynjName=&mynjMobile=&mynjIdNumber=", java.net.URLDecoder.decode(
                CipherUtil.decrypt(back.getDataString().substring("njfit://".length()), AuthorityNetActivity.AESPAS), "utf-8"));
    }

    @Test
    public void authorisationSignedInOnItsScreenHandsOnWhatItsWebPageGrants() throws Exception {
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryConfig();
        waitFor(() -> PreferenceStore.getInstance(context).getValue("authLoginKey").contains("njfit"));
        String ask = "mynjAccredit://" + CipherUtil.encrypt(java.net.URLEncoder.encode(
                "appName=健身&callBackScheme=njfit&mynjNameStatus=1&mynjMobileStatus=1&mynjIdNumberStatus=2", "utf-8"),
                AuthorityNetActivity.AESPAS);
        Activity auth = Robolectric.buildActivity(AuthorityNetActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ask))).setup().get();
        ((TextView) auth.findViewById(R.id.edit_name)).setText("13800000001");
        ((TextView) auth.findViewById(R.id.edit_password)).setText("abc123");
        shadowOf(auth).clearNextStartedActivities();
        auth.findViewById(R.id.btn_login).performClick();
        Intent open = nextStarted(auth);
        assertEquals(AuthorityWebView.class.getName(), open.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AuthorityWebView.class, open).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) page.findViewById(R.id.webView);
        // the authorisation page (an outside server's): the user grants the name and the mobile, not the ID number
        String granted = CipherUtil.encrypt(new JSONObject().put("mynjNameStatus", "1").put("mynjMobileStatus", "1")
                .put("mynjIdNumberStatus", "3").toString(), AuthorityNetActivity.AESPAS);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://127.0.0.1:18080/authorization/mynj_authority?authority=" + granted);
        Intent back = nextStarted(page);
        assertEquals("njfit", back.getData().getScheme());
        assertEquals("mynjName=张明&mynjMobile=13800000001", java.net.URLDecoder.decode(
                CipherUtil.decrypt(back.getDataString().substring("njfit://".length()), AuthorityNetActivity.AESPAS), "utf-8"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void fitnessAppBridgeHandsTheSignedInUserOn() throws Exception {
        signedIn();
        IpApplication.getInstance().setTelPhone("13800000001");
        com.ixlavik.intelligenceportal.utils.PreferenceUtil.putValue(context, "isGrid", "0");
        org.robolectric.android.controller.ActivityController<com.ixlavik.intelligenceportal.AuthorityActivity> bridge =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal.AuthorityActivity.class).setup();
        shadowOf((Application) context).clearNextStartedActivities();
        bridge.newIntent(new Intent());
        Intent out = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("com.ixlavik.bodybuilding.activity.login.IntentActivity", out.getAction());
        assertEquals("u1001", out.getStringExtra("uuid"));
        assertEquals("13800000001", out.getStringExtra("phoneNum"));
    }

    @Test
    public void anotherAccountsCardLeadsOutToTheCardRegistration() throws Exception {
        signedIn();
        Activity prompt = Robolectric.buildActivity(com.ixlavik.intelligenceportal.ExitActivity.class).setup().get();
        assertEquals("不是当前帐户，是否退出？", ((TextView) prompt.findViewById(R.id.dialog_message)).getText().toString());
        prompt.findViewById(R.id.left_btn).performClick();
        assertEquals(com.ixlavik.intelligenceportal.activity.newregister.RegisterNfcActivity.class.getName(),
                nextStarted(prompt).getComponent().getClassName());
        assertEquals("", IpApplication.getInstance().getUserId_2());
    }

    @Test
    public void moreListGroupsTheServersModules() throws Exception {
        IpApplication.getInstance().setRealNameState("0");
        com.ixlavik.intelligenceportal_demo.NewMoreActivity more =
                Robolectric.buildActivity(com.ixlavik.intelligenceportal_demo.NewMoreActivity.class).setup().get();
        android.widget.ListView list = (android.widget.ListView) more.findViewById(R.id.moreListView);
        waitFor(() -> IpApplication.moduleMap.containsKey("wosmrl") && list.getAdapter().getCount() == 7
                && ((GridView) list.getAdapter().getView(6, null, list).findViewById(R.id.newGridView)).getAdapter().getCount() >= 3);
        // opened again, the list drawn from the held modules before the reply already titles its groups
        android.widget.ListView again = (android.widget.ListView) Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.NewMoreActivity.class).create().get().findViewById(R.id.moreListView);
        assertEquals(View.VISIBLE, again.getAdapter().getView(6, null, again).findViewById(R.id.textTitle).getVisibility());
    }

    /** The views with this id under root, in layout order. */
    private static void collect(View root, int id, java.util.List<View> out) {
        if (root.getId() == id) {
            out.add(root);
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            collect(((android.view.ViewGroup) root).getChildAt(i), id, out);
        }
    }

    @Test
    public void templateAdminSavesAGroupRebuiltWithChosenModules() throws Exception {
        NewMainActivity main = guestHome();
        signedIn();
        shadowOf(main).clearNextStartedActivities();
        waitFor(() -> PreferenceStore.getInstance(context).getValue("homeinfodata").length() > 0);
        main.findViewById(R.id.operate_template).performClick();
        Intent open = nextStarted(main);
        assertEquals(com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity.class.getName(),
                open.getComponent().getClassName());
        Activity admin = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity.class, open).setup().get();
        waitFor(() -> admin.findViewById(R.id.group_title) != null
                && "城市服务".equals(((TextView) admin.findViewById(R.id.group_title)).getText().toString())
                && PreferenceStore.getInstance(context).getString("operate_layoutlist").length() > 0);
        admin.findViewById(R.id.group_edit).performClick();
        Intent edit = nextStarted(admin);
        assertEquals("城市服务", edit.getStringExtra("title"));
        Activity editor = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateGroupActivity.class, edit).setup().get();
        java.util.List<View> slots = new java.util.ArrayList<View>();
        collect(editor.findViewById(R.id.operate_maincontent), R.id.operate_itemcontent, slots);
        assertEquals(4, slots.size());
        for (int i = 0; i < slots.size(); i++) { // each slot gets the i-th module the chooser lists
            slots.get(i).performClick();
            android.widget.ListView choices = (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                    .findViewById(R.id.operatepopup_moduleList);
            choices.performItemClick(choices.getAdapter().getView(i, null, choices), i, i);
        }
        com.bytedance.applog.AppLog.events.clear();
        editor.findViewById(R.id.btn_right).performClick();
        waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the analytics bridge reports each module saved, with its name and class from the module list
        assertEquals(4, com.bytedance.applog.AppLog.events.size());
        JSONObject first = new JSONObject(com.bytedance.applog.AppLog.events.get(0).substring("save_personality_app ".length()));
        assertEquals("城市频道", first.getString("app_name"));
        assertEquals("citychannel", first.getString("app_id"));
        shadowOf(admin).receiveResult(edit, Activity.RESULT_OK, null);
        waitFor(() -> PreferenceStore.getInstance(context).getString("hometemplate").contains("moudleKey"));
        java.util.regex.Matcher keys = java.util.regex.Pattern.compile("moudleKey=\"([^\"]*)\"")
                .matcher(PreferenceStore.getInstance(context).getString("hometemplate"));
        StringBuilder saved = new StringBuilder();
        while (keys.find()) {
            saved.append(keys.group(1)).append(' ');
        }
        assertEquals("citychannel myfamily csxwzx cs_gjcx ", saved.toString());
    }

    /** The phone's SMS inbox (a device), an SQLite table as the system's SMS provider keeps it. */
    public static class SmsInbox extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, read INTEGER DEFAULT 0, body TEXT, date INTEGER)");
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            values.put("date", System.currentTimeMillis());
            Uri row = android.content.ContentUris.withAppendedId(uri, db.insert("sms", null, values));
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void arrivingSmsCodeIsFilledIn() throws Exception {
        Robolectric.setupContentProvider(SmsInbox.class, "sms");
        signedIn();
        Activity reset = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal.activity.setting.news.SettingModPhoneActivity.class).setup().get();
        android.content.ContentValues sms = new android.content.ContentValues();
        sms.put("address", context.getString(R.string.smsphonenumber));
        sms.put("body", "【南京】您的验证码为482913，请勿泄露");
        context.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        waitFor(() -> "482913".equals(((TextView) reset.findViewById(R.id.editcode)).getText().toString()));
    }

    @Test
    public void contractSigningBridgeAnswersThatThisDeviceIsNotSupported() throws Exception {
        Activity host = Robolectric.buildActivity(VerifyTypeActivity.class).setup().get();
        final String[] answer = {null};
        com.ixlavik.intelligenceportal_extends.contractgeneration.ContractGenerationInterface.startGetSign(host, "{}",
                (signed, msg, data) -> answer[0] = signed + " " + msg);
        waitFor(() -> answer[0] != null);
        assertEquals("false 不支持的设备!", answer[0]);
    }

    @Test
    public void scanHandsTheDecodedTextBack() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        SurfaceView preview = (SurfaceView) scan.findViewById(R.id.preview_view);
        scan.surfaceCreated(preview.getHolder());
        shadowOf(Looper.getMainLooper()).idle();
        Camera camera = CameraManager2.get().camera;
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // a landscape frame (luminance plane) with the code in its middle
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode("https://portal.example/scan?id=42", BarcodeFormat.QR_CODE,
                Math.min(size.width, size.height) / 2, Math.min(size.width, size.height) / 2);
        int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        for (int i = 0; i < 500 && !scan.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("https://portal.example/scan?id=42", shadowOf(scan).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void templateEditorOpenedBeforeItsLayoutsAreStoredShowsThemWhenTheyArrive() throws Exception {
        NewMainActivity main = guestHome();
        signedIn();
        shadowOf(main).clearNextStartedActivities();
        waitFor(() -> PreferenceStore.getInstance(context).getValue("homeinfodata").length() > 0);
        main.findViewById(R.id.operate_template).performClick();
        Activity admin = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateMainActivity.class, nextStarted(main)).setup().get();
        waitFor(() -> admin.findViewById(R.id.group_title) != null
                && PreferenceStore.getInstance(context).getString("operate_layoutlist").length() > 0);
        admin.findViewById(R.id.group_edit).performClick();
        Intent edit = nextStarted(admin);
        // the first opening: no layouts stored yet, the editor asks the server for them itself
        PreferenceStore.getInstance(context).putString("operate_layoutlist", "");
        PreferenceStore.getInstance(context).putString("operate_templatelist", "");
        Activity editor = Robolectric.buildActivity(
                com.ixlavik.intelligenceportal_demo.lineartemplate.operate.OperateGroupActivity.class, edit).setup().get();
        java.util.List<View> slots = new java.util.ArrayList<View>();
        waitFor(() -> {
            slots.clear();
            collect(editor.findViewById(R.id.operate_maincontent), R.id.operate_itemcontent, slots);
            return slots.size() == 4;
        });
    }

    /** The user's apps whose save found no network are sent again when the screen comes back, not undone by the server's older list. */
    @Test
    public void moreScreenSendsTheUsersAppsAgainWhenTheirSaveFailed() throws Exception {
        signedIn();
        IpApplication.moduleMap.clear();
        com.ixlavik.intelligenceportal.utils.sync.DataSyncManager.getInstance().queryModuleList(true);
        waitFor(() -> IpApplication.moduleMap.containsKey("wosmrl"));
        String server = StartActions.userApps("u1001") == null ? "" : StartActions.userApps("u1001");
        org.robolectric.android.controller.ActivityController<MoreActivity> screen = Robolectric.buildActivity(MoreActivity.class).setup();
        MoreActivity more = screen.get();
        waitFor(() -> server.equals(IpApplication.getInstance().getSPData("more_my"))); // the server's list is shown
        java.util.concurrent.atomic.AtomicInteger saves = new java.util.concurrent.atomic.AtomicInteger();
        java.net.ProxySelector online = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() { // the save finds no network
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                if (!uri.getPath().endsWith("uploadUserApp.action")) {
                    return Collections.singletonList(java.net.Proxy.NO_PROXY);
                }
                saves.incrementAndGet();
                return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(java.net.URI uri, java.net.SocketAddress address, java.io.IOException e) {
            }
        });
        String saved;
        try {
            more.findViewById(R.id.textManger).performClick();
            android.widget.ListView list = (android.widget.ListView) more.findViewById(R.id.moreListView);
            GridView apps = (GridView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
                    .findViewById(R.id.newDragGridView);
            int i = 0;
            while (java.util.Arrays.asList(server.split(",")).contains(
                    ((com.ixlavik.intelligenceportal.model.city.CityMainName) apps.getAdapter().getItem(i)).getKey())) {
                i++;
            }
            apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
            more.findViewById(R.id.textManger).performClick();
            saved = IpApplication.getInstance().getSPData("more_my");
            waitFor(() -> saves.get() > 0);
        } finally {
            java.net.ProxySelector.setDefault(online);
        }
        screen.pause().resume(); // back on the screen, with the network
        waitFor(() -> saved.equals(StartActions.userApps("u1001")));
        assertEquals(saved, IpApplication.getInstance().getSPData("more_my"));
    }
}
